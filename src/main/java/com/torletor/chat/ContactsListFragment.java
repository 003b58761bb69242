/*
 * Shows the friend list through ContactListAdapter with a live search box, and offers chat, call
 * and profile actions from a long-press context menu. Typing passes the text to the adapter's
 * filter and shows a clear button while text is present. The clear button empties the field, which
 * triggers the filter again. Context menu actions treat the pressed position as an index into
 * ContactListAdapter.filtered. When a friend sync reports back through notifyMeFriendsUpdate,
 * Globals.cchatFriendsList is reloaded via SharedPrefSettingsUtil and the adapter is refreshed.
 */
package com.torletor.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.chat.adapters.ContactListAdapter;
import com.torletor.chat.data.Globals;
import com.torletor.chat.interfaces.ClickLongPressListItemInterface;
import com.torletor.chat.interfaces.FriendSynchingInterface;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

public class ContactsListFragment extends Fragment implements
		FriendSynchingInterface {
	Context context;
	ContactListAdapter adapter;
	ListView contactListView;
	/**
	 * Position of the last long-pressed or menu-selected row; -1 until then.
	 */
	int selectedItem = -1;
	EditText searchtxt;
	/**
	 * Static, so it can be reached without this instance; it refers to the view of the most
	 * recently created fragment.
	 */
	public static TextView noFriendsAvailable;
	ImageView closeSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.k3dcontactlist_layout, container, false);

		new Utilities().setAppLayoutBackground(view, getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		contactListView = (ListView) getView()
				.findViewById(R.id.contactListView);
		registerForContextMenu(contactListView);
		searchtxt = (EditText) getView().findViewById(R.id.searchtxt);
		GetTypeFace.set_type_face(0, context, searchtxt);
		noFriendsAvailable = (TextView) getView().findViewById(
				R.id.noFriendsAvailable);
		GetTypeFace.set_type_face(0, getActivity(), noFriendsAvailable);
		closeSearch = (ImageView) getView().findViewById(R.id.closeSearch);
		setHasOptionsMenu(true);
		// Long presses record the position; plain clicks are ignored by this listener.
		adapter = new ContactListAdapter(context,
				new ClickLongPressListItemInterface() {

					@Override
					public void whichItemLongPressed(int which, View viewItem) {
						selectedItem = which;
					}

					@Override
					public void whichItemClicked(int which) {

					}
				});
		contactListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		searchtxt.addTextChangedListener(searchTextWatcher);
		closeSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSearch.setVisibility(View.GONE);
				// Clearing the text fires onTextChanged, which hides this button and resets the
				// filter.
				searchtxt.setText("");
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		menu.setHeaderTitle(getResources().getString(R.string.contactOptions));
		inflater.inflate(R.menu.friend_contextmenu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every fragment of the pager is offered the item: only the tab in view takes it.
		if (!getUserVisibleHint()) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position indexes ContactListAdapter.filtered, so a search in progress changes which
		// contact a position names.
		selectedItem = info.position;
		Utilities.printLog("ContactsListFragment item selected",
				"Item selected: " + selectedItem, context);
		boolean isProcessed = true;
		switch (item.getItemId()) {
		case R.id.view:
			// An empty group id opens a one-to-one chat with the contact's username.
			new Utilities().startChat(getActivity(),
					ContactListAdapter.filtered.get(info.position).getUsername(),
					"");
			break;
		case R.id.replyMsg:
			new Utilities().startChat(getActivity(),
					ContactListAdapter.filtered.get(info.position).getUsername(),
					"");
			break;
		case R.id.call:
			new Utilities().makeCall(getActivity(), ContactListAdapter.filtered.get(info.position).getPhone_num());
			break;
		case R.id.openContact:
			new Utilities().openProfile(getActivity(),
					ContactListAdapter.filtered.get(info.position).getUsername());
			break;

		default:
			super.onContextItemSelected(item);
			isProcessed = false;
			break;
		}
		return isProcessed;

	}

	public void callGetFriendListAsyncTask() {
		FriendListParser getAllFriends = new FriendListParser();
		getAllFriends.syncFriendsFromServer(getActivity(), false, false, "", "",
				"");
	}


	/**
	 * Clears the old list, marks the isSyncFirstTime preference, and replaces the shared list with
	 * the stored friend data. Only then does it ask the adapter to refresh and redraw.
	 */
	@Override
	public void notifyMeFriendsUpdate() {
		Globals.cchatFriendsList.clear();
		new SharedPrefSettingsUtil().saveSharedPrefValue(
				getActivity(), "isSyncFirstTime",
				"isSyncFirstTime");
		Globals.cchatFriendsList = new SharedPrefSettingsUtil()
				.readFriendListData(context);
		adapter.refreshList();
		adapter.notifyDataSetChanged();
	}
	
	/*
	 * search for names
	 */

	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is shown only while the field holds text.
			if (searchtxt.getText().toString().length() > 0) {
				closeSearch.setVisibility(View.VISIBLE);
			} else {
				closeSearch.setVisibility(View.GONE);
			}
			// Filter.filter runs asynchronously, so the list updates after this returns.
			adapter.getFilter().filter(s);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
