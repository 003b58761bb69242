/*
 * Stand-in for the push service's client library (not served by any registry): only the
 * constants that CChat uses.
 */
package com.google.android.gcm;

public final class GCMConstants {

	/** The sender id the app registers under. */
	public static final String GCM_SENDER_ID = "cchat-sender";

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMConstants() {
	}
}
