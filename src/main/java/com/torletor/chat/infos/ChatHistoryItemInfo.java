/*
 * Holds a chat partner and the first message shown for them in the chat history.
 */
package com.torletor.chat.infos;

public class ChatHistoryItemInfo {
	
	private String chatWith;
	private String firstMessage;
	public String getChatWith() {
		return chatWith;
	}
	public void setChatWith(String chatWith) {
		this.chatWith = chatWith;
	}
	public String getFirstMessage() {
		return firstMessage;
	}
	public void setFirstMessage(String firstMessage) {
		this.firstMessage = firstMessage;
	}

}
