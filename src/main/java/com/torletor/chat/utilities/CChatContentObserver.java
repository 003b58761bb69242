/*
 * Starts a friend-list sync from the server when the observed content changes.
 */
package com.torletor.chat.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.torletor.chat.data.Globals;
import com.torletor.chat.jsonparsers.FriendListParser;

/**
 * A change in the phone's contacts syncs the friend list again.
 */
public class CChatContentObserver extends ContentObserver {

	private final Context mContext;

	public CChatContentObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// While a sync is marked as running, a change starts nothing, so a burst of changes does
		// not start overlapping syncs.
		if (!Globals.isSyncRunning) {
			new FriendListParser().syncFriendsFromServer(mContext, false, false, "", "", "");
		}
	}
}
