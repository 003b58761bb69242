/*
 * Callback taking an untyped Object once the friends list has loaded.
 */
package com.torletor.chat.interfaces;

public interface LoadFriendsList {
	
	public void onFriendListLoaded(Object obj);

}
