/*
 * Builds push intents with TestData.push and sends them through app.sendBroadcast, so they reach
 * whichever receiver the manifest registers. Each test then checks one outcome: the open chat's
 * list, stored unread messages, notifications, the popup, or read receipts. setUp clears
 * Globals.activity and logs in as a fresh user with bob and carol saved as friends. It also calls
 * TestData.saveMessages with no messages. Delivery is run by idling the main looper. The one test
 * that needs the server waits on BackendStub's request log instead.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** What the push service delivers, through the receiver as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
	private final String me = "me" + System.nanoTime();
	private final String bob = "bob" + System.nanoTime();
	private final String carol = "carol" + System.nanoTime();

	@Before
	public void setUp() {
		// Globals.activity is static, so it is cleared to drop any screen a previous test left
		// there.
		Globals.activity = null;
		prefs.saveSharedPrefValue(app, "username", me);
		prefs.saveSharedPrefValue(app, "isLogin", "true");
		TestData.saveFriends(TestData.friend(bob, "Bob", "555100"), TestData.friend(carol, "Carol", "555200"));
		TestData.saveMessages();
	}

	@Test
	public void freshStartRegistersTheDevice() {
		Robolectric.buildActivity(K3DSplash.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// With no stored device id, the splash is expected to register one starting with "device-"
		// and finish with isRegistering false.
		assertTrue(prefs.getSharedPrefValue(app, "mydeviceId").startsWith("device-"));
		assertFalse(Globals.isRegistering);
	}

	@Test
	public void messageForTheOpenChatShowsAtOnceAndIsReadBack() throws Exception {
		BackendStub.start();
		BackendStub.register(me, "" + System.nanoTime() % 100000000, "my-device");
		// Bob's device name carries his unique name, so the log line found later belongs to this
		// run only.
		BackendStub.register(bob, "555100", "bobs-device-" + bob);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				Utilities.chatIntent(app, bob, "")).setup().get();
		// The current time serves as the message id so that the read receipt can be matched in the
		// log.
		long id = System.currentTimeMillis();
		app.sendBroadcast(TestData.push(bob, "hello there", id));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		// With bob's chat open, the message is shown at once rather than only stored.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hello there", ((ChatMessageInfo) list.getAdapter().getItem(0)).getMessage());
		// Waits until a push to bob's device carries isRead and this messageId, which is the
		// receipt sent back for the shown message.
		BackendStub.idleUntil(() -> !BackendStub.logLines("PUSH bobs-device-" + bob, "\"isRead\"",
				"\"messageId\":\"" + id + "\"").isEmpty());
	}

	@Test
	public void memberMessageForTheOpenGroupChatShowsAtOnce() {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				Utilities.chatIntent(app, carol + "," + bob, "group-1")).setup().get();
		// The sender list arrives in the opposite order from the one the chat was opened with,
		// under the same groupId. The message must still land in this chat.
		app.sendBroadcast(TestData.push(bob + "," + carol, "hi group", 43).putExtra("groupId", "group-1"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hi group", ((ChatMessageInfo) list.getAdapter().getItem(0)).getMessage());
	}

	@Test
	public void tappedNotificationOpensItsChatOverTheChatInFront() {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				Utilities.chatIntent(app, bob, "")).setup();
		// Carol's message arrives while bob's chat is in front, so a notification is expected
		// instead.
		app.sendBroadcast(TestData.push(carol, "over here", 44));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// Delivers the notification's saved intent to the same activity, as tapping it would. The
		// screen must switch to carol's chat.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		ChatActivity chat = controller.get();
		assertEquals("Carol Test", ((TextView) chat.findViewById(R.id.chatwithTV)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		assertEquals("over here", ((ChatMessageInfo) list.getAdapter().getItem(0)).getMessage());
	}

	@Test
	public void messageWithNoChatOpenIsStoredUnreadNotifiedAndPoppedUp() {
		// Globals.activity is null, so no chat counts as open.
		app.sendBroadcast(TestData.push(bob, "are you there?", 42));
		shadowOf(Looper.getMainLooper()).idle();

		List<ChatMessageInfo> stored = prefs.readMessageData(app);
		assertEquals(1, stored.size());
		// Stored as not read by me, which the chats tab later counts as one unread message.
		assertFalse(stored.get(0).isReadByMe());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		K3DHomeFragmentActivity home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView chats = (ListView) home.findViewById(R.id.chatFragmentListView);
		android.view.View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("1", ((TextView) row.findViewById(R.id.unreadCountTxt)).getText().toString());

		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		// Home and the push may start other activities; those are skipped until the popup's intent
		// turns up.
		while (popupIntent != null && !popupIntent.getComponent().getClassName().equals(MessagePopupActivity.class.getName())) {
			popupIntent = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(popupIntent);
		MessagePopupActivity popup = Robolectric.buildActivity(MessagePopupActivity.class, popupIntent).setup().get();
		assertEquals("Bob Test", ((TextView) popup.findViewById(R.id.senderName)).getText().toString());
		assertEquals("are you there?", ((TextView) popup.findViewById(R.id.receiveMsgTxt)).getText().toString());
		// Tapping OK on the popup opens Home.
		popup.findViewById(R.id.btnOk).performClick();
		assertEquals(K3DHomeFragmentActivity.class.getName(),
				shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readReceiptMarksTheSentMessageSeen() {
		// The saved message has id 77, the same id that the receipt below carries.
		TestData.saveMessages(TestData.message(bob, "did you get it?", 77, true, true, ""));
		// In a receipt, the message field holds the time it was seen. The latitude and longitude
		// extras go onto the saved message.
		app.sendBroadcast(TestData.push(bob, "10:15 AM", 77).putExtra("isRead", "true")
				.putExtra("latitudes", "48.85").putExtra("longitudes", "2.35"));
		shadowOf(Looper.getMainLooper()).idle();
		ChatMessageInfo sent = prefs.readMessageData(app).get(0);
		// The time becomes the seenAt text, a space and the received time, for example seenAt + "
		// 10:15 AM".
		assertEquals(app.getString(R.string.seenAt) + " 10:15 AM", sent.getMessageTime());
		assertEquals("48.85", sent.getLatitude());
	}
}
