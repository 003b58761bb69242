/*
 * Stand-in for the Facebook sign-in service: there is never a session to restore.
 */
package com.belsavel.friendscache.facebook;

import android.content.Context;

public class SessionStore {

	public static boolean restore(Facebook facebook, Context context) {
		return false;
	}
}
