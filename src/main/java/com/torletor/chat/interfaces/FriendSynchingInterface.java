/*
 * Callback with no arguments, signalling that the friends list was updated.
 */
package com.torletor.chat.interfaces;

public interface FriendSynchingInterface {
	
	void notifyMeFriendsUpdate();

}
