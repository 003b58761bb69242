/*
 * Checks the chat screen on its own, with no server users registered. It shows a chat with "amy"
 * from messages stored before the chat opens. One of them has an emoji code and coordinates, and
 * one belongs to a different chat. Rows are built through the list adapter, message menu actions
 * go through onContextItemSelected, and the started intents are inspected. setUp opens a new chat
 * for each test, and tearDown always closes it.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat screen on its own: stored messages, emoji, the message menu and locations. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;
	private ListView list;

	@Before
	public void setUp() {
		TestData.saveFriends(TestData.friend("amy", "Amy", "5551"));
		// This message has an emoji code, coordinates and a later date, so its row shows the map
		// pin, an image span and a fresh date bar.
		ChatMessageInfo located = TestData.message("amy", "here I am O:-)", 3, false, false, "");
		located.setLatitude("48.85");
		located.setLongitude("2.35");
		located.setMessageDate("02 Dec 2026");
		// Message 4 belongs to Bob, so the store holds four messages while Amy's chat lists three.
		TestData.saveMessages(TestData.message("amy", "first", 1, true, true, ""),
				TestData.message("amy", "second", 2, false, false, ""), located,
				TestData.message("bob", "not this chat", 4, false, false, ""));
		controller = Robolectric.buildActivity(ChatActivity.class, Utilities.chatIntent(app, "amy", ""));
		chat = controller.setup().get();
		list = (ListView) chat.findViewById(R.id.chatListView);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private View row(int position) {
		// Passing null as the view to reuse makes the adapter build a new row each time.
		return list.getAdapter().getView(position, null, list);
	}

	private void messageMenu(int position, int itemId) {
		// TestData.contextItem stands for a long press on the row at this position.
		chat.onContextItemSelected(TestData.contextItem(list, position, itemId));
	}

	@Test
	public void openingShowsTheStoredMessagesWithDateBarsAndMarksThemRead() throws Exception {
		assertEquals(3, list.getAdapter().getCount());
		// A date bar shows on the first row and wherever the date changes. Row 1 shares row 0's
		// date, so its bar is hidden, while row 2 starts a new day.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.dateTxt).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.dateTxt).getVisibility());
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.dateTxt).getVisibility());
		assertEquals("second", ((TextView) row(1).findViewById(R.id.msgReceived)).getText().toString());
		// Messages are marked read in the background, so the test waits until message 2 is saved
		// as read.
		BackendStub.idleUntil(() -> {
			for (ChatMessageInfo message : new SharedPrefSettingsUtil().readMessageData(app)) {
				if (message.getMessageId() == 2 && !message.isReadByMe()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void emojiPanelAddsTheCodeAndMessagesShowIt() {
		chat.findViewById(R.id.smileysImg).performClick();
		GridView panel = (GridView) chat.findViewById(R.id.chatLayoutEmoticons);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The panel has one cell for each image in Globals.images.
		assertEquals(Globals.images.length, panel.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.message)).setText("hi ");
		// Cell 15 appends ":-D" after the text already typed.
		panel.performItemClick(null, 15, 15);
		assertEquals("hi :-D", ((EditText) chat.findViewById(R.id.message)).getText().toString());
		Spanned shown = (Spanned) ((TextView) row(2).findViewById(R.id.msgReceived)).getText();
		// Row 2's "O:-)" becomes exactly one ImageSpan through Smileys.getSmiledText.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void messageMenuCopiesCallsAndDeletes() {
		messageMenu(1, R.id.copyMessage);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The call uses the sender's number from the friends list, 5551.
		messageMenu(1, R.id.makeCall);
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551", call.getDataString());

		messageMenu(1, R.id.Msgdelete);
		// Deleting removes the row from the list, 3 to 2, and the message from the store, 4 to 3.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(3, new SharedPrefSettingsUtil().readMessageData(app).size());
	}

	@Test
	public void locationPinOpensTheMap() {
		View pin = row(2).findViewById(R.id.msgReceivedMapPin);
		assertEquals(View.VISIBLE, pin.getVisibility());
		// The pin shows only for a message with coordinates.
		assertEquals(View.GONE, row(1).findViewById(R.id.msgReceivedMapPin).getVisibility());
		pin.performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		// The map screen, built from the started intent, loads a maps query of latitude and
		// longitude.
		ShowMapActivity shown = Robolectric.buildActivity(ShowMapActivity.class, map).setup().get();
		WebView web = (WebView) shown.findViewById(R.id.webview);
		assertEquals("https://maps.google.com/maps?q=48.85,2.35", shadowOf(web).getLastLoadedUrl());
	}
}
