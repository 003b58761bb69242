/*
 * Callback receiving the selected friends as a list of integer positions.
 */
package com.torletor.chat.interfaces;

import java.util.List;

public interface SelectedFriendsCallbackInterface {
	
	public void selectedFriendsList(List<Integer> selectedFriendsIndexList);

}
