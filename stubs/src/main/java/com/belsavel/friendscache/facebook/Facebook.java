/*
 * Stand-in for the Facebook sign-in service, which can't be had here: it signs nobody in.
 * authorize() reports an error to its listener and request() answers an error.
 */
package com.belsavel.friendscache.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	static final String NOT_SIGNED_IN = "{\"error\":{\"code\":\"190\",\"message\":\"Facebook sign-in is not available\"}}";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available"));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) {
		return NOT_SIGNED_IN;
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		return NOT_SIGNED_IN;
	}
}
