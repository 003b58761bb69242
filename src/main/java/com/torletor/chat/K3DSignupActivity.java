/*
 * Runs the registration screen. It reads username, phone, email and password, normalises the phone
 * with ContactsUtil and requires all four to be non-empty. It then posts them, with the stored
 * device id, through VolleyHttpUtils. The reply reaches onCompleteHttpResponse. An "OK" code
 * stores the credentials and several preference flags, saves user info, starts a friend sync and
 * opens the home screen. Any other reply shows a toast. Back returns to the login screen.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class K3DSignupActivity extends Activity implements View.OnClickListener, HttpResponseCallback {
	EditText edittxt_Password;
	EditText edittxt_UserName, edittxt_PhoneNumber,edittxt_email;
	RelativeLayout signupLayout;
	Context mContext;
	
	private String userName;
	private String email;
	private String phoneNumber;
	private String password;

	Button signupImgBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);

		mContext = this;
		initView();
	}

	private void initView() {
		signupLayout=(RelativeLayout) findViewById(R.id.signupLayout);
		new Utilities().setAppLayoutBackground(signupLayout, mContext);
		edittxt_UserName = (EditText) findViewById(R.id.edittxt_UserName);
		GetTypeFace.set_type_face(0, mContext,
				edittxt_UserName);

		edittxt_PhoneNumber = (EditText) findViewById(R.id.edittxt_PhoneNumber);
		GetTypeFace.set_type_face(0, mContext,
				edittxt_PhoneNumber);
		
		
		edittxt_email = (EditText) findViewById(R.id.edittxt_email);
		GetTypeFace.set_type_face(0, mContext,
				edittxt_email);

		edittxt_Password = (EditText) findViewById(R.id.edittxt_Password);
		GetTypeFace.set_type_face(0, mContext,
				edittxt_Password);

		signupImgBtn = (Button) findViewById(R.id.signupImgBtn);
		signupImgBtn.setOnClickListener(this);

		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signupImgBtn:
			userName = edittxt_UserName.getText().toString();
			phoneNumber = edittxt_PhoneNumber.getText().toString();
			// The phone number is normalised before the empty check, so the check applies to the
			// normalised value.
			phoneNumber=new ContactsUtil().returnPhoneNumber(phoneNumber);
			email = edittxt_email.getText().toString();
			password = edittxt_Password.getText().toString();

			// Whatever preferences return for "mydeviceId" is put into the request as-is.
			String regId = new SharedPrefSettingsUtil().getSharedPrefValue(
					mContext, "mydeviceId");

			// All four fields are required; the name fields and location are sent as empty
			// strings.
			if (!userName.equals("") && !phoneNumber.equals("")
					&& !email.equals("") && !password.equals("")) {
				Map<String, String> nameValuePairs = new HashMap<String, String>();

				nameValuePairs.put("firstname", "");
				nameValuePairs.put("lastname", "");
				nameValuePairs.put("username", userName);
				// Dashes are stripped only in the sent value. For example, "555-0100" is sent as
				// "5550100", while the phoneNumber field, later stored as "myNum", keeps
				// "555-0100".
				nameValuePairs.put("phone_num", phoneNumber.replaceAll("-", ""));
				nameValuePairs.put("email_id", email);
				nameValuePairs.put("device_id", regId);
				nameValuePairs.put("password", password);
				nameValuePairs.put("user_location", "");

				// The progress dialog stays up until onCompleteHttpResponse hides it.
				ShowMessagesDialogsUtitly.showDialog(mContext, mContext
						.getResources().getString(R.string.str_regInProcess));

				// The activity is passed twice: once as the context and once as the
				// HttpResponseCallback.
				VolleyHttpUtils.httpPostAPICall(
						"https://www.app-backend.example/userregistration.php",
						nameValuePairs, this, this);

			} else {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,
						"Please enter all required fields.");
			}
			break;

		}
	}

	/**
	 * Back opens a new login screen and closes this one, instead of simply finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mContext, K3DLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCompleteHttpResponse(JSONObject myResponse, String whichUrl) {

		// The dialog is hidden first, whatever the outcome.
		ShowMessagesDialogsUtitly.hideDialog();
		if (myResponse != null) {
			// optString gives "" for a missing code, which counts as failure.
			if (myResponse.optString("code").equals("OK")) {
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"myNum", phoneNumber);
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"password", password);

				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"remember", "remember");
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"isLogin", "true");

				// After registration, location sharing starts enabled and remember and logged-in
				// are set, so the splash screen goes straight to home next time.
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
						"locationShareCheckBox", "locationShareCheckBox");

				new ContactsUtil().saveUserInfo(myResponse, mContext);
				// Called with true as the third argument, unlike the home screen's calls, which
				// pass false.
				new FriendListParser().syncFriendsFromServer(mContext, false,
						true, "", "", "");
				// No "cameFromLogin" extra is added here.
				startActivity(new Intent(this, K3DHomeFragmentActivity.class));
				finish();
			} else {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,
						"Sorry! User is already registered.");
			}
		} else {
			// A null reply shows the same already-registered message as a non-OK code.
			new ShowMessagesDialogsUtitly().showToastMessage(mContext,
					"Sorry! User is already registered.");
		}
	}
}
