/*
 * Posts a text message to the signed-in user's Facebook feed in the background, showing an
 * indeterminate progress dialog while it runs and then closing the calling activity. The
 * constructor stores the activity, the client and the text. onPreExecute shows the dialog,
 * doInBackground hands the work to the static publishFBStream, and onPostExecute dismisses the
 * dialog and finishes the activity. publishFBStream can also be called on its own and reports
 * success as a boolean read from the Graph response.
 */
package com.belsavel.friendscache.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PostStream extends AsyncTask<Object, Void, Object> {

	Activity _mContext;
	ProgressDialog _mProgress;
	private String StringToPost;
	private Facebook mFacebook;

	public PostStream(Activity _mContext, Facebook _mFb, String StringtoPost) {
		this._mContext = _mContext;
		this.mFacebook = _mFb;
		this.StringToPost = StringtoPost;
	}

	/**
	 * Discards the boolean from publishFBStream and returns true, so onPostExecute behaves the
	 * same whether or not the post went through.
	 */
	protected Object doInBackground(Object... unused) {
		publishFBStream(mFacebook, this.StringToPost, this._mContext);
		return true;
	}

	/**
	 * Returns true only when the feed POST response parses as JSON with an id field. No response,
	 * a thrown exception, a body without id or error, or an error object all leave it false.
	 */
	public static boolean publishFBStream(Facebook fb, String stringtoPost,
			Context context) {
		boolean isPosted = false;
		String response = null;
		try {
			// Requests the current user before posting; the response is not used.
			fb.request("me");

			Bundle parameters = new Bundle();
			// Html.fromHtml strips markup so the feed gets plain text, e.g. "<b>Hi</b>" becomes
			// "Hi".
			parameters.putString("message", Html.fromHtml(stringtoPost)
					.toString());
			// If building the actions JSON fails, the post still goes out without the actions
			// parameter.
			try {
				JSONStringer actions = new JSONStringer()
						.object()
						.key("name")
						.value("CChat")
						.key("link")
						.value("https://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID")
						.endObject();
				System.out.println("" + actions.toString());
				parameters.putString("actions", actions.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			response = fb.request("me/feed", parameters, "POST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			JSONObject json;
			String status = null;
			try {
				json = new JSONObject(response);
				if (json.has("id")) {
					isPosted = true;
				} else {
					JSONObject obj = json.getJSONObject("error");
					if (obj.has("code")) {
						status = obj.getString("code");
					}
					if ("341".equals(status)) {
						isPosted = false;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isPosted;
	}

	protected void onPostExecute(Object _result) {
		super.onPostExecute(_result);

		// _mProgress is set in onPreExecute, which the framework runs before this on the UI
		// thread.
		_mProgress.dismiss();
		_mContext.finish();

	}

	protected String getStringtoPost() {
		return "Test post";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		_mProgress = new ProgressDialog(_mContext);
		_mProgress.setMessage("publishing on FB...");
		_mProgress.setIndeterminate(true);
		_mProgress.show();
	}

}
