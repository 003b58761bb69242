/*
 * Stand-in for the push service's client library (not served by any registry). register() makes
 * a new registration id and hands it to the app's push receiver, as the real service does; the
 * id is kept so that getRegistrationId() answers it afterwards.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The id registered on this device, or "" before registration. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void register(Context context, String... senderIds) {
		String regId = "device-" + UUID.randomUUID();
		prefs(context).edit().putString("regId", regId).commit();
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}
}
