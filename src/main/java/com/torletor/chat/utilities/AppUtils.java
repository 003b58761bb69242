package com.torletor.chat.utilities;

import android.content.Context;

import com.torletor.chat.location.BestLocationClass;

/**
 * Read receipts for messages read in the open chat.
 */
public class AppUtils {

	public static void sendMsg(long messageId, String chatWithUserNames, Context context) {
		new PushNotificationsUtility().setNotificationRead(messageId, chatWithUserNames, context,
				BestLocationClass.getBestCurrentLocation(context, chatWithUserNames));
	}
}
