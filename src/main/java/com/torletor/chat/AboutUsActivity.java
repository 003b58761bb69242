/*
 * Shows either the help layout or the about-us layout, depending on an isHelp string extra on the
 * launching intent. It then applies typefaces to the title, description and link views, which are
 * looked up by the same ids in whichever layout was chosen.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torletor.chat.utilities.GetTypeFace;

public class AboutUsActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TextView helpTitle, helpDesc, helpLink;
		// The extra must be present: getStringExtra returns null when it is missing, and calling
		// equals on null throws NullPointerException.
		if (getIntent().getStringExtra("isHelp").equals("isHelp")) {
			setContentView(R.layout.help_layout);
		} else {
			setContentView(R.layout.aboutus);
		}
		helpTitle = (TextView) findViewById(R.id.aboutusTitle);
		GetTypeFace.set_type_face(1, mContext, helpTitle);
		helpDesc = (TextView) findViewById(R.id.aboutusDesc);
		GetTypeFace.set_type_face(0, mContext, helpDesc);
		helpLink = (TextView) findViewById(R.id.aboutusLink);
		GetTypeFace.set_type_face(0, mContext, helpLink);
	}
}
