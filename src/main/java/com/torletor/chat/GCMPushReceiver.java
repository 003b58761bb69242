/*
 * Keeps the one instance in a static field from onCreate on, so code without a Context can reach a
 * shared Volley request queue and image loader. Both are built on first use, and the image loader
 * is built on the queue.
 */
package com.torletor.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMConstants;
import com.torletor.chat.data.Globals;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.PushNotificationsUtility;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

/**
 * Takes what the push service delivers: this device's registration id, new messages and read
 * receipts.
 */
public class GCMPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A callback without a registration id changes nothing, and Globals.isRegistering stays
		// set.
		if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
			String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				new SharedPrefSettingsUtil().saveSharedPrefValue(context, "mydeviceId", regId);
				Globals.isRegistering = false;
			}
			return;
		}
		if (!GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
			return;
		}
		Utilities.printLog("GCMPushReceiver", "message " + intent.getExtras(), context);
		String sender = extra(intent, "sender");
		String message = extra(intent, "message");
		// The messageId extra must be present and numeric. If it is absent, valueOf gives "null"
		// and parseLong throws.
		long messageId = Long.parseLong(String.valueOf(intent.getExtras().get("messageId")));

		String groupId = extra(intent, "groupId");
		// The && binds first, so this matches a sender equal to the open chat's user names, or a
		// non-empty groupId equal to the open group. The instanceof check keeps the static
		// ChatActivity fields from being trusted while another screen shows. A read receipt for
		// the open chat also takes this branch, with isRead among the copied extras.
		if (Globals.activity instanceof ChatActivity && (sender.equals(ChatActivity.ChatWithUserNames)
				|| !groupId.equals("") && groupId.equals(ChatActivity.groupId))) {
			// Limited to this package and to receivers holding the C2D_MESSAGE permission. Extras
			// read through extra() go out as strings, with missing ones as "".
			context.sendBroadcast(new Intent("msgReceived").putExtras(intent)
					.setPackage(context.getPackageName()).putExtra("messageId", messageId)
					.putExtra("fileType", extra(intent, "fileType"))
					.putExtra("shared_file", extra(intent, "shared_file"))
					.putExtra("groupId", groupId), Manifest.permission.C2D_MESSAGE);
		} else if (intent.hasExtra("isRead")) {
			// The push's message text is the reader's read time, the value setNotificationRead
			// sends.
			new PushNotificationsUtility().updateMsgRead(messageId, message,
					extra(intent, "latitudes"), extra(intent, "longitudes"), context, null);
		} else {
			PushNotificationsUtility push = new PushNotificationsUtility();
			// Reloads the stored list first, so the new message is appended to what is on disk and
			// not to a stale copy before it is written back.
			new SharedPrefSettingsUtil().readMessageData(context);
			Globals.cchatMessageList.add(push.chatMsgObject(sender, ContactsUtil.returnUserName(sender),
					sender, message, messageId, push.getReadTime(), false,
					extra(intent, "latitudes"), extra(intent, "longitudes"), false,
					extra(intent, "replierUserName"), extra(intent, "shared_file"),
					PushNotificationsUtility.getCurrentDate(), groupId,
					extra(intent, "fileType")));
			new SharedPrefSettingsUtil().writeMessageData(context, Globals.cchatMessageList);
			notifyMessage(context, sender, message, groupId);
			context.startActivity(new Intent(context, MessagePopupActivity.class)
					.putExtra("sender", sender).putExtra("message", message)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Returns "" for a missing extra, so the equals calls above never meet null.
	 */
	private static String extra(Intent intent, String name) {
		Object value = intent.getExtras().get(name);
		return value == null ? "" : value.toString();
	}

	/** A notification that opens the chat with the sender. */
	private void notifyMessage(Context context, String sender, String message, String groupId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the notifications count plus one. It is also the PendingIntent request code,
		// so each notification keeps its own chat intent; FLAG_UPDATE_CURRENT would otherwise
		// overwrite the extras of an earlier equal intent.
		int id = Globals.NOTIFICATION_LIST.size() + 1;
		Intent chat = Utilities.chatIntent(context, sender, groupId).putExtra("clearNotif", "clearNotif")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder;
		// From API 26 on, a notification needs a channel. Creating one whose id already exists
		// changes nothing but its name.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("messages",
					context.getString(R.string.newMessage), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "messages");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.unread).setContentTitle(ContactsUtil.returnUserName(sender))
				.setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, chat,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
		// clearNotificationBar cancels these ids and empties the list, so numbering starts again
		// at 1.
		Globals.NOTIFICATION_LIST.add(id);
	}
}
