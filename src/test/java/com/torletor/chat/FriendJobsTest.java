/*
 * Drives friend sync from Home's settings tab and friend search on SearchFriendActivity while
 * BackendStub answers the network calls. Each test then checks the friend list that
 * SharedPrefSettingsUtil reads back and the dialog shown. setUp starts BackendStub, saves a
 * username and a phone number for this run, and calls TestData.saveFriends with no friends. The
 * search helper builds a fresh search screen, types the text and taps search. Tests wait with
 * BackendStub.idleUntil for the answer to change the screen or the saved list.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Friend sync from the phone's contacts, and search and add, against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
	/**
	 * nanoTime makes every name registered in this run distinct. myNum is its last eight digits,
	 * without leading zeros; for example, now 123456789012 gives "56789012".
	 */
	private final long now = System.nanoTime();
	private final String myNum = "" + now % 100000000;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		prefs.saveSharedPrefValue(app, "username", "me" + now);
		prefs.saveSharedPrefValue(app, "myNum", myNum);
		TestData.saveFriends();
	}

	@Test
	public void syncFromSettingsSavesTheFriendsFoundSorted() throws Exception {
		BackendStub.register("zed" + now, "7" + myNum, "zeds-device");
		BackendStub.register("amy" + now, "8" + myNum, "amys-device");
		PhoneContacts.numbers.clear();
		PhoneContacts.numbers.add("7" + myNum);
		// The loop adds "10"+myNum through "59"+myNum, fifty numbers that belong to nobody. With
		// zed's number at index 0, amy's formatted number lands at index 51.
		for (int i = 10; i < 60; i++) { // so that amy is in the second batch of fifty numbers
			PhoneContacts.numbers.add(i + myNum);
		}
		// Amy's number is written with brackets and a space. The test passes only if the sync
		// still matches it to her registered "8"+myNum.
		PhoneContacts.numbers.add("(8) " + myNum);
		// This number is registered to no one, so it must not add a friend.
		PhoneContacts.numbers.add("9" + myNum);
		// The app's contacts query now reaches PhoneContacts and gets the numbers above, one per
		// row.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

		K3DHomeFragmentActivity home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Runs the tab switch posted to the main looper, so the settings views are in place before
		// the click.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.syncFriendsTv).performClick();
		// Sync runs asynchronously; this polls until exactly the two registered contacts are
		// saved.
		BackendStub.idleUntil(() -> prefs.readFriendListData(app).size() == 2);
		List<CChatFriendInfo> friends = prefs.readFriendListData(app);
		assertEquals("amy" + now, friends.get(0).getUsername());
		assertEquals("zed" + now, friends.get(1).getUsername());
		assertEquals(app.getString(R.string.syncSuccessful),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Builds a new search screen on each call, so repeated calls never share state.
	 */
	private SearchFriendActivity search(String text) {
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		((EditText) search.findViewById(R.id.friendIdNameEdittxt)).setText(text);
		search.findViewById(R.id.searchBtn).performClick();
		return search;
	}

	@Test
	public void searchFindsAUserAndAddsThemAsFriend() throws Exception {
		// register answers the username that is searched. The found row is expected to show it
		// followed by " Test".
		String bob = BackendStub.register("bob" + now, "5" + myNum, "bobs-device");
		final SearchFriendActivity search = search(bob);
		BackendStub.idleUntil(() -> search.findViewById(R.id.addFriendLayout).getVisibility() == View.VISIBLE);
		assertEquals(bob + " Test", ((TextView) search.findViewById(R.id.friendNameTxt)).getText().toString());
		search.findViewById(R.id.addFriendBtn).performClick();
		BackendStub.idleUntil(() -> prefs.readFriendListData(app).size() == 1);
		assertEquals(bob, prefs.readFriendListData(app).get(0).getUsername());
		assertEquals(app.getString(R.string.friendAddedSuccessfully),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchForNobodyShowsNotFound() throws Exception {
		final SearchFriendActivity search = search("nobody" + now);
		BackendStub.idleUntil(() -> search.findViewById(R.id.friendNotFoundMsg).getVisibility() == View.VISIBLE);
		// When nobody is found, the add-friend controls stay hidden.
		assertEquals(View.GONE, search.findViewById(R.id.addFriendLayout).getVisibility());
	}

	@Test
	public void searchRefusesEmptyTextCommasAndSpaces() {
		// The dialog is read right after the click, without idling. All three inputs must be
		// refused before any request.
		for (String text : new String[] { "", "a,b", "a b" }) {
			search(text);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.friendIDorNumEmpty), shadowOf(dialog).getMessage().toString());
			// Closes each dialog before the next input is tried.
			dialog.dismiss();
		}
	}
}
