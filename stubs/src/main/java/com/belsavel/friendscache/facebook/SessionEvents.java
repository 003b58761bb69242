/*
 * Stand-in for the Facebook sign-in service: tells the auth listeners how a sign-in ended.
 */
package com.belsavel.friendscache.facebook;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	private static final List<AuthListener> listeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		listeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		listeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(listeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(listeners)) {
			listener.onAuthFail(error);
		}
	}
}
