/*
 * Pairs a contact's number with a checked flag; the fields start as null and false.
 */
package com.torletor.chat.infos;

public class ContactsListInfo {
	
	
	String contactNum;
	boolean isChecked;
	
	public String getContactNum() {
		return contactNum;
	}
	public void setContactNum(String contactNum) {
		this.contactNum = contactNum;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
