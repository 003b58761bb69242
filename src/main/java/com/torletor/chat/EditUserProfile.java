/*
 * Lets the signed-in user edit a profile prefilled from shared preferences, choose a new photo and
 * submit the changes. onCreate calls initView, which fills the fields and wires both clickable
 * views to onClick. Tapping the photo opens an image chooser, and onActivityResult resolves the
 * chosen file into filePath and previews it. Save runs updateProfile, which checks the fields and
 * passes them with filePath to ImageUploadTask. jsonCallback then acts on the JSON reply, reusing
 * the phoneNumber and password values that updateProfile captured.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torletor.chat.asynctasks.ImageUploadTask;
import com.torletor.chat.interfaces.ReplybackInterface;
import com.torletor.chat.roundedimageview.CircularImageView;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.GetResizedImage;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.io.File;

import org.json.JSONObject;

public class EditUserProfile extends Activity implements OnClickListener,ReplybackInterface{
	
	/**
	 * Request code for the image chooser; onActivityResult only handles results that carry this
	 * code.
	 */
	private final static int PICK_IMAGE = 1;
	Context mContext;
	RelativeLayout signupLayout;
	EditText edittxt_firstName,edittxt_LastName,edittxt_UserName,edittxt_PhoneNumber,edittxt_email,edittxt_Password,edittxt_ConfirmPassword,edittxt_address;
	/**
	 * Snapshot of the form taken by updateProfile; jsonCallback later reads phoneNumber and
	 * password from here, so they hold what was submitted rather than the live field text.
	 */
	private String firstName,lastName,userName,phoneNumber,email,password,user_location,confirmPassword;
	CircularImageView userImgUpload;
	Button signupImgBtn;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k3d_editprofile_layout);
		mContext=EditUserProfile.this;
		initView();
	}

	private void initView() {
		signupLayout=(RelativeLayout)findViewById(R.id.k3d_editprofile_layout);
			new Utilities().setAppLayoutBackground(signupLayout, mContext);
		//#################First Name#################
			edittxt_firstName=(EditText)findViewById(R.id.edittxt_firstName);
			GetTypeFace.set_type_face(0, mContext, edittxt_firstName);
			// Each field gets typeface style 0 and its value from the matching shared preference
			// key.
			edittxt_firstName.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "firstname"));
		//#################Last Name#################
			edittxt_LastName=(EditText)findViewById(R.id.edittxt_LastName);
			GetTypeFace.set_type_face(0, mContext, edittxt_LastName);
			edittxt_LastName.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "lastname"));
		//#################UserName#################
			edittxt_UserName=(EditText)findViewById(R.id.edittxt_UserName);
			GetTypeFace.set_type_face(0, mContext, edittxt_UserName);
			// Username and phone number are shown but disabled, so they are always submitted
			// exactly as stored.
			edittxt_UserName.setEnabled(false);
			edittxt_UserName.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "username"));
		//#################PhoneNumber#################
			edittxt_PhoneNumber=(EditText)findViewById(R.id.edittxt_PhoneNumber);
			GetTypeFace.set_type_face(0, mContext, edittxt_PhoneNumber);
			edittxt_PhoneNumber.setEnabled(false);
			edittxt_PhoneNumber.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "myNum"));
		//#################Email#################
			edittxt_email=(EditText)findViewById(R.id.edittxt_email);
			GetTypeFace.set_type_face(0, mContext, edittxt_email);
			edittxt_email.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "email_id"));
		//#################Address#################
			edittxt_address=(EditText)findViewById(R.id.edittxt_address);
			GetTypeFace.set_type_face(0, mContext, edittxt_address);
			edittxt_address.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "user_location"));
		//#################Password#################
			edittxt_Password=(EditText)findViewById(R.id.edittxt_Password);
			GetTypeFace.set_type_face(0, mContext, edittxt_Password);
			edittxt_Password.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "password"));
		//#################Confirm Password#################
			edittxt_ConfirmPassword=(EditText)findViewById(R.id.edittxt_ConfirmPassword);
			GetTypeFace.set_type_face(0, mContext, edittxt_ConfirmPassword);
			// Confirm password is prefilled from the same "password" key, so the two fields match
			// until the user edits one of them.
			edittxt_ConfirmPassword.setText(new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "password"));
		//#################UserImage#################
			userImgUpload=(CircularImageView)findViewById(R.id.userImgUpload);
		    	// The stored image name is appended to the server's upload path, with spaces
		    	// encoded; for example "my pic.jpg" becomes "my%20pic.jpg".
		    	String imageURL=" http://www.chat-server.example/upload/"+
		    			new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "user_imageurl").replaceAll(" ", "%20");
				userImgUpload.setImageUrl(imageURL, AppController.getInstance().getImageLoader());
			userImgUpload.setOnClickListener(this);
			signupImgBtn=(Button)findViewById(R.id.signupImgBtn);
			signupImgBtn.setText(getResources().getString(R.string.save));
				GetTypeFace.set_type_face(0, mContext, signupImgBtn);
			signupImgBtn.setOnClickListener(this);
		
	}

	/**
	 * Reads every field, then either shows a toast or hands all values to ImageUploadTask, with
	 * this activity as the ReplybackInterface argument.
	 */
	public void updateProfile() {
		firstName=edittxt_firstName.getText().toString();
		lastName=edittxt_LastName.getText().toString();
		userName=edittxt_UserName.getText().toString();
		phoneNumber=edittxt_PhoneNumber.getText().toString();
		email=edittxt_email.getText().toString();
		password=edittxt_Password.getText().toString();
		confirmPassword=edittxt_ConfirmPassword.getText().toString();
		user_location=edittxt_address.getText().toString();
		
		String regId = new SharedPrefSettingsUtil().getSharedPrefValue(
				mContext, "mydeviceId");
		
		// Only username, phone, email, password and confirm password are required; first name,
		// last name and address may be empty.
		if (userName.equals("") || phoneNumber.equals("") || 
				email.equals("") || password.equals("") || confirmPassword.equals("")){
			new ShowMessagesDialogsUtitly().showToastMessage(mContext,"Please enter all required fields.");
		}else
			if (!password.equals(confirmPassword)) {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,
						"Password and confirm password fields should be same.");
			} else {

				// filePath is null unless an image was picked successfully, so a profile can be
				// submitted without a new photo.
				new ImageUploadTask(mContext, regId,
						filePath, firstName, lastName, userName, phoneNumber,
						email, password, user_location, EditUserProfile.this);

			}
		
	}
	

	@Override
	public void onClick(View v) {
			switch(v.getId()){
			case R.id.userImgUpload:
				try {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), PICK_IMAGE);
	
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					Utilities.printStactTrace(e, mContext);
				}
				break;
			case R.id.signupImgBtn:
				updateProfile();
				break;
			}
		
	}
	
	@Override
	public void jsonCallback(JSONObject message) {
		if (message != null) {
			if (message.optString("code").equals("OK")) {
				new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,"myNum", phoneNumber);
				// The new password is saved only when a "remember" preference exists.
				if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext, "remember") != null)
					new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,"password", password);
				new ContactsUtil().saveUserInfo(message,mContext);
				// The activity closes only on success; on failure it stays open so the user can
				// retry.
				finish();

			} else {
				new ShowMessagesDialogsUtitly().showToastMessage(mContext,	"Sorry! newtwork error occured.");
				}
		} else {
			new ShowMessagesDialogsUtitly().showToastMessage(mContext,	"Sorry! newtwork error occured.");
			}
	
	}

	@Override
	public void stringCallback(String message) {
		
	}
	
	/**
	 * Looks up the file-system path of a content URI through the media DATA column; it returns
	 * null when the query yields no cursor, and the caller then falls back to the URI's own path.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				// Cleared first so that a failed pick leaves no earlier image path behind.
				filePath = null;
				try {
					String filemanagerstring = selectedImageUri.getPath();
					String selectedImagePath = getPath(selectedImageUri);
					// The media store path takes priority over the raw URI path, and the raw path
					// is used only when the query gives null.
					if (selectedImagePath != null) {
						filePath = selectedImagePath;
					} else if (filemanagerstring != null) {
						filePath = filemanagerstring;
					} else {
						Toast.makeText(getApplicationContext(), "Unknown path",
								Toast.LENGTH_LONG).show();
						Utilities.printLog("Bitmap", "Unknown path", mContext);
					}

					if (filePath != null) {
						decodeFile(filePath);
					} else {
						bitmap = null;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Internal error",
							Toast.LENGTH_LONG).show();
					Utilities.printStactTrace(e, mContext);
				}
			}
			break;
		}
	}
	
	public void decodeFile(String filePath) {

		// Decodes the file sampled down to profileImgSize in both width and height and shows it in
		// the circular view.
		bitmap = new GetResizedImage().decodeSampledBitmapFromFile(new File(
				filePath), (int) getResources().getDimension(
				R.dimen.profileImgSize), (int) getResources().getDimension(
				R.dimen.profileImgSize));
		userImgUpload.setImageBitmap(bitmap);

	}
	private Bitmap bitmap;
	/**
	 * Set by onActivityResult and read by updateProfile.
	 */
	String filePath = null;
}
