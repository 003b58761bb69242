/*
 * Opens Home on its third tab before each test, with amy and bob saved as friends, and taps
 * settings entries to check what they save, show or start. click taps a view, runs the main looper
 * and answers the next activity Home started, or null if none. titleOfAboutScreen hands that
 * intent to AboutUsActivity, so help and about-us are told apart only by what their intents carry.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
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

/** The settings tab of Home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
	private K3DHomeFragmentActivity home;

	@Before
	public void setUp() {
		TestData.saveFriends(TestData.friend("amy", "Amy", "5551"), TestData.friend("bob", "Bob", "5552"));
		home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent click(int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the queue, so each click sees only what it
		// started.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens the screen that the entry starts and answers its title. */
	private String titleOfAboutScreen(int id) {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, click(id)).setup().get();
		return ((TextView) about.findViewById(R.id.aboutusTitle)).getText().toString();
	}

	@Test
	public void helpAndAboutUsOpenTheirScreens() {
		assertEquals(app.getString(R.string.helpTitle), titleOfAboutScreen(R.id.helpTv));
		assertEquals(app.getString(R.string.aboutusTitle), titleOfAboutScreen(R.id.aboutUsTv));
	}

	@Test
	public void themeTwoIsSavedAndApplied() {
		click(R.id.theme2);
		// The choice is stored as "theme2", and the settings background takes appColor2 at once.
		assertEquals("theme2", prefs.getSharedPrefValue(app, "theme"));
		assertEquals(app.getResources().getColor(R.color.appColor2),
				((ColorDrawable) home.findViewById(R.id.settingsLayout).getBackground()).getColor());
	}

	@Test
	public void locationSharingToggles() {
		CheckBox box = (CheckBox) home.findViewById(R.id.locationShareCheckBox);
		// Tapping the whole row toggles the box. When on, the stored value is the key name itself;
		// when off, the value is removed and reads back null.
		click(R.id.locationRL);
		assertTrue(box.isChecked());
		assertEquals("locationShareCheckBox", prefs.getSharedPrefValue(app, "locationShareCheckBox"));
		click(R.id.locationRL);
		assertFalse(box.isChecked());
		assertNull(prefs.getSharedPrefValue(app, "locationShareCheckBox"));
	}

	@Test
	public void familyDialogMarksTheChosenAndClearsAllWhenNoneIsChosen() {
		click(R.id.familyTv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is bob, the second saved friend. The positive button saves the marks.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<CChatFriendInfo> saved = prefs.readFriendListData(app);
		assertFalse(saved.get(0).isFamily());
		assertTrue(saved.get(1).isFamily());

		click(R.id.familyTv);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens with bob already checked, so the same tap unchecks him. Saving then
		// leaves nobody marked family.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.readFriendListData(app).get(1).isFamily());
	}

	@Test
	public void tellAFriendSharesText() {
		// The entry starts a chooser whose EXTRA_INTENT wraps the actual ACTION_SEND.
		Intent chooser = click(R.id.tellAFriendTv);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.tellAFriendMsg), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
