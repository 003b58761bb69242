package com.torletor.chat.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's phone numbers, the signed-in user's details, and look-ups of friends by user name
 * in Globals.cchatFriendsList.
 */
public class ContactsUtil {

	/** How many phone numbers go to the server in one request. */
	private static final int BATCH_SIZE = 50;

	/** The device's phone numbers, comma-joined in batches. */
	public List<String> getContactsList(Context context) {
		List<String> batches = new ArrayList<String>();
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = returnPhoneNumber(cursor.getString(0));
				if (!number.equals("") && !numbers.contains(number)) {
					numbers.add(number);
				}
			}
			cursor.close();
		}
		for (int i = 0; i < numbers.size(); i += BATCH_SIZE) {
			StringBuilder batch = new StringBuilder();
			for (String number : numbers.subList(i, Math.min(i + BATCH_SIZE, numbers.size()))) {
				if (batch.length() > 0) {
					batch.append(",");
				}
				batch.append(number);
			}
			batches.add(batch.toString());
		}
		return batches;
	}

	/** Keeps the digits and a leading plus of a phone number. */
	public String returnPhoneNumber(String phoneNumber) {
		return phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9+]", "");
	}

	/** Keeps the signed-in user's details that the screens read. */
	public void saveUserInfo(JSONObject userInfo, Context context) {
		SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
		prefs.saveSharedPrefValue(context, "username", userInfo.optString("username"));
		prefs.saveSharedPrefValue(context, "firstname", userInfo.optString("firstname"));
		prefs.saveSharedPrefValue(context, "lastname", userInfo.optString("lastname"));
		prefs.saveSharedPrefValue(context, "email_id", userInfo.optString("email_id"));
		prefs.saveSharedPrefValue(context, "user_imageurl", userInfo.optString("user_imageurl"));
		prefs.saveSharedPrefValue(context, "user_location", userInfo.optString("user_location"));
		prefs.saveSharedPrefValue(context, "myNum", userInfo.optString("phone_num"));
	}

	private static CChatFriendInfo findFriend(String userName) {
		for (CChatFriendInfo friend : Globals.cchatFriendsList) {
			if (friend.getUsername().equals(userName)) {
				return friend;
			}
		}
		return null;
	}

	/** The friend's name, or the user name itself for someone not in the friend list. */
	public static String returnUserName(String userName) {
		CChatFriendInfo friend = findFriend(userName);
		if (friend == null) {
			return userName;
		}
		String name = (friend.getFirstname() + " " + friend.getLastname()).trim();
		return name.equals("") ? userName : name;
	}

	/** The friend's phone number, or the user name itself for someone not in the friend list. */
	public static String returnUserPhoneNumber(String userName) {
		CChatFriendInfo friend = findFriend(userName);
		return friend == null ? userName : friend.getPhone_num();
	}

	public static String returnNumberToNamesCommaSeparated(String userNames) {
		StringBuilder names = new StringBuilder();
		for (String userName : userNames.split(",")) {
			if (names.length() > 0) {
				names.append(",");
			}
			names.append(returnUserName(userName));
		}
		return names.toString();
	}

	/** Never null: someone not in the friend list gets an info with only the user name. */
	public static CChatFriendInfo returnCChatFriendInfo(String userName, Context context) {
		CChatFriendInfo friend = findFriend(userName);
		if (friend == null) {
			friend = new CChatFriendInfo();
			friend.setUsername(userName);
		}
		return friend;
	}

	public static String returnUserImage(String userName) {
		CChatFriendInfo friend = findFriend(userName);
		return friend == null ? "" : friend.getUser_imageurl();
	}
}
