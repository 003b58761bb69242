/*
 * Sends POST, GET and multipart requests through Volley and hands each result to an
 * HttpResponseCallback as a JSONObject together with the request URL. Each request method builds a
 * request with a success listener and an error listener, then adds it to the queue from
 * AppController.getInstance(). The method returns at once and the callback runs later. A response
 * body that is not valid JSON and a network error both reach the callback as null.
 */
package com.torletor.chat.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torletor.chat.AppController;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.utilities.Utilities;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpUtils {
	
	/**
	 * Returns true only when an active network exists and reports itself connected. With no active
	 * network, getActiveNetworkInfo returns null and the method returns false.
	 */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static void httpPostAPICall(final String requestUrl,
			final Map<String, String> params,
			final HttpResponseCallback callback,Context context) {
		// The URL also serves as the queue tag for this request.
		String tag_json_obj = requestUrl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("HttpPostRequest", "" + response);
						JSONObject jsonRespObject = null;
						// jsonRespObject stays null when the body is null or fails to parse, and
						// the callback below still runs with that null.
						if (response != null) {
							try {
								jsonRespObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						callback.onCompleteHttpResponse(jsonRespObject, requestUrl);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Utilities.printStackTrace(volleyError);
						// The error path also reports null, so a caller sees the same value for a
						// failed request and for an unparsable body.
						callback.onCompleteHttpResponse(null, requestUrl);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads this map when it builds the POST body and form-encodes its entries.
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(stringRequest,
				tag_json_obj);
	}

	/**
	 * Sends no body, so any parameters must already be in requestUrl.
	 */
	public static void httpGetAPICall(final String requestUrl,
			final HttpResponseCallback callback,Context context) {
		String tag_json_obj = requestUrl;
		Log.e("HttpGETRequest", "" + requestUrl);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				requestUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("HttpGETRequest", "" + response);
						JSONObject jsonRespObject = null;
						if (response != null) {
							try {
								jsonRespObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						callback.onCompleteHttpResponse(jsonRespObject, requestUrl);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Utilities.printStackTrace(volleyError);
						callback.onCompleteHttpResponse(null, requestUrl);
					}
				});

		// Adding request to request queue
		AppController
				.getInstance().addToRequestQueue(stringRequest, tag_json_obj);
	}
	public static void httpMultipartAPICall(final String requestUrl,
			final Map<String, String> params,String filepath,String imageryKeyname,
			final HttpResponseCallback callback, Context context) {
		
		// MultipartRequest takes the error listener before the success listener, the reverse of
		// StringRequest. After them come the file built from filepath, the part name
		// imageryKeyname and the extra params.
		MultipartRequest multipartRequest = new MultipartRequest(requestUrl,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Utilities.printStackTrace(volleyError);
						callback.onCompleteHttpResponse(null, requestUrl);
					}
				}, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("HttpMultipartRequest", "" + response);
						JSONObject jsonRespObject = null;
						if (response != null) {
							try {
								jsonRespObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						callback.onCompleteHttpResponse(jsonRespObject, requestUrl);
					}
					
				}, new File(filepath), imageryKeyname, params);

		// Every multipart request is tagged with this same fixed string, not with its URL.
		AppController
				.getInstance().addToRequestQueue(multipartRequest, "HttpMultipartRequest");
			
	}
}
