/*
 * One friend as read from the server, with string fields that start as "" instead of null.
 * Serializable because SharedPrefSettingsUtil stores the whole friend list as a Base64 serialized
 * ArrayList.
 */
package com.torletor.chat.infos;

import java.io.Serializable;

/**
 * One CChat friend as the server describes it. Serializable, as the friend list is kept in shared
 * preferences as a serialized object.
 */
public class CChatFriendInfo implements Serializable {

	/**
	 * Changing this, or the types of the fields, makes the stored list unreadable. readObject then
	 * returns null, and the friend list reads back as empty.
	 */
	private static final long serialVersionUID = 1L;
	private int user_id;
	/**
	 * A setter can still store null, which turns into the text "null" in ContactsUtil's name join.
	 */
	private String username = "", firstname = "", lastname = "", email_id = "", phone_num = "",
			device_id = "", user_imageurl = "", user_location = "";
	/**
	 * SelectFriendsForGroupChatDialog reads this flag to pre-tick family members.
	 */
	private boolean family;

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getEmail_id() {
		return email_id;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getUser_imageurl() {
		return user_imageurl;
	}
	public void setUser_imageurl(String user_imageurl) {
		this.user_imageurl = user_imageurl;
	}
	public String getUser_location() {
		return user_location;
	}
	public void setUser_location(String user_location) {
		this.user_location = user_location;
	}
	public boolean isFamily() {
		return family;
	}
	public void setFamily(boolean family) {
		this.family = family;
	}
}
