/*
 * Shared helpers for the app's screens, each called on its own with no state kept between calls.
 * Logging goes both to Logcat and to a LogFile. The background colour follows the "theme" setting.
 * The other helpers start calls, chats, profiles, sharing and media viewing through intents, and a
 * dialog asks for an e-mail address for a forgotten password. The tests build the chat intent
 * through the static chatIntent, while startChat wraps it for an Activity.
 */
package com.torletor.chat.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torletor.chat.ChatActivity;
import com.torletor.chat.ProfileDetails;
import com.torletor.chat.R;
import com.torletor.chat.asynctasks.ForgetPasswordAsyncTask;
import com.torletor.chat.data.LogFile;

import java.io.File;

/**
 * Shared helpers of the screens: logging, the theme background, calls, and opening a chat or a
 * profile.
 */
public class Utilities {

	/**
	 * Writes the message to Logcat and appends "tag: message" through LogFile; the "" + message
	 * makes a null message print as the text "null".
	 */
	public static void printLog(String tag, String message, Context context) {
		Log.d(tag, "" + message);
		new LogFile().writeLogData(tag + ": " + message, context);
	}

	/**
	 * Goes to Logcat only, always under the tag "CChat", and writes nothing to the log file.
	 */
	public static void printStackTrace(Throwable throwable) {
		Log.e("CChat", "error", throwable);
	}

	/**
	 * Turns the whole trace into text and sends it through printLog under the tag "Exception", so
	 * it reaches both Logcat and the log file.
	 */
	public static void printStactTrace(Exception e, Context context) {
		printLog("Exception", Log.getStackTraceString(e), context);
	}

	/** Colours the view with the theme chosen in Settings ("theme1" to "theme4"). */
	public void setAppLayoutBackground(View view, Context context) {
		// Any value other than theme2 to theme4 falls back to appColor1, including an unset
		// setting. Calling equals on the literal keeps a null value from throwing.
		String theme = new SharedPrefSettingsUtil().getSharedPrefValue(context, "theme");
		int color = R.color.appColor1;
		if ("theme2".equals(theme)) {
			color = R.color.appColor2;
		} else if ("theme3".equals(theme)) {
			color = R.color.appColor3;
		} else if ("theme4".equals(theme)) {
			color = R.color.appColor4;
		}
		// getColor turns the resource id into the colour value; passing the id itself to
		// setBackgroundColor would paint an unrelated colour.
		view.setBackgroundColor(context.getResources().getColor(color));
	}

	public int getHeightOfDrawable(Context context, int drawableId) {
		// Returns the drawable's natural height in pixels, or -1 for drawables that have none.
		return context.getResources().getDrawable(drawableId).getIntrinsicHeight();
	}

	public void hideKeyboard(Activity activity) {
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void makeCall(Context context, String phoneNumber) {
		// ACTION_CALL dials at once rather than opening the dialer. The number goes after "tel:"
		// unescaped, so "5551" becomes "tel:5551", as ChatScreenTest expects.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		context.startActivity(callIntent);
	}

	public void openProfile(Context context, String userName) {
		context.startActivity(new Intent(context, ProfileDetails.class).putExtra(
				"ChatWithUserNames", userName));
	}

	/** Opens the chat with one user name, or a comma-separated list of them for a group. */
	public void startChat(Activity activity, String userNames, String groupId) {
		activity.startActivity(chatIntent(activity, userNames, groupId));
	}

	public static Intent chatIntent(Context context, String userNames, String groupId) {
		StringBuilder numbers = new StringBuilder();
		// Each comma-separated name is looked up on its own, and the numbers are joined in the
		// same order. For example, "bob,carol" gives "<bob's number>,<carol's number>". A null
		// userNames throws here.
		for (String userName : userNames.split(",")) {
			// Puts a comma only between entries, so the list gets no leading or trailing comma.
			if (numbers.length() > 0) {
				numbers.append(",");
			}
			numbers.append(ContactsUtil.returnUserPhoneNumber(userName));
		}
		// receiverName keeps the names exactly as passed in. The tests pass an empty groupId for a
		// one-to-one chat.
		return new Intent(context, ChatActivity.class).putExtra("receiverName", userNames)
				.putExtra("receiverNum", numbers.toString())
				.putExtra("groupId", groupId).putExtra("isNewChat", "isNewChat");
	}

	/** Asks for the e-mail address and sends it to the password service. */
	public void showForgetPasswordDialog(final Context context) {
		// The EditText built here is the dialog's whole view; the tests read it back through the
		// dialog to type the address.
		final EditText emailEditTxt = new EditText(context);
		emailEditTxt.setHint(R.string.forgotPasswordHint);
		new AlertDialog.Builder(context).setTitle(R.string.forgotPasswordTitle)
				.setView(emailEditTxt)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The address is passed exactly as typed, with no trimming or check. The
						// Cancel button below has no listener and only closes the dialog.
						new ForgetPasswordAsyncTask(emailEditTxt.getText().toString(), context);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void tellAFriend(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.tellAFriendMsg));
		// A chooser lets the user pick the app that sends the text, titled with the tellAFriend
		// string.
		activity.startActivity(Intent.createChooser(share,
				activity.getResources().getString(R.string.tellAFriend)));
	}

	/** Tells the media scanner of a file downloaded into the CChat folder. */
	public void galleryAddPic(Context context, String fileName) {
		// Builds the path under the external storage root in the "CChat" folder, where
		// ChatJobsTest expects received files to land.
		File file = new File(Environment.getExternalStorageDirectory() + "/CChat/" + fileName);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public void viewPicture(String filePath, String fileType, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), fileType + "/*");
		context.startActivity(intent);
	}
}
