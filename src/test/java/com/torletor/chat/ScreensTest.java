/*
 * Checks three separate things. ProfileDetails must show the saved friend named by the
 * ChatWithUserNames extra. Facebook sign-in and PostStream.publishFBStream must fail without
 * saving anything. DBUtils must add, update, count, list and delete entries in its contact store.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsavel.friendscache.facebook.Facebook;
import com.belsavel.friendscache.facebook.PostStream;
import com.torletor.chat.dbutils.DBUtils;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A friend's profile, the Facebook screen and the local contact store. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a TextView's text by id from any activity.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheFriendsDetails() {
		TestData.saveFriends(TestData.friend("amy", "Amy", "5551"));
		ProfileDetails profile = Robolectric.buildActivity(ProfileDetails.class,
				new Intent(app, ProfileDetails.class).putExtra("ChatWithUserNames", "amy")).setup().get();
		// The shown name is the first name followed by " Test". The email and "Town" come from
		// what TestData.friend fills in beyond its three arguments.
		assertEquals("Amy Test", text(profile, R.id.edittxt_UserName));
		assertEquals("5551", text(profile, R.id.edittxt_PhoneNumber));
		assertEquals("amy@mail.example", text(profile, R.id.edittxt_email));
		assertEquals("Town", text(profile, R.id.edittxt_address));
	}

	@Test
	public void facebookSignInFailsThroughTheStandInAndSavesNothing() {
		FacebookMainActivity facebook = Robolectric.buildActivity(FacebookMainActivity.class).setup().get();
		View login = facebook.findViewById(R.id.login);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the failed sign-in, no fbuserid is stored and the screen stays open.
		assertNull(new SharedPrefSettingsUtil().getSharedPrefValue(app, "fbuserid"));
		assertFalse(facebook.isFinishing());
		assertFalse(PostStream.publishFBStream(new Facebook("app"), "Hello", app));
		// Even when request answers an error JSON, publishing must report failure.
		assertFalse(PostStream.publishFBStream(new Facebook("app") {
			@Override
			public String request(String graphPath, Bundle parameters, String httpMethod) {
				return "{\"error\":{\"message\":\"no code\"}}";
			}
		}, "Hello", app));
	}

	@Test
	public void contactStoreAddsUpdatesCountsListsAndDeletes() {
		DBUtils db = new DBUtils();
		// A new contact returns a positive value.
		assertTrue(db.addCChatContact(app, "7", "amy", "Amy", "Lee", "a@mail.example", "5551", "amy.jpg", "Town") > 0);
		// Adding again with the same phone "5551" must answer 1 and overwrite last name and
		// location. The list below therefore still holds one row, with "Ray" and "City".
		assertEquals(1L, (long) db.addCChatContact(app, "7", "amy", "Amy", "Ray", "a@mail.example", "5551", "amy.jpg", "City"));
		// Answers how many stored contacts have this phone.
		assertEquals(1, db.getCChatContact("5551", app));
		List<CChatFriendInfo> stored = db.getCChatContactsList(app);
		assertEquals(1, stored.size());
		assertEquals("Ray", stored.get(0).getLastname());
		assertEquals("City", stored.get(0).getUser_location());
		// Answers the number of rows removed, after which the count for the phone is 0.
		assertEquals(1, db.deleteCChatContact("5551", app));
		assertEquals(0, db.getCChatContact("5551", app));
	}
}
