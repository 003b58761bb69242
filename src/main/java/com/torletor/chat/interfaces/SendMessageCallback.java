/*
 * Callback with no arguments, asking the implementer to send an SMS.
 */
package com.torletor.chat.interfaces;

public interface SendMessageCallback {
	
	public void sendTelephonySMS();

}
