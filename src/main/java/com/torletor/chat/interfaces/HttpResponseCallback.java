/*
 * Receives parsed JSON, or null when VolleyHttpUtils fails, plus the URL.
 */
package com.torletor.chat.interfaces;

import org.json.JSONObject;

public interface HttpResponseCallback {
	
	public void onCompleteHttpResponse(JSONObject response,String url);

}
