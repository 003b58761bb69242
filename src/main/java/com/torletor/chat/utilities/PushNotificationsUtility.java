/*
 * Builds the stored form of a message and keeps Globals.cchatMessageList in step with shared
 * preferences. It handles read receipts both ways: it sends one when this user reads a message,
 * and it writes one from the server into the stored message. It also cancels the message
 * notifications the push receiver posted.
 */
package com.torletor.chat.utilities;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.BaseAdapter;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.location.LocationUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Messages as they are kept, read receipts both ways, and the notifications of new messages.
 */
public class PushNotificationsUtility {

	public static void clearNotificationBar(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : Globals.NOTIFICATION_LIST) {
			manager.cancel(id);
		}
		// Emptying the list restarts the receiver's notification ids at 1.
		Globals.NOTIFICATION_LIST.clear();
	}

	public static String getCurrentDate() {
		// Locale.US keeps month abbreviations in English whatever the device language.
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
	}

	public String getReadTime() {
		// A 12-hour clock with an AM/PM marker.
		return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
	}

	public void saveSyncTime(Context context) {
		new SharedPrefSettingsUtil().saveSharedPrefValue(context, "syncTime",
				"" + System.currentTimeMillis());
	}

	public ChatMessageInfo chatMsgObject(String chatWithUserNames, String chatWithName,
			String sender, String message, long messageId, String messageTime, boolean isSent,
			String latitude, String longitude, boolean isReadByMe, String replier,
			String sharedFile, String messageDate, String groupId, String fileType) {
		ChatMessageInfo info = new ChatMessageInfo();
		info.setChatWithUserNames(chatWithUserNames);
		info.setChatWithName(chatWithName);
		info.setSender(sender);
		info.setMessage(message);
		info.setMessageId(messageId);
		info.setMessageTime(messageTime);
		info.setSent(isSent);
		info.setLatitude(latitude);
		info.setLongitude(longitude);
		info.setReadByMe(isReadByMe);
		info.setReplier(replier);
		info.setshared_file(sharedFile);
		info.setMessageDate(messageDate);
		info.setGroupId(groupId);
		info.setFileType(fileType);
		return info;
	}

	/**
	 * Marks the stored message read and tells its sender, with the read time and this device's
	 * location.
	 */
	public void setNotificationRead(long messageId, String chatWithUserNames, Context context,
			Location location) {
		// Marks every stored message with this id, with no early break. The list is written before
		// the network call, so the read state is kept even if the post fails.
		for (ChatMessageInfo info : Globals.cchatMessageList) {
			if (info.getMessageId() == messageId) {
				info.setReadByMe(true);
			}
		}
		new SharedPrefSettingsUtil().writeMessageData(context, Globals.cchatMessageList);
		Map<String, String> params = new HashMap<String, String>();
		params.put("myUserName", "" + new SharedPrefSettingsUtil().getSharedPrefValue(context, "username"));
		params.put("receiverNames", chatWithUserNames);
		params.put("messageId", "" + messageId);
		// The read time goes in the "message" field. The sender's device receives it as the push
		// message and passes it to updateMsgRead as readTime.
		params.put("message", getReadTime());
		try {
			// A null location sends "NIL" for both coordinates.
			new LocationUtils().setLocationToEntityOrNameValuePair(params, location);
		} catch (Exception e) {
			Utilities.printStackTrace(e);
		}
		VolleyHttpUtils.httpPostAPICall("http://chat-backend.example/k3dReadNotification.php",
				params, new HttpResponseCallback() {
					@Override
					public void onCompleteHttpResponse(JSONObject response, String url) {
						Log.d("setNotificationRead", "" + response);
					}
				}, context);
	}

	/** The stored message becomes "Seen at <time>", with the reader's location. */
	public void updateMsgRead(long messageId, String readTime, String latitude, String longitude,
			Context context, BaseAdapter adapter) {
		// Reloads from storage first. This replaces Globals.cchatMessageList, so edits held only
		// in memory are lost, and the adapter must read that global to show the change.
		new SharedPrefSettingsUtil().readMessageData(context);
		for (ChatMessageInfo info : Globals.cchatMessageList) {
			if (info.getMessageId() == messageId) {
				info.setMessageTime(context.getResources().getString(R.string.seenAt) + " " + readTime);
				info.setLatitude(latitude);
				info.setLongitude(longitude);
				// Only the first message with this id is updated.
				break;
			}
		}
		new SharedPrefSettingsUtil().writeMessageData(context, Globals.cchatMessageList);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
