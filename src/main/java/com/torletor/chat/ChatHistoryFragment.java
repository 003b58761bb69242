/*
 * Lists one row per conversation, built from Globals.cchatMessageList after readMessageData is
 * called, with the last message in list order, its date, and an unread count per peer.
 * getChatHistory walks the messages from last to first and calls getMessage. getMessage fills four
 * parallel lists (peer names, group ids, dates and previews) plus an unread map keyed by peer
 * names. The lists must stay index-aligned, because the adapter, the row clicks and the context
 * menu all read them by the same position. Deleting a conversation rewrites the shared list,
 * persists it and rebuilds everything through getChatHistory.
 */
package com.torletor.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.chat.data.ChatListItemHolder;
import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Smileys;
import com.torletor.chat.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatHistoryFragment extends Fragment {

	Context context;
	ListView chatListView;
	TextView noChatHistory;
	ChatHistoryAdapter adapter;
	/**
	 * Peer names per row. A comma in the value marks a group conversation: such rows show the
	 * group icon and refuse calls.
	 */
	List<String> ChatWithUserNames = new ArrayList<String>();
	/**
	 * chatDateList, messagelist and groupIdList are appended in step with ChatWithUserNames, so
	 * index n in each describes row n.
	 */
	List<String> chatDateList = new ArrayList<String>();
	List<String> messagelist = new ArrayList<String>();
	List<String> groupIdList = new ArrayList<String>();
	/**
	 * Unread counts keyed by peer names. For one-to-one chats these cover every unread message,
	 * not only the one shown in the row.
	 */
	HashMap<String, Integer> unReadMsg = new HashMap<String, Integer>();
	/**
	 * Position of the row last long-pressed or picked from the context menu; -1 until then.
	 */
	public int selectedItem = -1;
	/**
	 * Display name computed per row in getView and reset at the start of each call.
	 */
	String name = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container there is no place to show a view, so none is inflated.
		if (container == null) {
			return null;
		}
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.k3d_chatfragment_layout, container, false);

		new Utilities().setAppLayoutBackground(view, getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setHasOptionsMenu(true);
		chatListView = (ListView) getView().findViewById(R.id.chatFragmentListView);
		noChatHistory = (TextView) getView().findViewById(R.id.noChatHistory);
		GetTypeFace.set_type_face(0, getActivity(), noChatHistory);
		adapter = new ChatHistoryAdapter();
		chatListView.setAdapter(adapter);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(chatListView);
		// Runs after the list, adapter and empty-state view exist, because getChatHistory updates
		// all three.
		getChatHistory();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		menu.setHeaderTitle(getResources().getString(R.string.msgOptions));
		inflater.inflate(R.menu.chat_context_menu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every fragment of the pager is offered the item: only the tab in view takes it.
		if (!getUserVisibleHint()) {
			return false;
		}
		boolean isProcessed = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position indexes the same parallel lists the adapter reads, so the lists must not
		// be rebuilt between opening the menu and choosing an item.
		selectedItem = info.position;
		Utilities.printLog("ContactsListFragment item selected",
				"Item selected: " + selectedItem, context);
		switch (item.getItemId()) {
		case R.id.view:
			new Utilities().startChat(getActivity(),
					ChatWithUserNames.get(info.position),
					groupIdList.get(info.position));
			break;
		case R.id.delete:
			deleteAllMessagesOfUser(ChatWithUserNames.get(info.position));
			break;
		case R.id.replyMsg:
			new Utilities().startChat(getActivity(),
					ChatWithUserNames.get(info.position),
					groupIdList.get(info.position));
			break;
		case R.id.call:
			// A comma in the peer names marks a group, so a warning dialog is shown instead of
			// dialing.
			if(ChatWithUserNames.get(info.position).contains(",")){
				new ShowMessagesDialogsUtitly().showAboutUsHelpDialog(getActivity(), "CChat", getResources().getString(R.string.groupCallWarningMsg));
			}else {
				// Resolves a phone number for the single peer before dialing.
				String localChatWithUserName = ContactsUtil
						.returnUserPhoneNumber(ChatWithUserNames
								.get(info.position));
				new Utilities().makeCall(getActivity(), localChatWithUserName);
			}
			break;
		case R.id.openContact:
			new Utilities().openProfile(getActivity(),
					ChatWithUserNames.get(info.position));
			break;

		// Unhandled items go to the superclass and report false, so other handlers can still take
		// them.
		default:
			super.onContextItemSelected(item);
			isProcessed = false;
			break;
		}

		return isProcessed;
	}

	/**
	 * Clears every list first so repeated calls don't duplicate rows. It then rebuilds them,
	 * toggles the empty-state text, and tells the adapter to redraw.
	 */
	public void getChatHistory() {
		new SharedPrefSettingsUtil().readMessageData(this.context);
		ChatWithUserNames.clear();
		messagelist.clear();
		groupIdList.clear();
		chatDateList.clear();
		unReadMsg.clear();
		if (Globals.cchatMessageList != null
				&& Globals.cchatMessageList.size() > 0) {
			if (Globals.cchatMessageList.size() > 0) {
				// Walks backwards, so the first message met for a conversation (the last one in
				// list order) supplies the row's date and preview. Example with empty group ids,
				// indexes 0 to 2: A read, A unread, B unread. At i=2 row B is made with unread 1,
				// at i=1 row A is made with unread 1, and at i=0 A already has a row and the
				// message is read, so nothing changes. The rows come out as B, A.
				for (int i = Globals.cchatMessageList.size() - 1; i > -1; i--) {
					// An empty group id marks a one-to-one chat, grouped by peer names.
					if (Globals.cchatMessageList.get(i).getGroupId()
							.equals("")) {
						if (!ChatWithUserNames.contains(Globals.cchatMessageList
								.get(i).getChatWithUserNames())) {
							getMessage(i, false);
						} else {
							getMessage(i, true);
						}
					} else {
						// Group messages are grouped by group id. Once a group has a row, its
						// remaining messages are skipped entirely, so they add nothing to the
						// unread count.
						if (!groupIdList.contains(Globals.cchatMessageList
								.get(i).getGroupId())) {
							if (!ChatWithUserNames
									.contains(Globals.cchatMessageList.get(i)
											.getChatWithUserNames())) {
								getMessage(i, false);
							} else {
								getMessage(i, true);
							}
						}
					}
				}
			}
		}

		if (ChatWithUserNames.size() > 0)
			noChatHistory.setVisibility(View.GONE);
		else
			noChatHistory.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds one to the unread count for the message's peer names whenever isReadByMe is false. Only
	 * when isFriendAddedToReadList is false does it also append a new row's group id, names, date
	 * and preview.
	 */
	public void getMessage(int i, boolean isFriendAddedToReadList) {
		if (!Globals.cchatMessageList.get(i).isReadByMe()) {
			if (unReadMsg.containsKey(Globals.cchatMessageList.get(i)
					.getChatWithUserNames())) {
				int unreadCount = unReadMsg.get(Globals.cchatMessageList.get(i)
						.getChatWithUserNames());
				unreadCount++;
				unReadMsg.put(Globals.cchatMessageList.get(i)
						.getChatWithUserNames(), unreadCount);
			} else
				unReadMsg.put(Globals.cchatMessageList.get(i)
						.getChatWithUserNames(), 1);
		}
		if (!isFriendAddedToReadList) {
			groupIdList.add(Globals.cchatMessageList.get(i).getGroupId());
			ChatWithUserNames.add(Globals.cchatMessageList.get(i)
					.getChatWithUserNames());
			chatDateList.add(Globals.cchatMessageList.get(i).getMessageDate());

			// With a shared file and a non-blank type, the preview is the localized label for
			// image, audio or video, and any other type gives an empty preview. With a blank type
			// or no shared file, the message text is used.
			if (Globals.cchatMessageList.get(i).getshared_file() != null) {
				String fileType = Globals.cchatMessageList.get(i)
						.getFileType();
				if (!fileType.trim().equals("")) {
					String message = "";
					if (fileType.equals("image"))
						message = getResources().getString(R.string.photoMsg);
					else if (fileType.equals("audio"))
						message = getResources().getString(R.string.audioMsg);
					else if (fileType.equals("video"))
						message = getResources().getString(R.string.videoMsg);
					messagelist.add(message);
				} else {
					messagelist.add(Globals.cchatMessageList.get(i).getMessage());
				}
			} else {
				messagelist.add(Globals.cchatMessageList.get(i).getMessage());
			}
		}
	}
	
	 /**
	  * Keeps only messages whose peer names differ from userNames, matching a group by its whole
	  * comma-separated value. The same Globals list object is refilled in place and persisted,
	  * then the rows are rebuilt.
	  */
	 public void deleteAllMessagesOfUser(String userNames){
		 List<ChatMessageInfo> myLocalMsgList = new ArrayList<ChatMessageInfo>();
		 for(ChatMessageInfo info:Globals.cchatMessageList){
			 if(!info.getChatWithUserNames().equals(userNames))
				 myLocalMsgList.add(info);
		 }
		 Globals.cchatMessageList.clear();
		 Globals.cchatMessageList.addAll(myLocalMsgList);
		 myLocalMsgList.clear();
		 new SharedPrefSettingsUtil().writeMessageData(context, Globals.cchatMessageList);
		 getChatHistory();		 
	 }

	/**
	 * Rows mirror ChatWithUserNames; each getView call reads every parallel list at the same
	 * position.
	 */
	class ChatHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ChatWithUserNames.size();
		}

		@Override
		public Object getItem(int position) {
			return ChatWithUserNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is made on each call, but it is replaced by the tagged one when a
			// view is recycled.
			ChatListItemHolder holder = new ChatListItemHolder();
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.k3d_chat_list_item, parent,
						false);
				holder.mychatWithTV = (TextView) convertView
						.findViewById(R.id.mychatWithTV);
				GetTypeFace.set_type_face(1, context, holder.mychatWithTV);

				holder.msgTV = (TextView) convertView.findViewById(R.id.msgTV);
				GetTypeFace.set_type_face(0, context, holder.msgTV);

				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
				GetTypeFace.set_type_face(0, context, holder.dateTxt);

				holder.unreadCountTxt = (TextView) convertView
						.findViewById(R.id.unreadCountTxt);
				GetTypeFace.set_type_face(0, context, holder.unreadCountTxt);
				holder.friendImage = (CircularImageView) convertView
						.findViewById(R.id.friendImage);

				convertView.setTag(holder);
			} else {
				holder = (ChatListItemHolder) convertView.getTag();
			}

			// Recycled rows still carry the previous row's image, click handler and clickability,
			// so these are reset before the row is filled.
			holder.friendImage.setClickable(false);
			name = "";
			holder.friendImage.setBackgroundResource(0);
			holder.friendImage.setImageResource(0);
			if (ChatWithUserNames.get(position).contains(",")) {
				name = ContactsUtil
						.returnNumberToNamesCommaSeparated(ChatWithUserNames
								.get(position));
				holder.friendImage.setBackgroundResource(R.drawable.group);
			} else {
				CChatFriendInfo userInfo = ContactsUtil
						.returnCChatFriendInfo(
								ChatWithUserNames.get(position), context);
				// Builds the name from the parts that are present. For example, first "Ann" with
				// no last name gives "Ann". If both are null the name stays empty, and the raw
				// peer names are shown instead.
				if (userInfo.getFirstname() != null) {
					name = userInfo.getFirstname();
				}
				if (userInfo.getLastname() != null) {
					name += " " + userInfo.getLastname();
				}
				// Any failure building the image URL, such as a missing image name, is logged and
				// the row is left without an image.
				try {
					String imageURL = " http://www.chat-server.example/upload/"
							+ userInfo.getUser_imageurl().replaceAll(" ", "%20");
					holder.friendImage.setImageUrl(imageURL, AppController
							.getInstance().getImageLoader());
				} catch (Exception e) {
					Utilities.printStactTrace(e, context);
				}
				holder.friendImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new Utilities().openProfile(getActivity(),
								ChatWithUserNames.get(position));

					}
				});

			}
			if (name.trim().equals("")) {
				holder.mychatWithTV.setText(ChatWithUserNames.get(position));
			} else {
				holder.mychatWithTV.setText(name);
			}
			holder.dateTxt.setText(chatDateList.get(position));
			holder.msgTV
					.setText(Smileys.getSmiledText(getActivity(), messagelist.get(position)));
			try {
				// The badge and the read or unread icon follow the unread map. Peers that are
				// absent from it or have a zero count get the read icon and no badge.
				if (unReadMsg.containsKey(ChatWithUserNames.get(position))
						&& unReadMsg.get(ChatWithUserNames.get(position)) > 0) {
					holder.unreadCountTxt.setVisibility(View.VISIBLE);
					holder.unreadCountTxt.setText(""
							+ String.valueOf(unReadMsg.get(ChatWithUserNames
									.get(position))));
					holder.msgTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.unread, 0);
				} else {
					holder.msgTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.read, 0);
					holder.unreadCountTxt.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Utilities.printStactTrace(e, context);
			}
			// Each bind sets a new listener capturing this position, so a recycled view opens the
			// chat for its current row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						new Utilities().startChat(getActivity(),
								ChatWithUserNames.get(position),
								groupIdList.get(position));
					} catch (Exception e) {
						Utilities.printStactTrace(e, getActivity());
					}
				}
			});

			// Records the position and returns false so the long press is not consumed and the
			// context menu still opens.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					selectedItem = position;
					return false;
				}
			});
			return convertView;
		}

	}

}
