/*
 * Builds the settings screen and sends every tappable row through one onClick switch keyed on view
 * id. Preferences go through SharedPrefSettingsUtil: the chosen theme, and a location-sharing flag
 * where any stored value means on. Sign-out clears the whole store. Other rows open other screens,
 * start a friend sync with the server, share the app, or mark family members in the shared
 * Globals.cchatFriendsList. The handlers use the activity field, which is set in onCreateView and
 * set again in onActivityCreated.
 */
package com.torletor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.chat.asynctasks.LogoutAsyncTask;
import com.torletor.chat.data.Globals;
import com.torletor.chat.interfaces.SelectedFriendsCallbackInterface;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.SelectFriendsForGroupChatDialog;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	Activity activity;
	TextView helpTv;
	TextView tellAFriendTv;
	TextView accountProfileTv;
	TextView facebookTv;
	TextView familyTv;
	TextView locationShareTxt;
	TextView syncFriendsTv;
	TextView aboutUsTv;
	TextView searcFriendTv;
	TextView signOutTv;
	CheckBox locationShareCheckBox;
	RelativeLayout locationRL;
	View theme1, theme2, theme3, theme4;
	View settingsLayout;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		// With no container the fragment has no view: it returns null before any field is set or
		// any listener is attached.
		if (container == null) {

			return null;
		} else {

			activity = getActivity();

			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			v = inflater.inflate(
					R.layout.k3dsettings_layout, container, false);

			locationShareCheckBox = (CheckBox) v
					.findViewById(R.id.locationShareCheckBox);
			// The checkbox starts checked whenever any value is stored under
			// "locationShareCheckBox", whatever it is.
			if (new SharedPrefSettingsUtil().getSharedPrefValue(activity,
					"locationShareCheckBox") != null) {
				locationShareCheckBox.setChecked(true);
			}
			locationRL = (RelativeLayout) v.findViewById(R.id.locationRL);

			locationRL.setOnClickListener(this);
			
			settingsLayout = v.findViewById(R.id.settingsLayout);
			new Utilities().setAppLayoutBackground(settingsLayout, getActivity());
				
			helpTv = (TextView) v.findViewById(R.id.helpTv);
			initClickListener(helpTv);

			tellAFriendTv = (TextView) v.findViewById(R.id.tellAFriendTv);
			initClickListener(tellAFriendTv);

			familyTv = (TextView) v.findViewById(R.id.familyTv);
			initClickListener(familyTv);

			locationShareTxt = (TextView) v
					.findViewById(R.id.locationShareTxt);
			// This label gets the typeface but no listener; taps on it are handled by the
			// locationRL row it sits in.
			GetTypeFace.set_type_face(0,
					activity, locationShareTxt);
			
			syncFriendsTv = (TextView) v.findViewById(R.id.syncFriendsTv);
			initClickListener(syncFriendsTv);

			aboutUsTv = (TextView) v.findViewById(R.id.aboutUsTv);
			initClickListener(aboutUsTv);

			accountProfileTv = (TextView) v
					.findViewById(R.id.accountProfileTv);
			initClickListener(accountProfileTv);
			
			signOutTv = (TextView) v
					.findViewById(R.id.signOutTv);
			initClickListener(signOutTv);

			facebookTv = (TextView) v.findViewById(R.id.facebookTv);
			initClickListener(facebookTv);
			
			searcFriendTv = (TextView) v.findViewById(R.id.searcFriendTv);
			initClickListener(searcFriendTv);

			theme1 = v.findViewById(R.id.theme1);
			theme1.setOnClickListener(this);
			
			theme2 = v.findViewById(R.id.theme2);
			theme2.setOnClickListener(this);
			
			theme3 = v.findViewById(R.id.theme3);
			theme3.setOnClickListener(this);
			
			theme4 = v.findViewById(R.id.theme4);
			theme4.setOnClickListener(this);
						
		}

		return v;
	}
	
	/**
	 * Gives each text row typeface 0 and this fragment as its click listener. It reads activity,
	 * so it only works after activity has been assigned in onCreateView.
	 */
	public void initClickListener(TextView textView){
		GetTypeFace.set_type_face(0, activity, textView);
		textView.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Sets the same host activity that onCreateView already stored.
		activity = this.getActivity();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme1:
			// Each theme case stores its name ("theme1" to "theme4") and colors the background
			// right away, so the change shows without rebuilding the view.
			new SharedPrefSettingsUtil().saveSharedPrefValue(activity, "theme", "theme1");
			settingsLayout.setBackgroundColor(activity.getResources().getColor(R.color.appColor1));
			break;
			
		case R.id.theme2:
			new SharedPrefSettingsUtil().saveSharedPrefValue(activity, "theme", "theme2");
			settingsLayout.setBackgroundColor(activity.getResources().getColor(R.color.appColor2));
			break;
		
		case R.id.theme3:
			new SharedPrefSettingsUtil().saveSharedPrefValue(activity, "theme", "theme3");
			settingsLayout.setBackgroundColor(activity.getResources().getColor(R.color.appColor3));
			break;
			
		case R.id.theme4:
			new SharedPrefSettingsUtil().saveSharedPrefValue(activity, "theme", "theme4");
			settingsLayout.setBackgroundColor(activity.getResources().getColor(R.color.appColor4));
			break;	
		
		case R.id.accountProfileTv:
			activity.startActivity(new Intent(activity,EditUserProfile.class));
			break;

		case R.id.syncFriendsTv:
			// The stored "phoneNumbers" entry is removed before the sync is started. The call
			// passes two flags, an empty string, and the progress and success texts from
			// resources.
			new SharedPrefSettingsUtil().removeSharedPrefValue(activity,
					"phoneNumbers");

			new FriendListParser().syncFriendsFromServer(activity, true, false,"", getResources().getString(R.string.syncWithFriend),getResources().getString(R.string.syncSuccessful));

			break;

		case R.id.familyTv:

			addFriendsToFamilyGroup(activity);
			break;
			
		case R.id.searcFriendTv:
			
			startActivity(new Intent(activity, SearchFriendActivity.class));
			break;

		case R.id.tellAFriendTv:
			new Utilities().tellAFriend(activity);
			break;

		case R.id.facebookTv:
			startActivity(new Intent(getActivity(),
					FacebookMainActivity.class));
			break;

		case R.id.locationRL:

			// A toggle based on whether the key exists: removing it turns sharing off, and storing
			// any value (here the key name) turns it on. The checkbox is updated to match each
			// time.
			if (new SharedPrefSettingsUtil().getSharedPrefValue(activity,
					"locationShareCheckBox") != null) {
				new SharedPrefSettingsUtil().removeSharedPrefValue(activity,
						"locationShareCheckBox");

				locationShareCheckBox.setChecked(false);
			} else {
				
					new SharedPrefSettingsUtil().saveSharedPrefValue(activity,
							"locationShareCheckBox", "locationShareCheckBox");
					locationShareCheckBox.setChecked(true);
				}
			
			break;

		case R.id.helpTv:

			// Help and About open the same activity; the "isHelp" extra tells them apart, with
			// "isHelp" for help and "AboutUs" for about.
			startActivity(new Intent(getActivity(), AboutUsActivity.class)
					.putExtra("isHelp", "isHelp"));
			break;

		case R.id.aboutUsTv:

			startActivity(new Intent(getActivity(), AboutUsActivity.class)
					.putExtra("isHelp", "AboutUs"));
			
			break;
			case R.id.signOutTv:

				// The username is read before clearSharedPref wipes the store and is then saved
				// again as "myPreviousUserName", so it is still there after sign-out. Reading it
				// after the clear would not find it.
				String username = new SharedPrefSettingsUtil().getSharedPrefValue(activity, "username");
				
				new SharedPrefSettingsUtil().clearSharedPref(activity);
				new SharedPrefSettingsUtil().removeSharedPrefValue(
						activity, "isLogin");
				Globals.cchatMessageList.clear();
				new SharedPrefSettingsUtil().saveSharedPrefValue(activity, "myPreviousUserName", username);
				
				new LogoutAsyncTask(username, activity);
				// Opens the splash screen with CLEAR_TOP and NEW_TASK, then finishes the host
				// activity so back cannot return to the signed-in screens.
				Intent logoutIntent = new Intent(Intent.ACTION_MAIN);
				logoutIntent.setClass(activity, K3DSplash.class);
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(logoutIntent);
				activity.finish();			
			break;	

		default:
			break;
		}
	}

	/**
	 * Method for Adding friends to the Family Group 
	 * @param mContext
	 */
	private void addFriendsToFamilyGroup(final Context mContext) {

		new SelectFriendsForGroupChatDialog().showFriendsDialog(mContext, true, new SelectedFriendsCallbackInterface() {

					@Override
					public void selectedFriendsList(List<Integer> selectedFriendsPosition) {
						// A non-empty selection sets the family flag on each chosen position and
						// leaves other friends as they are; an empty selection clears the flag on
						// every friend. The positions index Globals.cchatFriendsList directly, so
						// they must match its current order. The list is re-sorted afterwards.
						if (selectedFriendsPosition.size() > 0) {
							for (int friendPosition : selectedFriendsPosition) {
								Globals.cchatFriendsList.get(friendPosition).setFamily(true);
							}
						} else {
							for (int i = 0; i < Globals.cchatFriendsList.size(); i++) {
								Globals.cchatFriendsList.get(i).setFamily(false);
							}
						}
						new FriendListParser().sortingFriendList(mContext);
					}
				});
	}


}
