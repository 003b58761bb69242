/*
 * Runs K3DHomeFragmentActivity to check that its tab host and view pager stay in step, with each
 * tab's title and image. It also checks how Home decides on opening between syncing friends from
 * the phone's contacts and reading the saved list. openHomeWithSyncTime starts BackendStub,
 * registers amy with a number that PhoneContacts also holds, and saves one other friend and a
 * syncTime. It then opens Home and idles. The sync tests poll the saved list until amy replaces
 * "saved", while the no-sync test compares BackendStub's request log before and after.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void tabsMoveThePagerAndSetTitleAndImage() {
		ActivityController<K3DHomeFragmentActivity> controller = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup();
		K3DHomeFragmentActivity home = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		TextView title = (TextView) home.findViewById(R.id.tabTitleTxt);
		ImageView image = (ImageView) home.findViewById(R.id.tabImageView);
		// Three pages, one for each of the three tabs used below.
		assertEquals(3, pager.getAdapter().getCount());
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(home.getString(R.string.friends), title.getText().toString());
		// getCreatedFromResId tells which drawable resource the tab image was set from.
		assertEquals(R.drawable.tab_img_2, shadowOf(image.getDrawable()).getCreatedFromResId());
		tabs.setCurrentTab(2);
		assertEquals(home.getString(R.string.action_settings), title.getText().toString());
		tabs.setCurrentTab(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(home.getString(R.string.chat), title.getText().toString());
		assertEquals(R.drawable.tab_img_1, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Turned on its side on the settings tab, Home opens again on that tab.
		tabs.setCurrentTab(2);
		// recreate destroys and rebuilds the activity as a configuration change would. The pager
		// must come back on page 2.
		home = controller.recreate().get();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** Opens Home with one saved friend and another to be found; answers that other's name. */
	private String openHomeWithSyncTime(long syncTime) throws Exception {
		BackendStub.start();
		long now = System.nanoTime();
		// Amy's number is "8" followed by the last eight digits of now, the same string
		// PhoneContacts holds on the next lines.
		String amy = BackendStub.register("amy" + now, "8" + now % 100000000, "amys-device");
		PhoneContacts.numbers.clear();
		PhoneContacts.numbers.add("8" + now % 100000000);
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		TestData.saveFriends(TestData.friend("saved", "Saved", "123"));
		// The in-memory list is emptied so that a non-empty list afterwards can only come from
		// what Home loaded.
		Globals.cchatFriendsList = new ArrayList<CChatFriendInfo>();
		new SharedPrefSettingsUtil().saveSharedPrefValue(RuntimeEnvironment.getApplication(), "syncTime", "" + syncTime);
		new SharedPrefSettingsUtil().saveSharedPrefValue(RuntimeEnvironment.getApplication(), "myNum", "" + now);
		Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup();
		// Gives work off the main thread half a second before the main looper runs what it posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		return amy;
	}

	@Test
	public void homeSyncsAgainWhenTheLastSyncIsADayOld() throws Exception {
		// 2 * 86400000 ms is two days, more than a day old, so Home is expected to sync and
		// replace "saved" with amy.
		String amy = openHomeWithSyncTime(System.currentTimeMillis() - 2 * 86400000L);
		BackendStub.idleUntil(() -> new SharedPrefSettingsUtil().readFriendListData(
				RuntimeEnvironment.getApplication()).get(0).getUsername().equals(amy));
	}

	@Test
	public void homeReadsTheSavedFriendsAfterARecentSync() throws Exception {
		// Counting find_friends.php log lines before and after shows that no sync request was
		// made.
		int calls = BackendStub.logLines("/find_friends.php").size();
		// 60000 ms is one minute, recent enough that Home reads the saved list instead.
		openHomeWithSyncTime(System.currentTimeMillis() - 60000L);
		assertEquals(1, Globals.cchatFriendsList.size());
		assertEquals("saved", Globals.cchatFriendsList.get(0).getUsername());
		assertEquals(calls, BackendStub.logLines("/find_friends.php").size());
	}

	@Test
	public void aChangeInThePhonesContactsSyncsAgain() throws Exception {
		String amy = openHomeWithSyncTime(System.currentTimeMillis() - 60000L);
		// Signals a contacts change as the system would. Home is expected to sync again even
		// though the last sync was a minute ago.
		RuntimeEnvironment.getApplication().getContentResolver()
				.notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		BackendStub.idleUntil(() -> new SharedPrefSettingsUtil().readFriendListData(
				RuntimeEnvironment.getApplication()).get(0).getUsername().equals(amy));
	}
}
