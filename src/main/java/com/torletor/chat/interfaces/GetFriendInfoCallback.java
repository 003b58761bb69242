/*
 * Callback that delivers a single CChatFriendInfo object to its implementer.
 */
package com.torletor.chat.interfaces;

import com.torletor.chat.infos.CChatFriendInfo;

public interface GetFriendInfoCallback {
	
	public void returnCChatFriendInfo(CChatFriendInfo cchatFriendInfo);

}
