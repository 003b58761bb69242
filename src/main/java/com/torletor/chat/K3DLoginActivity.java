/*
 * Runs the login screen. Saved credentials fill the fields when the "remember" preference exists.
 * Sign-in stores the remember flag and username, then builds a LoginAsyncTask whose reply arrives
 * in jsonCallback. An "OK" code marks the user logged in, saves the password if remember is
 * checked, stores user info and opens the home screen. Other replies show an error toast. Sign-up
 * switches to the registration screen and closes this one.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.chat.asynctasks.LoginAsyncTask;
import com.torletor.chat.data.Globals;
import com.torletor.chat.interfaces.ReplybackInterface;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.PushNotificationsUtility;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import org.json.JSONObject;

public class K3DLoginActivity extends Activity implements View.OnClickListener,
		ReplybackInterface {

	
	Button signInBtn, signUpBtn;
	TextView troubleInSignIn;
	EditText userNameEditTxt,passwordEditTxt;
	String userName, password;
	CheckBox rememberMeCbox;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k3d_login_layout);
		mContext=this;
		initViews();

	}

	public void initViews() {
		userNameEditTxt=(EditText) findViewById(R.id.userNameEditTxt);
		GetTypeFace.set_type_face(0, mContext, userNameEditTxt);
		passwordEditTxt=(EditText) findViewById(R.id.passwordEditTxt);
		GetTypeFace.set_type_face(0, mContext, passwordEditTxt);
		rememberMeCbox=(CheckBox) findViewById(R.id.rememberMeCbox);
		GetTypeFace.set_type_face(0, mContext, rememberMeCbox);
		// The key's presence alone is the flag; its stored value is never compared.
		if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext,
				"remember") != null) {
			rememberMeCbox.setChecked(true);
			userName = new SharedPrefSettingsUtil().getSharedPrefValue(
					mContext, "username");
			if (userName != null)
				userNameEditTxt.setText(userName);

			password = new SharedPrefSettingsUtil().getSharedPrefValue(
					mContext, "password");
			if (password != null)
				passwordEditTxt.setText(password);

		}

		signInBtn = (Button) findViewById(R.id.signInBtn);
		GetTypeFace.set_type_face(0, mContext, signInBtn);
		signInBtn.setOnClickListener(this);

		signUpBtn = (Button) findViewById(R.id.signUpBtn);
		GetTypeFace.set_type_face(0, mContext, signUpBtn);
		signUpBtn.setOnClickListener(this);

		troubleInSignIn = (TextView) findViewById(R.id.troubleInSignIn);
		GetTypeFace.set_type_face(0, mContext, troubleInSignIn);
		troubleInSignIn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.troubleInSignIn:
			new Utilities().showForgetPasswordDialog(mContext);
			break;

		case R.id.signInBtn:
			userName = userNameEditTxt.getText().toString();
			password = passwordEditTxt.getText().toString();

			// Unchecking drops both the flag and the saved password, but the username is still
			// saved below.
			if (rememberMeCbox.isChecked()) {
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"remember", "remember");
			} else {
				new SharedPrefSettingsUtil().removeSharedPrefValue(mContext,
						"remember");
				new SharedPrefSettingsUtil().removeSharedPrefValue(mContext,
						"password");
			}
			// Both fields must be non-empty. The username is saved before the server answers, so
			// it stays stored even if login fails.
			if (!userName.equals("") && !password.equals("")) {
				String gcmRegId = new SharedPrefSettingsUtil()
						.getSharedPrefValue(mContext, "mydeviceId");
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"username", userName);

				// Only constructed here; the server reply comes back through jsonCallback on this
				// activity.
				new LoginAsyncTask(userName, password, gcmRegId, mContext,
						this);
			} else {
				new ShowMessagesDialogsUtitly()
						.showToastMessage(
								mContext,
								getResources().getString(
										R.string.emptyUserNamePassword));
			}
			break;
		case R.id.signUpBtn:

			startActivity(new Intent(K3DLoginActivity.this,
					K3DSignupActivity.class));
			// Finished so it leaves the back stack; the signup screen's back button starts a fresh
			// login screen.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void jsonCallback(JSONObject message) {
		// A null reply is treated as a server error and shows the serverError toast.
		if (message != null) {
			// Runs before the code is checked. Removing "isSyncFirstTime" makes the next home
			// screen launch do a full friend sync.
			new PushNotificationsUtility().saveSyncTime(mContext);

			Globals.isEnteredWithLogin = true;
			new SharedPrefSettingsUtil().removeSharedPrefValue(mContext,
					"isSyncFirstTime");

			// optString gives "" for a missing code, so a reply without one falls to the invalid
			// username or password toast.
			if (message.optString("code").equals("OK")) {

				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"isLogin", "true");
				// The password is stored only after a successful login and only while the box is
				// checked.
				if (rememberMeCbox.isChecked())
					new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
							"password", password);
				new ContactsUtil().saveUserInfo(message, mContext);

				// The home screen checks only that this extra key exists.
				startActivity(new Intent(mContext,
						K3DHomeFragmentActivity.class).putExtra(
						"cameFromLogin", "cameFromLogin"));
				Globals.contactsSynchronized = false;

				finish();
			} else {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,
						getResources().getString(
								R.string.invalidUserNameOrPassword));
			}
		} else {
			new ShowMessagesDialogsUtitly().showToastMessage(mContext,
					getResources().getString(R.string.serverError));
		}

	}

	@Override
	public void stringCallback(String message) {

	}
}
