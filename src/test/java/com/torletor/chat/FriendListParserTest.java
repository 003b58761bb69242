/*
 * Feeds FriendListParser.populateFriendsListJSON hand-written JSON answers and checks what it
 * leaves behind. Both the friend list read through SharedPrefSettingsUtil and
 * Globals.cchatFriendsList are checked. TestData.saveFriends seeds a list first, so each test
 * compares the state before and after a parse.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules a friend sync rests on: what replaces the list, and what survives it. */
@RunWith(RobolectricTestRunner.class)
public class FriendListParserTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void syncKeepsFamilyMarksAndSortsByName() throws Exception {
		CChatFriendInfo amy = TestData.friend("amy", "Amy", "5551");
		amy.setFamily(true);
		TestData.saveFriends(amy, TestData.friend("old", "Old", "5550"));
		// The answer lists zed before amy and drops "old". Amy arrives with empty names, and zed
		// with a null location.
		new FriendListParser().populateFriendsListJSON(new JSONObject("{\"code\":\"OK\",\"friendslist\":["
				+ "{\"user_id\":2,\"username\":\"zed\",\"firstname\":\"Zed\",\"phone_num\":\"5553\",\"user_location\":null},"
				+ "{\"user_id\":1,\"username\":\"amy\",\"firstname\":\"\",\"lastname\":\"\",\"phone_num\":\"5551\"}]}"), app);
		List<CChatFriendInfo> saved = new SharedPrefSettingsUtil().readFriendListData(app);
		// "old" is not in the answer, so it is gone: the answer replaces the list rather than
		// merging with it.
		assertEquals(2, saved.size());
		// Amy sorts first. Her empty first name is expected to be filled with her username "amy".
		assertEquals("amy", saved.get(0).getFirstname());
		// Amy was marked family before the sync, and the mark must survive the replacement.
		assertTrue(saved.get(0).isFamily());
		assertFalse(saved.get(1).isFamily());
		// Zed's null user_location is stored as the locationNotProvided string.
		assertEquals(app.getString(R.string.locationNotProvided), saved.get(1).getUser_location());
	}

	@Test
	public void errorOrEmptyAnswerKeepsTheList() throws Exception {
		TestData.saveFriends(TestData.friend("amy", "Amy", "5551"));
		// Neither an "error" code nor an empty friendslist may wipe the one saved friend, in
		// memory or in storage.
		new FriendListParser().populateFriendsListJSON(new JSONObject("{\"code\":\"error\"}"), app);
		new FriendListParser().populateFriendsListJSON(new JSONObject("{\"code\":\"OK\",\"friendslist\":[]}"), app);
		assertEquals(1, Globals.cchatFriendsList.size());
		assertEquals(1, new SharedPrefSettingsUtil().readFriendListData(app).size());
	}
}
