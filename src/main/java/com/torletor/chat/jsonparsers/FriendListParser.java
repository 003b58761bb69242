package com.torletor.chat.jsonparsers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.httputils.VolleyHttpUtils;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.interfaces.HttpResponseCallback;
import com.torletor.chat.utilities.ContactsUtil;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.ShowMessagesDialogsUtitly;
import com.torletor.chat.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server friend lists into Globals.cchatFriendsList and Globals.myFriendsPhoneNumbers, and
 * saves the list to shared preferences.
 */
public class FriendListParser {
	JSONObject friendlist;
	// Family numbers of the list before this sync; set by the sync's first answer.
	List<String> familyFriendsPhoneNumbers;

	public void populateFriendsListJSON(JSONObject json, Context context) {
		Utilities.printLog("FriendListParser.java Sync Response: ",
				"" + json, context);

		if (json == null) {
			return;
		}
		JSONArray friendslistJSON;
		// Any code other than "OK" leaves the current list untouched.
		if (json.optString("code").equals("OK")) {
			friendslistJSON = json.optJSONArray("friendslist");
			JSONObject friendObj = null;
			// A missing or empty array also keeps the current list; only a non-empty response
			// changes it.
			if (friendslistJSON != null && friendslistJSON.length() > 0) {

				try {
					// Family numbers are collected before clearing, because parsed friends always
					// start as non-family. This keeps family marks across a sync. Only the sync's
					// first answer clears: each batch of contacts gets its own answer.
					if (familyFriendsPhoneNumbers == null) {
						familyFriendsPhoneNumbers = getFamilyPhoneNumbers();
						Globals.cchatFriendsList.clear();
						Globals.myFriendsPhoneNumbers.clear();
					}
					for (int i = 0; i < friendslistJSON.length(); i++) {
						friendObj = friendslistJSON.getJSONObject(i);
						parseFriendJSONObject(friendObj, context,
								familyFriendsPhoneNumbers);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even after a JSON error, so friends parsed before the failure are still
					// sorted and saved.
					sortingFriendList(context);
				}

			}
		} else {
			ShowMessagesDialogsUtitly
					.println("No friends found using CChat.");
		}

	}

	public void sortingFriendList(Context context) {
		// An empty list is neither sorted nor written, so the stored data is kept.
		if (Globals.cchatFriendsList.size() > 0) {
			// Sort the list based on my chat friends name
			Collections.sort(Globals.cchatFriendsList,
					new Comparator<CChatFriendInfo>() {

						@Override
						public int compare(CChatFriendInfo one,
								CChatFriendInfo other) {
							// Sorts case-insensitively on "first last"; e.g. "ann Lee" sorts
							// before "Bob Ray".
							return (one.getFirstname() + " " + one.getLastname())
									.compareToIgnoreCase(other.getFirstname()
											+ " " + other.getLastname());
						}
					});

			// Saving friendlist to Shared prefs
			new SharedPrefSettingsUtil().writeFriendListData(Globals.cchatFriendsList, context);
		}
	}

	void parseFriendJSONObject(JSONObject friendObj, Context context,
			List<String> familyFriendsPhoneNumbers) {
		CChatFriendInfo cchatFriend = jsonToFriendInfo(friendObj, context);
		addUpdateFriendInfo(cchatFriend, context, familyFriendsPhoneNumbers);
	}

	// Updates friendlist data using myFriendsPhoneNumbers list
	public void addUpdateFriendInfo(CChatFriendInfo cchatFriend,
			Context mContext, List<String> familyFriendsPhoneNumbers) {
		if (cchatFriend == null) {
			return;
		}

		// Marks the friend as family if the number is in the family list
		if (familyFriendsPhoneNumbers.contains(cchatFriend.getPhone_num())) {
			cchatFriend.setFamily(true);
		}

		// Checks whether we already added to chat friend. myFriendsPhoneNumbers
		// list maintains only chat friends' phone numbers
		if (Globals.myFriendsPhoneNumbers.contains(cchatFriend.getPhone_num())) {
			// Remove the Chat friends which we already contains
			for (int i = 0; i < Globals.cchatFriendsList.size(); i++) {
				// Only the first entry with the same phone number is replaced. The new object goes
				// to the end until the next sort.
				if (Globals.cchatFriendsList.get(i).getPhone_num()
						.equals(cchatFriend.getPhone_num())) {
					Globals.cchatFriendsList.remove(i);
					break;
				}
			}

			// To update list with newly updated instances, first removing and
			// then adding again.
			Globals.cchatFriendsList.add(cchatFriend);
		} else {
			Globals.cchatFriendsList.add(cchatFriend);
			Globals.myFriendsPhoneNumbers.add(cchatFriend.getPhone_num());
		}

	}

	// Converts JSONObject into CChatFriendInfo
	public CChatFriendInfo jsonToFriendInfo(JSONObject friendObj, Context context) {
		CChatFriendInfo cchatFriend = new CChatFriendInfo();
		cchatFriend.setUser_id(friendObj.optInt("user_id"));

		// If friend has no first and last names, the firstname will be
		// set to friend's username.
		String friendName = friendObj.optString("firstname") + " "
				+ friendObj.optString("lastname");

		// When both names are empty the joined string is " ", which trims to "".
		if (friendName.trim().equals("")) {
			cchatFriend.setFirstname(friendObj.optString("username"));
			cchatFriend.setLastname("");
		} else {
			cchatFriend.setFirstname(friendObj.optString("firstname"));
			cchatFriend.setLastname(friendObj.optString("lastname"));
		}

		cchatFriend.setEmail_id(friendObj.optString("email_id"));
		cchatFriend.setPhone_num(friendObj.optString("phone_num"));
		cchatFriend.setFamily(false);
		cchatFriend.setDevice_id(friendObj.optString("device_id"));
		cchatFriend.setUsername(friendObj.optString("username"));
		cchatFriend.setUser_imageurl(friendObj.optString("user_imageurl"));

		String location = friendObj.optString("user_location");
		// Android's optString turns a JSON null into the text "null", so this catches a null
		// location.
		if (location.equals("null")) {
			location = context.getResources().getString(
					R.string.locationNotProvided);
		}

		cchatFriend.setUser_location(location);

		return cchatFriend;
	}

	/*
	 * Adds a single user to the saved friend list
	 */
	public void addNewUser(JSONObject friendObj, Context context) {
		
		// Reloads the saved list first, so a single add merges into the persisted list rather than
		// whatever is in memory.
		Globals.cchatFriendsList = new SharedPrefSettingsUtil()
				.readFriendListData(context);

		parseFriendJSONObject(friendObj, context, getFamilyPhoneNumbers());
		sortingFriendList(context);
	}
	
	public void updateUser(JSONObject friendObj, Context context) {
		
		// Same merge as addNewUser: an existing phone number is replaced, not duplicated.
		Globals.cchatFriendsList = new SharedPrefSettingsUtil()
				.readFriendListData(context);

		parseFriendJSONObject(friendObj, context, getFamilyPhoneNumbers());
		sortingFriendList(context);
	}

	/*
	 * Returns family friend phone numbers
	 */
	public List<String> getFamilyPhoneNumbers() {
		List<String> familyFriendsPhoneNumbers = new ArrayList<String>();

		for (int i = 0; i < Globals.cchatFriendsList.size(); i++) {
			if (Globals.cchatFriendsList.get(i).isFamily()) {
				familyFriendsPhoneNumbers.add(Globals.cchatFriendsList.get(i)
						.getPhone_num());
			}
		}
		return familyFriendsPhoneNumbers;
	}

	/**
	 * Syncing contacts list with server
	 */
	public void syncFriendsFromServer(final Context context,
			final boolean showProgressDialog, final boolean isFirstSync,final String friendPhoneNum,
			final String processingMsg, final String successMessage) {

		// Sent as user_phone_num with every batch.
		final String myNum = new SharedPrefSettingsUtil().getSharedPrefValue(context, "myNum");

		Utilities.printLog("My phonenumber: ", "" + myNum, context);

		AsyncTask<Void, Void, Void> myAsyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Cleared in onPostExecute, which runs once requests are queued, before server
				// responses arrive.
				Globals.isSyncRunning = true;
				if (showProgressDialog) {
					ShowMessagesDialogsUtitly.showDialog(context,
							processingMsg);
				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				// An empty friendPhoneNum syncs every batch of device contacts; otherwise only
				// that one number is synced.
				if (friendPhoneNum.equals("")) {
					List<String> mySubStrings = new ContactsUtil()
					.getContactsList(context);

					for (String queryString : mySubStrings) {
						Utilities.printLog(
								"FriendsListParser syncFiends queryString", ""
										+ queryString, context);
						syncFriendAPICall(queryString, myNum, isFirstSync,
								context);
					}
				}else {
					syncFriendAPICall(friendPhoneNum, myNum, isFirstSync,
							context);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Globals.isSyncRunning = false;
				if (showProgressDialog) {
					ShowMessagesDialogsUtitly.hideDialog();
					// Shown when the background loop ends, regardless of what the server later
					// returns.
					new ShowMessagesDialogsUtitly().showMessageDialog(successMessage,
							context);
				}

				super.onPostExecute(result);
			}

		};
		myAsyncTask.execute();
	}

	public void syncFriendAPICall(String queryString, final String myNum,
			final boolean isFirstSync, final Context context) {
		ShowMessagesDialogsUtitly.println("Sync Friends Query string"
				+ " : " + queryString);
		Utilities.printLog("Sync Query string of numbers", queryString, context);
		final Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("phoneNumbers", queryString);
		requestParams.put("user_phone_num", myNum);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VolleyHttpUtils.httpPostAPICall("https://www.cchat.example/find_friends.php",
						requestParams, new HttpResponseCallback() {

							@Override
							public void onCompleteHttpResponse(
									JSONObject friendlist, String whichUrl) {
								// Null and non-OK responses are dropped here without any update.
								if (friendlist != null) {
									if (friendlist.optString("code").equals(
											"OK")) {
										populateFriendsListJSON(friendlist,
												context);
									}
								}
							}
						}, context);

			}
		});

	}
}
