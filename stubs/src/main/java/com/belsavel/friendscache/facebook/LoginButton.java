/*
 * Stand-in for the Facebook sign-in service's login button: a plain button; a tap tells the
 * auth listeners that sign-in is not available.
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

	public void init(Activity activity, Facebook facebook, String[] permissions) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionEvents.onLoginError("Facebook sign-in is not available");
			}
		});
	}
}
