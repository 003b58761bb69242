/*
 * Shows an incoming chat message in a small popup with no title bar, sized to its content, with
 * the sender's display name and the message text with smileys. OK opens the home screen if any
 * value is stored under "isLogin" in shared preferences, and the login screen otherwise. Cancel
 * just closes the popup. A runnable posted in onCreate closes it after five seconds, and the back
 * key is ignored, so these three paths are the ways it is dismissed.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Smileys;

public class MessagePopupActivity extends Activity {
	Context context;
	TextView receiveMsgTxt;
	TextView senderTxt;
	Button btnOk;
	Button btnCancel;
	Typeface myTypeface;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagepopup_layout);
		handler = new Handler();
		// Copies the current window attributes and then overrides only width and height with
		// WRAP_CONTENT. The popup shrinks to its layout, and every other window attribute keeps
		// its value.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    getWindow().setAttributes(lp);

		context = this;
		receiveMsgTxt = (TextView) findViewById(R.id.receiveMsgTxt);
		receiveMsgTxt.setTypeface(myTypeface);

		senderTxt = (TextView) findViewById(R.id.senderName);
		senderTxt.setTypeface(myTypeface);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setTypeface(myTypeface);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setTypeface(myTypeface);

		// Both extras are optional; when one is missing, that view keeps the text from the layout.
		// The sender extra is turned into a display name by ContactsUtil before it is shown.
		if (getIntent().hasExtra("sender")) {
			senderTxt.setText(ContactsUtil
					.returnUserName(getIntent().getStringExtra("sender")));
		}

		if (getIntent().hasExtra("message")) {
			
			receiveMsgTxt.setText(Smileys.getSmiledText(this, getIntent()
					.getStringExtra("message")));
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the presence of "isLogin" is checked; its stored contents are never read.
				if (new SharedPrefSettingsUtil().getSharedPrefValue(context,
						"isLogin") != null) {
					Intent notificationIntent = new Intent(context,
							K3DHomeFragmentActivity.class);
					startActivity(notificationIntent);
				} else {
					Intent notificationIntent = new Intent(context,
							K3DLoginActivity.class);
					startActivity(notificationIntent);
				}

				// Finishing after startActivity keeps the popup from staying in the back stack
				// under the screen it opened.
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Posts hideMessageActivity on the handler created above, so after 5000 ms the popup
		// finishes on its own.
		handler.postDelayed(hideMessageActivity, 5000);

	}
	
	@Override
	public void onBackPressed() {
		// So there is nothing will be done on pressing back key
	    return;
	}

	/**
	 * A field initializer, so it already exists when onCreate posts it.
	 */
	Runnable hideMessageActivity = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};
}
