/*
 * Runs a chat screen for one contact or for a comma-separated group. It shows the messages in
 * Globals.cchatMessageList that belong to this chat, copied into currentChatList, and sends typed
 * text, emoji and picked or recorded media. Intents arriving through onCreate, onNewIntent and the
 * msgReceiver broadcast all go through initView, which either opens a chat, marks a sent message
 * as seen, or adds an incoming message. After list changes, SharedPrefSettingsUtil writes the
 * global list back and setShowOrHideDateBar recomputes date headers and refreshes
 * CChatListAdapter. While the screen is resumed, a Handler retries a failed outgoing message every
 * 150 seconds, and received files are downloaded on a worker thread into external storage.
 */
package com.torletor.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.torletor.chat.asynctasks.GCMSendFailedNotification;
import com.torletor.chat.asynctasks.GCMSendNotification;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.interfaces.EmojiSelectionInterface;
import com.torletor.chat.interfaces.SelectedFriendsCallbackInterface;
import com.torletor.chat.interfaces.SendMessageCallback;
import com.torletor.chat.location.BestLocationClass;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.AppUtils;
import com.torletor.chat.utilities.CChatAdUtils;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetResizedImage;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.PushNotificationsUtility;
import com.torletor.chat.utilities.SelectFriendsForGroupChatDialog;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Smileys;
import com.torletor.chat.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity implements SendMessageCallback,
		View.OnClickListener, EmojiSelectionInterface {

	/**
	 * Set to this activity in onCreate; the helpers, the inner runnables and the adapter use it as
	 * their Context.
	 */
	private Context mContext;
	private EditText messageText;
	TextView chatwithTV;
	private ListView chatListView;
	/**
	 * Emoji panel: the smileys button shows it and Back hides it.
	 */
	View chatLayoutEmoticons;
	private Button sendMessageButton;
	CChatListAdapter adapter;
	ImageView smileysImg, callImg, pictureSendImg, addFrienddImg;
	/**
	 * Static, so every instance of this class shares it. A comma in the value marks a group chat,
	 * and many branches below test for that comma.
	 */
	public static String ChatWithUserNames = "";
	/**
	 * Static. An empty string means a one-to-one chat. readChatOfPerson filters by this id when it
	 * is non-empty and by ChatWithUserNames otherwise.
	 */
	static String groupId = "";
	/**
	 * chatWithNum holds comma-separated phone numbers, used for dialling and for the duplicate
	 * check when friends are added. myUserName is read from the "username" preference in onCreate.
	 */
	String chatWithNum, myUserName = "";
	/**
	 * Text from the last push intent. In the isRead branch it is the text shown after the "seen
	 * at" string.
	 */
	String msg = "";
	/**
	 * Title text: one contact's name, or comma-joined names for a group.
	 */
	String receiverName = "";
	CChatAdUtils cchatAdUtils;
	RelativeLayout chatActivityLayout;
	private static final int MESSAGE_CANNOT_BE_SENT = 0;
	String replierUserName;
	/**
	 * Holds currentTimeMillis for a message being sent, or the "messageId" extra of an incoming
	 * intent, which defaults to -1.
	 */
	long messageId = -1;
	String messageTobeSent = "";
	Handler handler;
	/**
	 * The messages of the open chat only. The adapter reads this list directly, so changes to it
	 * show only after notifyDataSetChanged.
	 */
	private List<ChatMessageInfo> currentChatList = new ArrayList<ChatMessageInfo>();
	TextView photoImg, AudioImg, VidoImg, capturePhotoImg, recordAudioImg, recordVideoImg;
	View fileAttachmentOptions;
	/**
	 * PICK_IMAGE is used for both gallery and camera, so onActivityResult handles both results in
	 * one place.
	 */
	private static final int PICK_IMAGE = 1, RECORD_VIDEO = 2, RECORD_AUDIO = 3;
	// Resends the first message that failed to send, then reschedules itself.
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// When the network check fails, nothing is resent on this run, but the loop is still
			// rescheduled below.
			if (VolleyHttpUtils.checkNetworkStatus(mContext)) {
				String myNumber = new SharedPrefSettingsUtil()
						.getSharedPrefValue(mContext, "myNum");
				// Outgoing entries (isSent) that did not succeed are matched in list order, and
				// the break limits each run to resending the earliest match.
				for (int i = 0; i < Globals.cchatMessageList.size(); i++) {
					if (Globals.cchatMessageList.get(i).isSent()) {
						if (Globals.cchatMessageList.get(i).isSentSuccessful() == false) {

							// Rebuilds the send from the stored entry: recipients, text, id,
							// shared file, group id and file type, plus the number stored under
							// "myNum".
							new GCMSendFailedNotification(
									Globals.cchatMessageList.get(i)
											.getChatWithUserNames(),
									Globals.cchatMessageList.get(i)
											.getMessage(),
									Globals.cchatMessageList.get(i)
											.getMessageId(), mContext,
									myNumber, myNumber, 
									Globals.cchatMessageList.get(i)
									.getshared_file(), Globals.cchatMessageList.get(i)
									.getGroupId(), Globals.cchatMessageList.get(i)
									.getFileType());
							break;
						}
					}
				}
			}
			// 150000 ms is 2.5 minutes. The repost happens on every run, so the loop continues
			// until unRegisterCChatReceiver removes the callbacks.
			handler.postDelayed(runnable, 150000);
		}
	};

	/**
	 * Text of the message last copied through the context menu.
	 */
	public String copiedText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k3d_chat_layout);
		mContext = ChatActivity.this;
		cchatAdUtils = new CChatAdUtils();
		// The interstitial ad loaded here is shown from onPause.
		cchatAdUtils.initInterstitailAd(mContext);
		chatActivityLayout = (RelativeLayout) findViewById(R.id.chatActivityLayout);
		new Utilities().setAppLayoutBackground(chatActivityLayout, mContext);
		myUserName = new SharedPrefSettingsUtil().getSharedPrefValue(mContext,
				"username");

		messageText = (EditText) findViewById(R.id.message);
		GetTypeFace.set_type_face(0, mContext, messageText);
		chatwithTV = (TextView) findViewById(R.id.chatwithTV);
		GetTypeFace.set_type_face(1, mContext, chatwithTV);
		chatListView = (ListView) findViewById(R.id.chatListView);
		// Long-pressing a row opens the menu built in onCreateContextMenu; the choice is handled
		// in onContextItemSelected.
		registerForContextMenu(chatListView);
		smileysImg = (ImageView) findViewById(R.id.smileysImg);
		callImg = (ImageView) findViewById(R.id.callImg);
		pictureSendImg = (ImageView) findViewById(R.id.pictureSendImg);
		addFrienddImg = (ImageView) findViewById(R.id.addFrienddImg);
		chatLayoutEmoticons = findViewById(R.id.chatLayoutEmoticons);
		fileAttachmentOptions = findViewById(R.id.fileAttachmentOptions);
		fileAttachmentOptions.setOnClickListener(this);
		// Passes this activity, which implements EmojiSelectionInterface, so emoji picks come back
		// through whichEmojiClicked.
		ShowMessagesDialogsUtitly.initializeEmojiView(ChatActivity.this,
				mContext, chatLayoutEmoticons);
		
		photoImg = (TextView) findViewById(R.id.photoImg);
		GetTypeFace.set_type_face(0, mContext, photoImg);
		
		AudioImg = (TextView) findViewById(R.id.AudioImg);
		GetTypeFace.set_type_face(0, mContext, AudioImg);
		
		VidoImg = (TextView) findViewById(R.id.VidoImg);
		GetTypeFace.set_type_face(0, mContext, VidoImg);
		
		capturePhotoImg = (TextView) findViewById(R.id.capturePhotoImg);
		GetTypeFace.set_type_face(0, mContext, capturePhotoImg);
		
		recordAudioImg = (TextView) findViewById(R.id.recordAudioImg);
		GetTypeFace.set_type_face(0, mContext, recordAudioImg);
		
		recordVideoImg = (TextView) findViewById(R.id.recordVideoImg);
		GetTypeFace.set_type_face(0, mContext, recordVideoImg);
		
		
		photoImg.setOnClickListener(this);
		AudioImg.setOnClickListener(this);
		VidoImg.setOnClickListener(this);
		capturePhotoImg.setOnClickListener(this);
		recordAudioImg.setOnClickListener(this);
		recordVideoImg.setOnClickListener(this);
		
		addFrienddImg.setOnClickListener(this);
		callImg.setOnClickListener(this);
		smileysImg.setOnClickListener(this);
		pictureSendImg.setOnClickListener(this);
		messageText.requestFocus();

		sendMessageButton = (Button) findViewById(R.id.sendMessageButton);
		GetTypeFace.set_type_face(0, mContext, sendMessageButton);
		// The adapter has no list of its own and reads currentChatList on every bind.
		adapter = new CChatListAdapter();
		chatListView.setAdapter(adapter);

		handler = new Handler();
		// Queues the retry loop. registerCChatReceiver, called from onResume, removes pending runs
		// and queues it again with the 150-second delay.
		handler.post(runnable);
		// initView also attaches the listeners for the send button and the Enter key.
		initView(getIntent());

	}

	@Override
	public void onBackPressed() {

		// Back closes the attachment panel first, then the emoji panel, and leaves the screen only
		// when neither is open.
		if (fileAttachmentOptions.getVisibility() == View.VISIBLE) {
			fileAttachmentOptions.setVisibility(View.GONE);
		} else if (chatLayoutEmoticons.getVisibility() == View.VISIBLE) {
			chatLayoutEmoticons.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		// A notification tap carries clearNotif. Because this activity instance is reused,
		// initView switches it to the chat in the new intent.
		if (intent.hasExtra("clearNotif")) {
			Utilities.printLog("onNewIntent ChatActivity", "onNewIntent clearNotif", mContext);
			PushNotificationsUtility.clearNotificationBar(this);
		}
		initView(intent);

		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Globals.activity points at this screen while it is in the foreground; onPause clears it.
		Globals.activity = this;
		// Restarts the retry timer and listens for incoming-message broadcasts while visible.
		registerCChatReceiver();
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.photoImg:
			
			// Gallery pick. The result comes back under PICK_IMAGE with a content Uri.
			Intent photoIntent = new Intent();
			photoIntent.setType("image/*");
			photoIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoIntent, "Select Picture"), PICK_IMAGE);
			fileAttachmentOptions.setVisibility(View.GONE);
			break;
			
		case R.id.capturePhotoImg: 
			
			// Camera capture with no output location. onActivityResult therefore handles a null
			// Uri by saving the returned thumbnail.
			Intent photoCaptureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(photoCaptureIntent, PICK_IMAGE);
			fileAttachmentOptions.setVisibility(View.GONE);
			break;
			
		case R.id.AudioImg:
			
			Intent audioPickIntent = new Intent();
			audioPickIntent.setType("audio/*");
			audioPickIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(audioPickIntent, "Select Audio"), RECORD_AUDIO);
			fileAttachmentOptions.setVisibility(View.GONE);
			break;
			
		case R.id.recordAudioImg:
			
			Intent recordAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			// Caps the recording at 500 * 1024 = 512000 bytes. The "duration" extra has an effect
			// only if the recorder app reads it.
			recordAudioIntent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 500 * 1024);
			recordAudioIntent.putExtra("duration", 60000);
			startActivityForResult(recordAudioIntent, RECORD_AUDIO);
			fileAttachmentOptions.setVisibility(View.GONE);
			
			break;
		
		case R.id.VidoImg: 
			
			Intent videoPickIntent = new Intent();
			videoPickIntent.setType("video/*");
			videoPickIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(videoPickIntent, "Select Video"), RECORD_VIDEO);
			fileAttachmentOptions.setVisibility(View.GONE);
			break;
			
		case R.id.recordVideoImg: 
			
			Intent videoRecIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
			// Limits video to 30 seconds. EXTRA_VIDEO_QUALITY 1 requests high quality.
			videoRecIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
			videoRecIntent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 30);
			videoRecIntent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 1);
			videoRecIntent.putExtra(android.provider.MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
			videoRecIntent.putExtra(android.provider.MediaStore.EXTRA_SHOW_ACTION_ICONS, true);

            startActivityForResult(videoRecIntent, RECORD_VIDEO);
			fileAttachmentOptions.setVisibility(View.GONE);
			break;
			
			
		case R.id.smileysImg:

			chatLayoutEmoticons.setVisibility(View.VISIBLE);

			break;

		case R.id.callImg:

			// A comma means a group, and calls are not placed for groups, so a warning dialog is
			// shown instead.
			if (ChatWithUserNames.contains(",")) {
				new ShowMessagesDialogsUtitly().showAboutUsHelpDialog(
						mContext, "CChat",
						getResources().getString(R.string.groupCallWarningMsg));
			} else {
				// Converts the contact's username into the phone number that makeCall dials.
				String chatWithUserNames = ContactsUtil
						.returnUserPhoneNumber(ChatWithUserNames);
				
				new Utilities().makeCall(mContext, chatWithUserNames);
			}
			break;

		case R.id.pictureSendImg:
			
			fileAttachmentOptions.setVisibility(View.VISIBLE);
			

			break;
		case R.id.addFrienddImg:

			// The callback gets indexes into Globals.cchatFriendsList for the friends that were
			// ticked.
			new SelectFriendsForGroupChatDialog().showFriendsDialog(mContext,
					false, new SelectedFriendsCallbackInterface() {

						@Override
						public void selectedFriendsList(
								List<Integer> selectedFriendsPosition) {

							if (selectedFriendsPosition.size() > 0) {
								for (int friendPosition : selectedFriendsPosition) {

									// Friends whose number already appears as a substring of
									// chatWithNum are skipped, so re-selecting a current member
									// adds nothing.
									if (chatWithNum
											.contains(Globals.cchatFriendsList
													.get(friendPosition)
													.getPhone_num()) == false) {

										// A new group id is created only while the chat is still
										// one-to-one. Example: chatting with A and selecting B and
										// C, B sets groupId to the current time and makes
										// chatWithNum "A,B"; C then finds a comma and keeps that
										// id.
										if (!chatWithNum.contains(",")) {
											groupId = System.currentTimeMillis()
													+ "";
										}

										// Names, numbers and usernames are appended in step, so
										// the three comma lists stay in the same order.
										receiverName = receiverName
												+ ","
												+ Globals.cchatFriendsList.get(
														friendPosition)
														.getFirstname()
												+ " "
												+ Globals.cchatFriendsList.get(
														friendPosition)
														.getLastname();

										chatWithNum = chatWithNum
												+ ","
												+ Globals.cchatFriendsList.get(
														friendPosition)
														.getPhone_num();
										ChatWithUserNames = ChatWithUserNames
												+ ","
												+ Globals.cchatFriendsList.get(
														friendPosition)
														.getUsername();

									}
								}
								// The title changes only when at least one friend was selected.
								chatwithTV.setText(receiverName);
							}

						}
					});
			break;

		case R.id.sendMessageButton:
			
			
			
				CharSequence message = messageText.getText();
			
			// An empty input box sends nothing.
			if (messageText.getText().toString().length() != 0) {
				callingSendMessageAsyncTask(message, null, "");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Builds an outgoing ChatMessageInfo, adds it to both lists, saves, refreshes the view, then
	 * starts GCMSendNotification. Text messages pass a null file; media passes empty text plus a
	 * file path and type.
	 */
	public void callingSendMessageAsyncTask(CharSequence message, String fileTobeSent, String fileType) {

		boolean isSent = true;
		// decodeFile passes the String "", which equals "", so the input box is left as typed.
		// Text from the box is an Editable and leads to clearing.
		if (!message.equals("")) {
			messageText.setText("");
		}

		String sender = "Me";

		// The send time in milliseconds doubles as the message id, and later receipts and retries
		// match on it.
		messageId = System.currentTimeMillis();

		String time = new PushNotificationsUtility().getReadTime();

		ChatMessageInfo messageInfo;
		// For a group, the comma-joined receiverName is stored as the display name. For one
		// contact, the name is looked up from the username.
		if (ChatWithUserNames.contains(",")) {

			messageInfo = new PushNotificationsUtility()
					.chatMsgObject(
							ChatWithUserNames,
							receiverName,
							sender,
							message.toString(),
							messageId,
							getResources().getString(R.string.sent) + " "
									+ time, isSent, null, null, true, sender, fileTobeSent, PushNotificationsUtility.getCurrentDate(), groupId, fileType);

		} else {
			messageInfo = new PushNotificationsUtility()
					.chatMsgObject(
							ChatWithUserNames,
							ContactsUtil.returnUserName(ChatWithUserNames),
							sender,
							message.toString(),
							messageId,
							getResources().getString(R.string.sent) + " "
									+ time, isSent, null, null, true, sender, fileTobeSent, PushNotificationsUtility.getCurrentDate(), groupId, fileType);

		}

		// The same object goes into both lists, so setter changes made through one list are
		// visible in the other.
		Globals.cchatMessageList.add(messageInfo);
		currentChatList.add(messageInfo);
		MsgDate = "";
		new SharedPrefSettingsUtil().writeMessageData(mContext,
				Globals.cchatMessageList);
		setShowOrHideDateBar();
		// Both branches send to ChatWithUserNames. The group branch passes the recipient list
		// where the one-to-one branch passes myUserName.
		if (ChatWithUserNames.contains(",")) {
			new GCMSendNotification(ChatWithUserNames, message.toString(),
					messageId, mContext, this, ChatWithUserNames, myUserName, fileTobeSent, groupId, fileType);
		} else {
			new GCMSendNotification(ChatWithUserNames, message.toString(),
					messageId, mContext, this, myUserName, myUserName, fileTobeSent, groupId, fileType);
		}
	}

	/**
	 * Rebuilds currentChatList from the global list, saves it, and reports unread entries to the
	 * server as read. The adapter is not refreshed here; updateeMsg and the isNewChat path of
	 * initView call setShowOrHideDateBar afterwards.
	 */
	public void readChatOfPerson() {

		try {

			new SharedPrefSettingsUtil().readMessageData(mContext);
			currentChatList.clear();
			// Collects the ids of messages not yet read by this user, so they can be reported read
			// after the scan.
			final List<Long> unreadMsgList = new ArrayList<Long>();
			if (Globals.cchatMessageList.size() > 0) {
				for (int i = 0; i < Globals.cchatMessageList.size(); i++) {

					// Group chats match on groupId; one-to-one chats need exact equality with
					// ChatWithUserNames.
					if (!groupId.equals("")) {
						if (Globals.cchatMessageList.get(i).getGroupId()
								.equals(groupId)) {
							if (Globals
									.cchatMessageList
									.get(i)
									.isReadByMe() == false) {
								unreadMsgList.add(Globals.cchatMessageList
										.get(i).getMessageId());
							}
							currentChatList.add(Globals.cchatMessageList.get(i));

						}
					} else {
						if (Globals.cchatMessageList.get(i)
								.getChatWithUserNames().equals(ChatWithUserNames)) {
							if (Globals.cchatMessageList.get(i).isReadByMe() == false) {
								unreadMsgList.add(Globals.cchatMessageList
										.get(i).getMessageId());
							}
							currentChatList.add(Globals.cchatMessageList.get(i));

						}
					}
				}
				new SharedPrefSettingsUtil().writeMessageData(mContext,
						Globals.cchatMessageList);

				// The location is read on the calling thread before the worker starts, and the
				// worker captures it as a final value.
				final Location currentLocation = BestLocationClass.getBestCurrentLocation(mContext, ChatWithUserNames);
				if (VolleyHttpUtils.checkNetworkStatus(mContext)) {
					try {
					// One setNotificationRead call per unread id runs off the UI thread. Offline,
					// no report is made and these ids are not queued here.
					Thread setReadMsg = new Thread(new Runnable() {
						
						@Override
						public void run() {
							for (int i = 0; i < unreadMsgList.size(); i++) {
								new PushNotificationsUtility().setNotificationRead(
										unreadMsgList.get(i), ChatWithUserNames, mContext,
										currentLocation);
							}
						}
					});
					setReadMsg.start();
					} catch (Exception e) {

						Utilities.printStactTrace(e, mContext);
					}

				}
			}
		} catch (Exception e) {
			Utilities.printStactTrace(e, mContext);
		}
	}

	/**
	 * Date of the most recent header while setShowOrHideDateBar scans the list.
	 */
	String MsgDate = "";

	/**
	 * Shows a date header on the first message and wherever the date differs from the last header.
	 * Example: dates D1, D1, D2, D1 give true, false, true, true. The adapter is then notified.
	 */
	public void setShowOrHideDateBar() {
		MsgDate = "";
		if (currentChatList.size() > 0) {

			for (int i = 0; i < currentChatList.size(); i++) {
				if (i == 0) {
					currentChatList.get(i).setShowDate(true);
					MsgDate = currentChatList.get(i).getMessageDate();
				} else if (!MsgDate.equals(currentChatList.get(i)
						.getMessageDate())) {
					currentChatList.get(i).setShowDate(true);
					MsgDate = currentChatList.get(i).getMessageDate();

				} else {
					currentChatList.get(i).setShowDate(false);

				}
			}
		}

		// The adapter is refreshed even when the list is empty, so a deletion that empties the
		// chat still clears the screen.
		adapter.notifyDataSetChanged();
	}

	public void initView(Intent intent) {

		// While a file download is in progress, the whole intent is ignored, including broadcasts
		// delivered to msgReceiver.
		if (Globals.isPictureBeingDownloaded == false) {

			if (intent.hasExtra("clearNotif")) {
				Utilities.printLog("initView ChatActivity", "initView clearNotif", mContext);
				PushNotificationsUtility.clearNotificationBar(this);
			}

			// These fields change only when the extra is present, so an intent without them keeps
			// the current chat.
			if (intent.hasExtra("receiverNum")) {
				chatWithNum = intent.getStringExtra("receiverNum");
			}
			if (intent.hasExtra("receiverName")) {
				ChatWithUserNames = intent.getStringExtra("receiverName");
			}

			// Groups take their id from the intent and show comma-joined names; one-to-one chats
			// reset groupId to "".
			if (ChatWithUserNames.contains(",")) {

				groupId = intent.getStringExtra("groupId");
				receiverName = ContactsUtil
						.returnNumberToNamesCommaSeparated(ChatWithUserNames);
			} else {
				groupId = "";
				receiverName = ContactsUtil.returnUserName(ChatWithUserNames);
			}
			chatwithTV.setText(receiverName);

			// isNewChat opens a stored conversation; any other intent is treated as a push
			// payload.
			if (intent.hasExtra("isNewChat")) {

				readChatOfPerson();
				MsgDate = "";
				setShowOrHideDateBar();
			}
			
			else {

				
			
				
				if (intent.hasExtra("message")) {
					msg = intent.getStringExtra("message");
				}
				

				final String filePath = intent.getStringExtra("shared_file");
				final String fileType = intent.getStringExtra("fileType");
				
				
				messageId = intent.getLongExtra("messageId", -1);

				// Read receipt for a message this user sent. The stored record is updated through
				// updateMsgRead, and the matching in-memory entry gets the "seen at" text and the
				// reader's coordinates.
				if (intent.hasExtra("isRead")) {

					String lat = intent.getStringExtra("latitudes");
					String lng = intent.getStringExtra("longitudes");
					new PushNotificationsUtility().updateMsgRead(messageId,
							msg, lat, lng, mContext, null);
					for (int i = 0; i < currentChatList.size(); i++) {
						if (currentChatList.get(i).getMessageId() == messageId) {
							currentChatList
									.get(i)
									.setMessageTime((getResources().getString(
											R.string.seenAt)
											+ " " + msg));
							currentChatList.get(i).setLatitude(lat);
							currentChatList.get(i).setLongitude(lng);
							currentChatList.get(i).setSent(true);
							break;
						}
					}

					MsgDate = "";
					setShowOrHideDateBar();
					

				} else {

					// Incoming message: the sender replaces ChatWithUserNames, so a message from
					// someone else switches this screen to that sender.
					ChatWithUserNames = intent.getStringExtra("sender");
					replierUserName = intent
							.getStringExtra("replierUserName");

					receiverName = ContactsUtil
							.returnUserName(ChatWithUserNames);
					chatwithTV.setText(receiverName);

					// This argument sits where callingSendMessageAsyncTask passes isSent. Passing
					// false makes the adapter draw the entry on the received side.
					boolean isRead = false;
					ChatMessageInfo messageInfo = new PushNotificationsUtility()
							.chatMsgObject(
									ChatWithUserNames,
									ContactsUtil
											.returnUserName(ChatWithUserNames),
									ChatWithUserNames,
									msg,
									intent.getLongExtra("messageId", -1),
									new PushNotificationsUtility()
											.getReadTime(),
									isRead,
									intent.getStringExtra("latitudes"),
									intent.getStringExtra("longitudes"), true,
									replierUserName, filePath, PushNotificationsUtility.getCurrentDate(), groupId, fileType);
					Globals.cchatMessageList.add(messageInfo);
					new SharedPrefSettingsUtil().writeMessageData(mContext,
							Globals.cchatMessageList);
					currentChatList.add(messageInfo);
					MsgDate = "";

					AppUtils.sendMsg(messageId, ChatWithUserNames, mContext);

					setShowOrHideDateBar();

				}
				// Both push branches end by rebuilding the chat from the global list, which also
				// reports unread matching messages as read.
				readChatOfPerson();

			}

			// Listeners are attached again on each pass through initView, replacing the earlier
			// ones.
			sendMessageButton.setOnClickListener(this);
			messageText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Enter sends the message
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						// onKey fires on both key down and key up. The second performClick finds
						// the box already cleared by the first send and sends nothing.
						sendMessageButton.performClick();
						return true;
					}
					return false;
				}
			});

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int message = -1;

		switch (id) {
		case MESSAGE_CANNOT_BE_SENT:
			message = -1;
			break;

		default:
			break;
		}

		if (message == -1) {
			return null;
		} else {
			return new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
	}

	@Override
	protected void onPause() {

		// Leaving the screen stops the retry loop and the receiver, and shows the interstitial ad
		// on every pause.
		Globals.activity = null;
		unRegisterCChatReceiver();
		cchatAdUtils.showInterstitialAd();
		super.onPause();
	}

	private void registerCChatReceiver() {
		try {
			// Removing pending runs first keeps repeated resumes from stacking several retry
			// loops.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 150000);
			// Only senders holding the C2D_MESSAGE permission can deliver the "msgReceived"
			// broadcast to this receiver.
			registerReceiver(msgReceiver, new IntentFilter("msgReceived"),
					Manifest.permission.C2D_MESSAGE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unRegisterCChatReceiver() {
		try {
			handler.removeCallbacks(runnable);
			// unregisterReceiver throws if the receiver was never registered; the catch absorbs
			// that.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Utilities.printLog("msgReceived", "msgReceived called..", mContext);
			// Each broadcast is handled exactly like a new intent.
			initView(intent);

		}

	};

	/**
	 * Required by SendMessageCallback; this screen does nothing here.
	 */
	@Override
	public void sendTelephonySMS() {

	}

	public void showMap(String latitude, String longitude) {
		// Coordinates travel as strings, exactly as stored on the message.
		Intent mapIntent = new Intent(this, ShowMapActivity.class);
		mapIntent.putExtra("latitude", latitude);
		mapIntent.putExtra("longitude", longitude);
		startActivity(mapIntent);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		menu.setHeaderTitle(getResources().getString(R.string.msgOptions));
		inflater.inflate(R.menu.msg_contextmenu, menu);

	}

	/**
	 * Static row index of the message under the long-press menu; -1 after an action completes.
	 */
	public static int selectedMsgPosition = -1;

	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// The adapter position is an index into currentChatList, because the adapter reads that
		// list directly.
		selectedMsgPosition = info.position;
		switch (item.getItemId()) {

		case R.id.copyMessage:

			try {
				Utilities.printLog("Selected Postion is: ", "Selected Postion is: "+selectedMsgPosition, mContext);
				// An out-of-range position throws, and the catch below logs it.
				copiedText = currentChatList.get(selectedMsgPosition)
						.getMessage();

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(copiedText);
				selectedMsgPosition = -1;
			} catch (Exception e) {

				Utilities.printStactTrace(e, mContext);
			}
			return true;
		case R.id.Msgdelete:

			// deleteMsg looks up the message id by position before removing anything.
			deleteMsg(selectedMsgPosition);
			selectedMsgPosition = -1;
			return true;

		case R.id.openFriendContact:

			return true;
		case R.id.makeCall:

			try {

				// Calls are only placed for one-to-one chats
				if (!ChatWithUserNames.contains(",")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Dials chatWithNum directly. ACTION_CALL needs the CALL_PHONE permission; a
					// SecurityException lands in the catch.
					callIntent.setData(Uri.parse("tel:" + chatWithNum));
					startActivity(callIntent);
					return true;
				}

			} catch (Exception e) {

				Utilities.printStactTrace(e, mContext);
			}
			return true;

		default:
			// Unknown items go to the superclass and report that they were not handled.
			super.onContextItemSelected(item);
			return false;
		}
	}

	/**
	 * Removes the row by position, then the first global entry with the same id, then saves and
	 * refreshes. If the position is out of range, the exception is caught before anything changes.
	 */
	private void deleteMsg(int msgPosition) {

		try {
			long msgId = currentChatList.get(msgPosition).getMessageId();
			currentChatList.remove(msgPosition);
			for (int i = 0; i < Globals.cchatMessageList.size(); i++) {
				if (Globals.cchatMessageList.get(i).getMessageId() == msgId) {
					Globals.cchatMessageList.remove(i);
					break;
				}
			}
			MsgDate = "";
			new SharedPrefSettingsUtil().writeMessageData(this,
					Globals.cchatMessageList);
			setShowOrHideDateBar();

		} catch (Exception e) {

			Utilities.printStactTrace(e, mContext);
		}

	}

	/**
	 * Draws currentChatList rows, with sent and received messages laid out separately; each item
	 * id is the message id.
	 */
	public class CChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentChatList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentChatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return currentChatList.get(position).getMessageId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is allocated and then replaced by the cached one when a row is
			// recycled.
			ListViewHolder holder = new ListViewHolder();

			// Views are looked up and typefaces set only when a row is first inflated; recycled
			// rows reuse the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.chat_list_item, parent,
						false);
				holder.msgReceivedRL = (RelativeLayout) convertView
						.findViewById(R.id.msgReceivedRL);
				holder.msgSendRL = (RelativeLayout) convertView
						.findViewById(R.id.msgSendRL);
				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
				GetTypeFace.set_type_face(0, mContext, holder.dateTxt);
				holder.friendName = (TextView) convertView
						.findViewById(R.id.friendName);
				GetTypeFace.set_type_face(0, mContext, holder.friendName);
				holder.msgSender = (TextView) convertView
						.findViewById(R.id.msgSender);
				GetTypeFace.set_type_face(0, mContext, holder.msgSender);
				holder.msgReplierImg = (CircularImageView) convertView.findViewById(R.id.msgReplierImg);
				holder.msgReceived = (TextView) convertView
						.findViewById(R.id.msgReceived);
				GetTypeFace.set_type_face(0, mContext, holder.msgReceived);
				holder.msgReceivedTime = (TextView) convertView
						.findViewById(R.id.msgReceivedTime);
				GetTypeFace.set_type_face(0, mContext, holder.msgReceivedTime);
				holder.msgSend = (TextView) convertView
						.findViewById(R.id.msgSend);
				GetTypeFace.set_type_face(0, mContext, holder.msgSend);
				holder.msgSendTime = (TextView) convertView
						.findViewById(R.id.msgSendTime);
				GetTypeFace.set_type_face(0, mContext, holder.msgSendTime);
				holder.msgSendMapPin = (ImageView) convertView
						.findViewById(R.id.msgSendMapPin);
				holder.msgReceivedMapPin = (ImageView) convertView
						.findViewById(R.id.msgReceivedMapPin);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.imgReceived = (NetworkImageView) convertView
						.findViewById(R.id.imgReceived);

				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			// The date text is set on every row, but shows only where setShowOrHideDateBar set
			// showDate.
			holder.dateTxt.setText(currentChatList.get(position).getMessageDate());
			if (currentChatList.get(position).isShowDate()) {
				holder.dateTxt.setVisibility(View.VISIBLE);
			} else {
				holder.dateTxt.setVisibility(View.GONE);
			}

			// isSent entries are drawn in the sent bubble. Recycled rows may carry the other
			// layout, so both are set each time.
			if (currentChatList.get(position).isSent()) {
				holder.msgReceivedRL.setVisibility(View.GONE);
				holder.msgSendRL.setVisibility(View.VISIBLE);
				// The attachment view is hidden by default and shown again below only for messages
				// with a file.
				holder.imgSend.setVisibility(View.GONE);
				holder.msgSender.setText("Me:");
				holder.msgSendTime.setText(currentChatList.get(position)
						.getMessageTime());

				// A non-null, non-blank shared_file marks an attachment. For sent messages it is a
				// local path.
				if (currentChatList.get(position).getshared_file() != null) {
					if (!currentChatList.get(position).getshared_file().trim()
							.equals("")) {
						if (currentChatList.get(position).getFileType()
								.equals("image")) {
							holder.msgSend.setText(getResources().getString(R.string.photoMsg));
							// The image is decoded from disk at 200 by 240 on the UI thread each
							// time the row binds.
							BitmapDrawable bitmap = new BitmapDrawable(
									new GetResizedImage()
											.decodeSampledBitmapFromFile(new File(
													currentChatList.get(position)
															.getshared_file()),
													200, 240));
							holder.imgSend.setBackgroundDrawable(bitmap);
						} else if (currentChatList.get(position).getFileType()
								.equals("audio")) {
							holder.msgSend.setText(getResources().getString(R.string.audioMsg));
							holder.imgSend.setBackgroundResource(R.drawable.audio_icon);
						} else if (currentChatList.get(position).getFileType()
								.equals("video")) {
							
							holder.msgSend.setText(getResources().getString(R.string.videoMsg));
							holder.imgSend.setBackgroundResource(R.drawable.videos);

							
						}
						
						// Tapping the attachment opens it with the stored path and type.
						holder.imgSend.setVisibility(View.VISIBLE);
						holder.imgSend
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										new Utilities()
												.viewPicture(
														currentChatList
																.get(position)
																.getshared_file(),
														currentChatList
																.get(position)
																.getFileType(),
														mContext);
									}
								});
					} else {

						holder.imgSend.setVisibility(View.GONE);
						holder.msgSend
								.setText(Smileys.getSmiledText(
										mContext,
										currentChatList.get(position)
												.getMessage()));
					}
				}

				else {

					holder.imgSend.setVisibility(View.GONE);

					holder.msgSend.setText(Smileys.getSmiledText(mContext,
							currentChatList.get(position).getMessage()));
				}
				// The pin shows only when both coordinates exist, they are not both "NIL", and the
				// chat is one-to-one. Its listener is attached even when it is hidden.
				if (currentChatList.get(position).getLatitude() != null
						&& currentChatList.get(position).getLongitude() != null) {
					
					
					if(currentChatList.get(position).getLatitude().equals("NIL") && currentChatList.get(position).getLongitude().equals("NIL")){
						
						holder.msgSendMapPin.setVisibility(View.GONE);
						
						
					}
					
					else if (ChatWithUserNames.contains(",")) {
						holder.msgSendMapPin.setVisibility(View.GONE);
					}

					else {
						holder.msgSendMapPin.setVisibility(View.VISIBLE);
					}
					holder.msgSendMapPin
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showMap(currentChatList.get(position)
											.getLatitude(), currentChatList
											.get(position).getLongitude());
								}
							});
				} else {
					holder.msgSendMapPin.setVisibility(View.GONE);
				}

			} else {

				// Received message: the sent layout and the received attachment view start hidden.
				holder.msgReceivedRL.setVisibility(View.VISIBLE);
				holder.msgSendRL.setVisibility(View.GONE);
				holder.imgReceived.setVisibility(View.GONE);

				holder.friendName
						.setText(ContactsUtil.returnUserName(currentChatList
								.get(position).getReplier()));
				// One-to-one rows load the sender's avatar from the server and open their profile
				// on tap. Group rows clear the URL and the listener and show the group drawable.
				if (currentChatList.get(position).getChatWithUserNames()
						.contains(",") == false) {
					String imageURL = " http://www.messenger.example/upload/" + 
							ContactsUtil.returnUserImage(currentChatList
									.get(position).getChatWithUserNames());
				
					holder.msgReplierImg.setImageUrl(imageURL, AppController.getInstance().getImageLoader());

					holder.msgReplierImg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new Utilities().openProfile(mContext,
											currentChatList.get(position)
													.getChatWithUserNames());

								}
							});
				} else {
					holder.msgReplierImg.setImageUrl(null, AppController.getInstance().getImageLoader());
					holder.msgReplierImg.setOnClickListener(null);
					holder.msgReplierImg
							.setBackgroundResource(R.drawable.group);
				}
				holder.msgReceived.setText(Smileys.getSmiledText(mContext,
						currentChatList.get(position).getMessage()));
				holder.msgReceivedTime.setText(currentChatList.get(position)
						.getMessageTime());

				// Before download, shared_file is a server file name. updateeMsg replaces it with
				// a local path and sets the downloaded flag.
				if (currentChatList.get(position).getshared_file() != null) {
					if (!currentChatList.get(position).getshared_file().trim()
							.equals("")) {
						holder.imgReceived.setVisibility(View.VISIBLE);
						// Downloaded files are drawn from local storage and open on tap.
						if (currentChatList.get(position).isPictureDonloaded()) {

							if (currentChatList.get(position).getFileType()
									.equals("image")) {
								holder.msgReceived.setText(getResources().getString(R.string.photoMsg));
								BitmapDrawable bitmap = new BitmapDrawable(
										new GetResizedImage()
												.decodeSampledBitmapFromFile(
														new File(
																currentChatList
																		.get(position)
																		.getshared_file()),
														200, 240));
								holder.imgReceived.setBackgroundDrawable(bitmap);
							} else if (currentChatList.get(position)
									.getFileType().equals("audio")) {
								holder.msgReceived.setText(getResources().getString(R.string.audioMsg));
								holder.imgReceived.setBackgroundResource(R.drawable.audio_icon);
							} else if (currentChatList.get(position)
									.getFileType().equals("video")) {
								
								holder.msgReceived.setText(getResources().getString(R.string.videoMsg));
								holder.imgReceived.setBackgroundResource(R.drawable.videos);

								
							}

							holder.imgReceived
									.setClickable(false);

							holder.imgReceived
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											new Utilities()
													.viewPicture(
															currentChatList
																	.get(position)
																	.getshared_file(),
															currentChatList
																	.get(position)
																	.getFileType(),
															mContext);
										}
									});
						} else {
							if (currentChatList.get(position).getFileType()
									.equals("image")) {
								holder.msgReceived.setText(getResources().getString(R.string.photoMsg));
								// Spaces are escaped for the URL, so "my pic.jpg" becomes
								// "my%20pic.jpg".
								String imageURL = " http://www.messenger.example/shared_file/" 
										+ currentChatList.get(position)
												.getshared_file()
												.replaceAll(" ", "%20");
								
								holder.imgReceived.setImageUrl(imageURL, AppController.getInstance().getImageLoader());
								
								
							} else if (currentChatList.get(position)
									.getFileType().equals("audio")) {
								holder.msgReceived.setText(getResources().getString(R.string.audioMsg));

								holder.imgReceived.setBackgroundResource(R.drawable.audio_icon);
							} else if (currentChatList.get(position)
									.getFileType().equals("video")) {
								
								holder.msgReceived.setText(getResources().getString(R.string.videoMsg));

								holder.imgReceived.setBackgroundResource(R.drawable.videos);

								
							}
							// Tapping a file that is not yet downloaded starts
							// downloadAndSaveImage with its server name and message id.
							holder.imgReceived
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											downloadAndSaveImage(
													currentChatList.get(
															position)
															.getshared_file(),
													currentChatList.get(
															position)
															.getMessageId());

										}
									});
						}
					} else {
						holder.imgReceived.setVisibility(View.GONE);
						holder.msgReceived
								.setText(Smileys.getSmiledText(
										mContext,
										currentChatList.get(position)
												.getMessage()));

					}
				} else {

					holder.imgReceived.setVisibility(View.GONE);
					holder.msgReceived.setText(Smileys.getSmiledText(mContext,
							currentChatList.get(position).getMessage()));
				}
				// Same pin rules as for sent messages.
				if ((currentChatList.get(position).getLatitude() != null && currentChatList
						.get(position).getLongitude() != null)
						) {
					
					if(currentChatList.get(position).getLatitude().equals("NIL") && currentChatList.get(position).getLongitude().equals("NIL")){
						
						holder.msgReceivedMapPin.setVisibility(View.GONE);
						
						
					}
					
					else if (ChatWithUserNames.contains(",")) {
						holder.msgReceivedMapPin.setVisibility(View.GONE);
						
					}

					else {
						holder.msgReceivedMapPin.setVisibility(View.VISIBLE);
					}

					holder.msgReceivedMapPin
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showMap(currentChatList.get(position)
											.getLatitude(), currentChatList
											.get(position).getLongitude());

								}
							});

				}

				else {
					holder.msgReceivedMapPin.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

	}

	/**
	 * Called after a download: reloads the saved list, points the matching message at its local
	 * file, saves again, then rebuilds and redraws the chat.
	 */
	public void updateeMsg(long messageId, String shared_file) {
		Globals.cchatMessageList.clear();
		// The list returned by readMessageData replaces the global reference, so the cleared list
		// is dropped.
		Globals.cchatMessageList = new SharedPrefSettingsUtil()
				.readMessageData(mContext);
		for (int i = 0; i < Globals.cchatMessageList.size(); i++) {
			if (Globals.cchatMessageList.get(i).getMessageId() == messageId) {
				Globals.cchatMessageList.get(i).setshared_file(shared_file);
				Globals.cchatMessageList.get(i).setPictureDonloaded(true);
				break;
			}
		}
		MsgDate = "";
		new SharedPrefSettingsUtil().writeMessageData(mContext,
				Globals.cchatMessageList);
		readChatOfPerson();
		setShowOrHideDateBar();

	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class ListViewHolder {

		public RelativeLayout msgReceivedRL, msgSendRL;
		public TextView dateTxt;
		public TextView friendName;
		public TextView msgSender;
		CircularImageView msgReplierImg;
		public TextView msgReceived;
		public TextView msgReceivedTime;
		public TextView msgSend;
		public TextView msgSendTime;
		public ImageView msgSendMapPin;
		public ImageView msgReceivedMapPin;
		public ImageView imgSend;
		NetworkImageView imgReceived;

	}

	@Override
	public void whichEmojiClicked(int index) {
		
		Utilities.printLog("Selected Emoji Index is: ", "Index: "+index, mContext);
		// Appends the chosen emoji from Globals.emojis to the end of the current text.
		messageText
				.setText(messageText.getText().toString() + Globals.emojis[index]);

	}
	
	
	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column, or returns null
	 * when the query gives no cursor. An empty cursor makes getString throw, and
	 * getFileOnActivityResult catches that.
	 */
	public String getPath(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Files.FileColumns.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor != null){
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // The request code decides the file type, and results other than RESULT_OK are ignored.
	    switch (requestCode) {
	    case PICK_IMAGE:
	      if (resultCode == RESULT_OK) {
	    	  Uri selectedImageUri = data.getData();
	    	  // The camera, given no output location, hands back only a small picture: keep it in the CChat folder.
	    	  if (selectedImageUri == null) {
	    		  // The camera thumbnail is saved as a timestamp-named JPEG at quality 90, after
	    		  // creating the folder if needed.
	    		  File picture = new File(Environment.getExternalStorageDirectory(), "CChat/" + System.currentTimeMillis() + ".jpg");
	    		  picture.getParentFile().mkdirs();
	    		  try {
	    			  OutputStream out = new FileOutputStream(picture);
	    			  ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
	    			  out.close();
	    		  } catch (IOException e) {
	    			  Utilities.printStactTrace(e, mContext);
	    		  }
	    		  // From here the saved thumbnail follows the same path as a gallery pick.
	    		  selectedImageUri = Uri.fromFile(picture);
	    	  }
	          getFileOnActivityResult(selectedImageUri,"image");
	          
	        } 

	      break;
	      
	      
	      
	      case RECORD_VIDEO:
		      if (resultCode == RESULT_OK) {
		    	  
		    	  Uri selectedImageUri = data.getData();
		          getFileOnActivityResult(selectedImageUri,"video");
		          
		        } 

		      break;
		      
		      case RECORD_AUDIO:
			      if (resultCode == RESULT_OK) {
			    	  
			    	  Uri selectedImageUri = data.getData();
			          getFileOnActivityResult(selectedImageUri,"audio");
			          
			        } 

			      break;
		      
	      }	  
	  }

	/**
	 * Prefers the MediaStore path and falls back to the Uri's own path, then sends the file. Any
	 * exception shows an "Internal error" toast.
	 */
	public void getFileOnActivityResult(Uri selectedImageUri, String filetype) {
		try{
      String filePath = null;
      String filemanagerstring = null;
      
      

        filemanagerstring = selectedImageUri.getPath();
        String selectedImagePath = getPath(selectedImageUri);

        if (selectedImagePath != null) {
            filePath = selectedImagePath;
        } else if (filemanagerstring != null) {
            filePath = filemanagerstring;
        } else {
            Toast.makeText(getApplicationContext(), "Unknown path",
                    Toast.LENGTH_LONG).show();
            Utilities.printLog("Bitmap", "Unknown path", mContext);

        }

        if (filePath != null) {
           decodeFile(filePath, filetype);
        } 
      
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), "Internal error",
                Toast.LENGTH_LONG).show();
        Utilities.printLog(e.getClass().getName(), e.getMessage(), mContext);
        
        
        
    }
		
	}
	
	/**
	 * Sends the path straight through callingSendMessageAsyncTask with empty text; the file is not
	 * read here.
	 */
	public void decodeFile(String filePath, String fileType) {
		
		callingSendMessageAsyncTask("", filePath, fileType);
		
        
   
    }
	
	/**
	 * Written by the download thread and read by the UI runnable it posts; null after a failed
	 * download.
	 */
	File file = null;
	
	/**
	 * Shows a progress dialog and sets isPictureBeingDownloaded, which makes initView ignore
	 * intents until the worker clears it.
	 */
	public void downloadAndSaveImage(final String imgName, final long MsgId) {
		
		ShowMessagesDialogsUtitly.showDialog(mContext, "Message file is being downloaded");

		final String imgPath = " http://www.messenger.example/shared_file/" + imgName;
		Utilities.printLog("file to be downloaded", imgName, mContext);
		Utilities.printLog("filePath to be downloaded", imgPath, mContext);

		Globals.isPictureBeingDownloaded = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				file = null;
				try {
					// The target must resolve inside the base folder. A name such as "../x"
					// resolves outside it, throws IOException, and leaves file null.
					File baseDir = new File(Environment.getExternalStorageDirectory(), "CChat");
					File target = new File(baseDir, imgName);
					if (!target.getCanonicalPath().startsWith(
							baseDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid file name: " + imgName);
					}
					URL url = new URL(imgPath);
					URLConnection conection = url.openConnection();
					conection.connect();
					InputStream input = new BufferedInputStream(url
							.openStream(), 8192);
					
					String imageName = Environment.getExternalStorageDirectory().toString()+ "/CChat/" + imgName;
					file = new File(imageName);
					
					// An existing file with the same name is removed before writing.
					if (file.exists()) {
						file.delete();
					}
					
					OutputStream output = new FileOutputStream(imageName);

					// Copies the stream in chunks of up to 1024 bytes until read returns -1.
					byte data[] = new byte[1024];

					int count;

					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
					// A failed download leaves file null for the UI runnable.
					file = null;
				} finally {

					// The finally block runs after success or failure and moves the follow-up work
					// to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							try {
								new Utilities().galleryAddPic(mContext, imgName);

								ShowMessagesDialogsUtitly.hideDialog();
								// When file is null, getPath throws here, so updateeMsg and the
								// success dialog are skipped and the exception is logged; the
								// progress dialog is already hidden by then.
								updateeMsg(MsgId, file.getPath());
								new ShowMessagesDialogsUtitly().showMessageDialog(
										getResources().getString(R.string.picDownloadSuccessfully),
										mContext);
							} catch (Exception e) {

								Utilities.printStactTrace(e, mContext);
							}

						}
					});

					// The flag is cleared on the worker thread, which may happen before the posted
					// UI runnable runs.
					Globals.isPictureBeingDownloaded = false;
				}
			}
		});

		thread.start();
	}

}
