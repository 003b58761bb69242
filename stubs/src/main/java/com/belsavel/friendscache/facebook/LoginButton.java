/*
 * Stand-in for the Facebook sign-in service's login button: a plain button that asks the
 * stand-in to sign in when tapped.
 */
package com.belsavel.friendscache.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook facebook, final String[] permissions) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebook.authorize(activity, permissions, new Facebook.DialogListener() {
					public void onComplete(android.os.Bundle values) {
						SessionEvents.onLoginSuccess();
					}

					public void onFacebookError(FacebookError error) {
						SessionEvents.onLoginError(error.getMessage());
					}

					public void onError(DialogError error) {
						SessionEvents.onLoginError(error.getMessage());
					}

					public void onCancel() {
						SessionEvents.onLoginError("Action Canceled");
					}
				});
			}
		});
	}
}
