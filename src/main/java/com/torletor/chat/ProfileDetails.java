/*
 * Shows a read-only profile of one chat friend, looked up by the username in the
 * "ChatWithUserNames" intent extra. initView gets the friend record and applies the app background
 * and typeface. It then fills the name, phone, email and location fields and loads the profile
 * picture by URL through the app-wide image loader. If no record is found, only the name view is
 * set up and a log entry is written.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.Utilities;

public class ProfileDetails extends Activity {

	CircularImageView userImgUpload;

	private String name;

	RelativeLayout signupLayout;

	TextView edittxt_UserName, edittxt_PhoneNumber, edittxt_email,
			edittxt_address;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.k3d_profiledetail_layout);
		mContext = this;
		initView();

	}

	private void initView() {
		// returnCChatFriendInfo can give null; the userInfo null check below covers that case.
		CChatFriendInfo userInfo = ContactsUtil.returnCChatFriendInfo(
				getIntent().getStringExtra("ChatWithUserNames"), mContext);
		signupLayout = (RelativeLayout) findViewById(R.id.k3d_editprofile_layout);
		new Utilities().setAppLayoutBackground(signupLayout,mContext);
		edittxt_UserName = (TextView) findViewById(R.id.edittxt_UserName);
		
		GetTypeFace.set_type_face(0,
				mContext, edittxt_UserName);
		// Disabled so the name can be shown but not edited.
		edittxt_UserName.setEnabled(false);
		if (userInfo != null) {
			// If both names are blank after trimming, the username is shown. Otherwise first and
			// last are joined with a space untrimmed, so "Ann" and "" give "Ann ".
			if (userInfo.getFirstname().trim().equals("")
					&& userInfo.getLastname().trim().equals("")) {
				name = userInfo.getUsername();

			} else {
				name = userInfo.getFirstname() + " " + userInfo.getLastname();
			}

			edittxt_UserName.setText(name);
			edittxt_PhoneNumber = (TextView) findViewById(R.id.edittxt_PhoneNumber);
			GetTypeFace.set_type_face(0, mContext,
					edittxt_PhoneNumber);
			// Only the name and phone views are disabled here; the email and address views keep
			// their state from the layout.
			edittxt_PhoneNumber.setEnabled(false);
			edittxt_PhoneNumber.setText(userInfo.getPhone_num());
			edittxt_email = (TextView) findViewById(R.id.edittxt_email);
			GetTypeFace.set_type_face(0, mContext,
					edittxt_email);
			edittxt_email.setText(userInfo.getEmail_id());
			edittxt_address = (TextView) findViewById(R.id.edittxt_address);

			GetTypeFace.set_type_face(0, mContext,
					edittxt_address);
			edittxt_address.setText(userInfo.getUser_location());

			userImgUpload = (CircularImageView) findViewById(R.id.userImgUpload);
			try {
				// Spaces in the stored image name become %20 so the path can be fetched, e.g. "my
				// pic.jpg" becomes "my%20pic.jpg". A null image name makes replaceAll throw; the
				// catch logs that instead of crashing.
				String imageURL = " http://www.cchat.example/upload/"
						+ userInfo.getUser_imageurl().replaceAll(" ", "%20");

				userImgUpload.setImageUrl(imageURL, AppController.getInstance()
						.getImageLoader());
			} catch (Exception e) {
				Utilities.printStactTrace(e, mContext);
			}
		} else {

			// With no record, the remaining fields stay as the layout defines them.
			Utilities.printLog("UserInfo is null", "UserInfo is null", mContext);
		}

	}
}
