/*
 * Stand-in for the Facebook sign-in service: parses an answer, and throws FacebookError for an
 * error answer.
 */
package com.belsavel.friendscache.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FBUtil {

	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
