/*
 * Callback with two variants, one taking a JSON response, one a string.
 */
package com.torletor.chat.interfaces;

import org.json.JSONObject;

public interface ReplybackInterface {

	public void jsonCallback(JSONObject response);
	
	public void stringCallback(String response);

}
