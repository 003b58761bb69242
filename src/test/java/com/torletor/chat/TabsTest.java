/*
 * Saves two friends, amy and rob42, the latter shown as Bob. It also saves four messages, three in
 * one-to-one chats and one in group g1 with both. Then it opens Home and checks the friends tab
 * (index 1) and the chats tab (index 0). showTab switches tabs, idles and answers that tab's list.
 * contextMenu hands a built menu item to Home's onMenuItemSelected with FEATURE_CONTEXT_MENU, the
 * way the framework routes a context choice to fragments. nextStarted takes Home's next started
 * intent off the queue.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The friends and chats tabs of Home: their rows, taps and context menus. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private K3DHomeFragmentActivity home;

	@Before
	public void setUp() {
		TestData.saveFriends(TestData.friend("amy", "Amy", "5551"), TestData.friend("rob42", "Bob", "5552"));
		// Amy has two messages, of which her chats row is expected to count one as unread.
		TestData.saveMessages(TestData.message("amy", "first", 1, false, true, ""),
				TestData.message("amy", "see you :-)", 2, false, false, ""),
				TestData.message("rob42", "hi amy", 3, true, true, ""),
				TestData.message("amy,rob42", "group hello", 4, false, false, "g1"));
		home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
	}

	private ListView showTab(int tab, int listId) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) home.findViewById(listId);
	}

	/** Picks an item of the row's context menu, as the framework hands it to the fragments. */
	private void contextMenu(ListView list, int position, int itemId) {
		home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, TestData.contextItem(list, position, itemId));
	}

	private Intent nextStarted() {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void friendsTabShowsFiltersAndOpensFriends() {
		ListView friends = showTab(1, R.id.contactListView);
		assertEquals(2, friends.getAdapter().getCount());
		// Position 1 is Bob. The rows show the display name and the location "Town".
		View row = friends.getAdapter().getView(1, null, friends);
		assertEquals("Bob Test", ((TextView) row.findViewById(R.id.friendNameTxt)).getText().toString());
		assertEquals("Town", ((TextView) row.findViewById(R.id.location)).getText().toString());

		((EditText) home.findViewById(R.id.searchtxt)).setText("5552");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, friends.getAdapter().getCount());
		home.findViewById(R.id.closeSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.closeSearch).getVisibility());

		row = friends.getAdapter().getView(0, null, friends);
		// A tap on the row opens ChatActivity for that username. A tap on the picture passes the
		// same username as ChatWithUserNames.
		row.performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("amy", chat.getStringExtra("receiverName"));
		row.findViewById(R.id.friendImage).performClick();
		assertEquals("amy", nextStarted().getStringExtra("ChatWithUserNames"));
		// The call menu item dials "tel:" followed by the friend's phone.
		contextMenu(friends, 0, R.id.call);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551", call.getDataString());
	}

	@Test
	public void friendsSearchMatchesNamePhoneOrUserName() {
		ListView friends = showTab(1, R.id.contactListView);
		// The three texts match display name, phone and username in turn. Each must leave exactly
		// Bob, and the text is the failure message.
		for (String text : new String[] { "Bob Test", "5552", "rob42" }) {
			((EditText) home.findViewById(R.id.searchtxt)).setText(text);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(text, 1, friends.getAdapter().getCount());
		}
	}

	@Test
	public void chatsTabShowsOneRowPerConversationWithItsUnreadCount() {
		ListView chats = showTab(0, R.id.chatFragmentListView);
		// Four messages make three conversations. The expected positions, the group at 0 and amy
		// at 2, fit newest-first order of their last ids: 4 for the group, 3 for rob42 and 2 for
		// amy.
		assertEquals(3, chats.getAdapter().getCount());
		View group = chats.getAdapter().getView(0, null, chats);
		// A group row joins its members' display names with a comma.
		assertEquals("Amy Test,Bob Test", ((TextView) group.findViewById(R.id.mychatWithTV)).getText().toString());
		View amy = chats.getAdapter().getView(2, null, chats);
		assertEquals("Amy Test", ((TextView) amy.findViewById(R.id.mychatWithTV)).getText().toString());
		// Amy's row shows her latest message (id 2) and one unread.
		assertEquals("see you :-)", ((TextView) amy.findViewById(R.id.msgTV)).getText().toString());
		assertEquals("01 Dec 2026", ((TextView) amy.findViewById(R.id.dateTxt)).getText().toString());
		assertEquals("1", ((TextView) amy.findViewById(R.id.unreadCountTxt)).getText().toString());
		amy.performClick();
		assertEquals("amy", nextStarted().getStringExtra("receiverName"));
	}

	@Test
	public void chatsTabDeletesAConversationAndRefusesAGroupCall() {
		ListView chats = showTab(0, R.id.chatFragmentListView);
		// Calling from the group row shows a warning instead.
		contextMenu(chats, 0, R.id.call);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.groupCallWarningMsg), shadowOf(warning).getMessage().toString());
		// Deleting amy's row removes both of her messages, leaving 2 of 4 stored, and starts
		// nothing.
		contextMenu(chats, 2, R.id.delete);
		assertEquals(2, chats.getAdapter().getCount());
		assertEquals(2, new SharedPrefSettingsUtil().readMessageData(app).size());
		assertTrue(nextStarted() == null);
		// Deleting the two remaining rows, position 1 first so that position 0 stays valid,
		// empties the list and shows the no-history view.
		contextMenu(chats, 1, R.id.delete);
		contextMenu(chats, 0, R.id.delete);
		assertEquals(0, chats.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.noChatHistory).getVisibility());
	}
}
