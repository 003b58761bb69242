/*
 * Holds one chat message: its id, text, sender and replier, time and date strings, coordinates,
 * group id, attached file name and type, and several status flags. Each field is a plain value
 * with a getter and a setter and no checks, so callers keep the fields consistent with each other.
 */
package com.torletor.chat.infos;

import java.io.Serializable;

public class ChatMessageInfo implements Serializable{
	
	/**
	 * Kept fixed at 1, so Java serialization still reads data written before fields were added or
	 * removed. Fields added since then read as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private  long messageId;
	/**
	 * Time, date and coordinates are stored as text and are never parsed here.
	 */
	private String message, sender,
			messageTime, latitude, longitude, chatWithName,replier,groupId,messageDate,fileType;
	/**
	 * All three flags start false.
	 */
	private boolean isSent, isReadByMe,showDate;
	/**
	 * Starts as an empty string, so it is null only if a caller sets null.
	 */
	private String shared_file = "";
	/**
	 * isfileDonloaded is read and written only through isPictureDonloaded and setPictureDonloaded.
	 * Both flags on this line start false.
	 */
	private boolean isfileDonloaded = false, sentSuccessful = false;
	
	public boolean isPictureDonloaded() {
		return isfileDonloaded;
	}
	public void setPictureDonloaded(boolean isPictureDonloaded) {
		this.isfileDonloaded = isPictureDonloaded;
	}
	
	public String getshared_file() {
		return shared_file;
	}
	public void setshared_file(String shared_file) {
		this.shared_file = shared_file;
	}
	/**
	 * Kept apart from chatWithName, and each of the two has its own getter and setter.
	 */
	private String ChatWithUserNames;
	
	public long getMessageId() {
		return messageId;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSent() {
		return isSent;
	}
	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getChatWithName() {
		return chatWithName;
	}
	public void setChatWithName(String chatWithName) {
		this.chatWithName = chatWithName;
	}
	public boolean isReadByMe() {
	    return isReadByMe;
	}
	public void setReadByMe(boolean isReadByMe) {
	    this.isReadByMe = isReadByMe;
	}
	public String getReplier() {
		return replier;
	}
	public void setReplier(String replier) {
		this.replier = replier;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
	public boolean isShowDate() {
		return showDate;
	}
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public boolean isSentSuccessful() {
		return sentSuccessful;
	}
	public void setSentSuccessful(boolean sentSuccessful) {
		this.sentSuccessful = sentSuccessful;
	}
	public String getChatWithUserNames() {
		return ChatWithUserNames;
	}
	public void setChatWithUserNames(String ChatUserNames) {
		this.ChatWithUserNames = ChatUserNames;
	}
}
