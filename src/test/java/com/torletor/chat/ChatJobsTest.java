/*
 * Drives ChatActivity under Robolectric against the backend stub, for three users registered there
 * fresh for each test. Each chat is opened with the intent from Utilities.chatIntent. Attachments
 * go through the photo option and a pause-and-resume of the picker. Results are read from two
 * places: the message store through SharedPrefSettingsUtil.readMessageData, and the stub's log.
 * The log holds the app's requests by path, and a "PUSH <device>" line for each delivery to a
 * device. The controller field is shared, so closeChat can tear down a chat that a test opens and
 * later reopens.
 */
package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.utilities.PushNotificationsUtility;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

/** Sending, files, groups and resending in a chat, against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefSettingsUtil prefs = new SharedPrefSettingsUtil();
	/**
	 * One value seeds all names and numbers, so the users of one test never clash with those that
	 * earlier tests left in the stub.
	 */
	private final long now = System.nanoTime();
	private final String me = "me" + now, bob = "bob" + now, carol = "carol" + now;
	/**
	 * Bob's and Carol's numbers prefix a 1 and a 2 to the last eight digits; for example, 12345678
	 * gives 112345678 and 212345678, so all three differ.
	 */
	private final String myNum = "" + now % 100000000, bobNum = "1" + myNum, carolNum = "2" + myNum;
	/**
	 * Kept so that attach can pause and resume the chat, and so that closeChat can tear it down.
	 */
	private ActivityController<ChatActivity> controller;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.register(me, myNum, "my-device-" + now);
		BackendStub.register(bob, bobNum, "bobs-device-" + now);
		BackendStub.register(carol, carolNum, "carols-device-" + now);
		prefs.saveSharedPrefValue(app, "username", me);
		prefs.saveSharedPrefValue(app, "myNum", myNum);
		// The friends list lets the chat find each friend's display name and number.
		TestData.saveFriends(TestData.friend(bob, "Bob", bobNum), TestData.friend(carol, "Carol", carolNum));
	}

	@After
	public void closeChat() {
		// Null when a test never opened a chat through the controller.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private ChatActivity openChat(String with) {
		// The empty group id makes it a one-to-one chat.
		controller = Robolectric.buildActivity(ChatActivity.class, Utilities.chatIntent(app, with, ""));
		return controller.setup().get();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message)).setText(text);
		chat.findViewById(R.id.sendMessageButton).performClick();
	}

	private ChatMessageInfo stored(long id) {
		// Searches by id in a straight line; it returns null when the id is missing, and callers
		// that dereference the result inside idleUntil then fail with an exception.
		for (ChatMessageInfo message : prefs.readMessageData(app)) {
			if (message.getMessageId() == id) {
				return message;
			}
		}
		return null;
	}

	/** Attaches a file through the chat's photo option, as picked in a gallery that pauses the chat. */
	private void attach(ChatActivity chat, File file) {
		chat.findViewById(R.id.pictureSendImg).performClick();
		chat.findViewById(R.id.photoImg).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Pauses the chat before the result arrives and resumes it after, as happens when a real
		// gallery covers the chat screen.
		controller.pause();
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		controller.resume();
	}

	@Test
	public void sentTextIsStoredThenMarkedSent() throws Exception {
		ChatActivity chat = openChat(bob);
		send(chat, "hello bob");
		// Relies on the store being empty at the start, so the first entry is the message just
		// sent.
		final long id = prefs.readMessageData(app).get(0).getMessageId();
		assertEquals("hello bob", stored(id).getMessage());
		BackendStub.idleUntil(() -> stored(id).isSentSuccessful());
		// Exactly one push reached Bob's device, carrying the text and this test's sender name.
		assertEquals(1, BackendStub.logLines("PUSH bobs-device-" + now, "\"message\":\"hello bob\"",
				"\"sender\":\"" + me + "\"").size());
		// The sending flag is cleared once the send ends.
		assertFalse(Globals.isMsgBeingSent);
	}

	@Test
	public void attachedPictureIsUploadedAndReachesTheReceiverOnce() throws Exception {
		ChatActivity chat = openChat(bob);
		attach(chat, TestData.picture("pic.png"));
		BackendStub.idleUntil(() -> !BackendStub.logLines("PUSH bobs-device-" + now, "\"fileType\":\"image\"",
				"_pic.png").isEmpty());
		// After the first push, the test waits one more second and runs the looper again, so a
		// late duplicate push would be counted below.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, BackendStub.logLines("PUSH bobs-device-" + now).size());
	}

	@Test
	public void cameraPictureWithoutAnOutputLocationIsSent() throws Exception {
		ChatActivity chat = openChat(bob);
		chat.findViewById(R.id.pictureSendImg).performClick();
		chat.findViewById(R.id.capturePhotoImg).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera result carries only a small bitmap under "data" and no output Uri, yet the
		// image must still go out as a .jpg.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		BackendStub.idleUntil(() -> !BackendStub.logLines("PUSH bobs-device-" + now, "\"fileType\":\"image\"",
				".jpg").isEmpty());
	}

	@Test
	public void fileOverTenMegabytesIsRefused() throws Exception {
		File big = new File(app.getCacheDir(), "big.mp4");
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over ten megabytes.
		raf.setLength(10 * 1024 * 1024 + 1);
		raf.close();
		attach(openChat(bob), big);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The file is refused with the fileTooLarge dialog, and no send is left marked as running.
		assertEquals(app.getString(R.string.fileTooLarge), shadowOf(dialog).getMessage().toString());
		assertFalse(Globals.isMsgBeingSent);
	}

	@Test
	public void receivedFileIsDownloadedIntoTheCChatFolder() throws Exception {
		attach(openChat(bob), TestData.picture("pic.png"));
		BackendStub.idleUntil(() -> !BackendStub.logLines("PUSH bobs-device-" + now, "_pic.png").isEmpty());
		String line = BackendStub.logLines("PUSH bobs-device-" + now, "_pic.png").get(0);
		// Cuts the file name out of the push line. The start is 15 characters after the opening of
		// "shared_file":" and the end is 8 characters after the start of "_pic.png". For example,
		// "shared_file":"abc_pic.png" gives abc_pic.png.
		final String name = line.substring(line.indexOf("\"shared_file\":\"") + 15, line.indexOf("_pic.png") + 8);
		// Closes the sending chat before the incoming message is stored, so the reopened chat
		// loads it.
		closeChat();

		// Stores a message received from Bob with id 5, naming the uploaded file with the type
		// image.
		TestData.saveMessages(new PushNotificationsUtility().chatMsgObject(bob, "Bob", bob, "", 5, "10:00 AM",
				false, "NIL", "NIL", true, bob, name, "01 Dec 2026", "", "image"));
		ChatActivity chat = openChat(bob);
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		// Row 0 is the only message; clicking its received image starts the download.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgReceived).performClick();
		BackendStub.idleUntil(() -> stored(5).isPictureDonloaded());
		File saved = new File(Environment.getExternalStorageDirectory(), "CChat/" + name);
		assertTrue(saved.length() > 0);
		// After the download, the stored message holds the full path of the saved file in place of
		// the bare name.
		assertEquals(saved.getPath(), stored(5).getshared_file());
		assertEquals(app.getString(R.string.picDownloadSuccessfully),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void addedFriendMakesAGroupThatTheNextMessageReaches() throws Exception {
		ChatActivity chat = openChat(bob);
		chat.findViewById(R.id.addFrienddImg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 1 and confirms, which adds Carol, as the title checked below shows.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bob Test,Carol Test", ((TextView) chat.findViewById(R.id.chatwithTV)).getText().toString());
		send(chat, "hi both");
		// Two push lines with the text mean both Bob and Carol received it.
		BackendStub.idleUntil(() -> BackendStub.logLines("PUSH", "\"message\":\"hi both\"").size() == 2);
		// The message went out as one request naming both receivers, in that order.
		assertEquals(1, BackendStub.logLines("/k3dSendNotification.php", "receiverNames=" + bob + "," + carol).size());
		assertEquals(1, BackendStub.logLines("PUSH carols-device-" + now, "\"message\":\"hi both\"").size());
	}

	@Test
	public void groupChatKeepsItsGroupAcrossThePickerAndALaterChatHasNone() throws Exception {
		final String group = "group" + now;
		controller = Robolectric.buildActivity(ChatActivity.class, Utilities.chatIntent(app, bob + "," + carol, group));
		// The attachment goes through the pause and resume of the picker, so the group id has to
		// survive it.
		attach(controller.setup().get(), TestData.picture("pic.png"));
		BackendStub.idleUntil(() -> !BackendStub.logLines("PUSH carols-device-" + now, "_pic.png").isEmpty());
		// Carol's push carries the group id, so the group was kept across the picker.
		assertEquals(1, BackendStub.logLines("PUSH carols-device-" + now, "\"groupId\":\"" + group + "\"").size());
		closeChat();

		controller = Robolectric.buildActivity(ChatActivity.class, Utilities.chatIntent(app, bob + "," + carol, group));
		ListView list = (ListView) controller.setup().get().findViewById(R.id.chatListView);
		// Reopening the same group shows exactly the one image message sent above.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("image", ((ChatMessageInfo) list.getAdapter().getItem(0)).getFileType());
		closeChat();

		send(openChat(bob), "just bob");
		List<ChatMessageInfo> messages = prefs.readMessageData(app);
		// A plain chat with Bob opened afterwards stores its message with an empty group id, so
		// the earlier group does not carry over.
		assertEquals("", messages.get(messages.size() - 1).getGroupId());
	}

	@Test
	public void unsentMessageIsSentAgainWhileItsChatIsOpen() throws Exception {
		// An unsent message to Bob with id 99 is stored before the chat opens.
		ChatMessageInfo unsent = TestData.message(bob, "try again", 99, true, true, "");
		TestData.saveMessages(unsent);
		openChat(bob);
		// 149 seconds of looper time bring no resend, while one more second does, so the retry
		// fires between 149 and 150 seconds after the chat opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(149));
		assertTrue(BackendStub.logLines("/k3dSendNotification.php", "receiverPhoneNum=" + bob).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BackendStub.idleUntil(() -> stored(99).isSentSuccessful());
		List<String> resent = BackendStub.logLines("/k3dSendNotification.php", "receiverPhoneNum=" + bob,
				"message=try again");
		// The message is resent exactly once.
		assertEquals(1, resent.size());
	}
}
