package com.torletor.chat;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gcm.GCMConstants;
import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.infos.ChatMessageInfo;
import com.torletor.chat.utilities.PushNotificationsUtility;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Saved friends and messages as the app keeps them, and pushes as the push service hands them on. */
final class TestData {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private TestData() {
	}

	static CChatFriendInfo friend(String username, String firstname, String phone) {
		CChatFriendInfo friend = new CChatFriendInfo();
		friend.setUsername(username);
		friend.setFirstname(firstname);
		friend.setLastname("Test");
		friend.setPhone_num(phone);
		friend.setEmail_id(username + "@mail.example");
		friend.setUser_location("Town");
		return friend;
	}

	/** Saves the friends and makes them the list in memory, as a sync does. */
	static void saveFriends(CChatFriendInfo... friends) {
		List<CChatFriendInfo> list = new ArrayList<CChatFriendInfo>();
		for (CChatFriendInfo friend : friends) {
			list.add(friend);
		}
		new SharedPrefSettingsUtil().writeFriendListData(list, app());
		new SharedPrefSettingsUtil().saveSharedPrefValue(app(), "isSyncFirstTime", "isSyncFirstTime");
		Globals.cchatFriendsList = list;
	}

	static ChatMessageInfo message(String chatWith, String text, long id, boolean sentByMe, boolean read,
			String groupId) {
		return new PushNotificationsUtility().chatMsgObject(chatWith, chatWith, sentByMe ? "Me" : chatWith,
				text, id, "Sent at 09:00 AM", sentByMe, "NIL", "NIL", read, chatWith, null, "01 Dec 2026",
				groupId, "");
	}

	static void saveMessages(ChatMessageInfo... messages) {
		List<ChatMessageInfo> list = new ArrayList<ChatMessageInfo>();
		for (ChatMessageInfo message : messages) {
			list.add(message);
		}
		new SharedPrefSettingsUtil().writeMessageData(app(), list);
		Globals.cchatMessageList = list;
	}

	/** A message from the push service, with the extras that the backend hands on. */
	static Intent push(String sender, String text, long messageId) {
		return new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).setPackage(app().getPackageName())
				.putExtra("sender", sender).putExtra("message", text).putExtra("messageId", "" + messageId)
				.putExtra("replierUserName", sender).putExtra("groupId", "").putExtra("fileType", "")
				.putExtra("shared_file", "").putExtra("latitudes", "NIL").putExtra("longitudes", "NIL");
	}

	/** A small PNG picture file, as a gallery would hand it over. */
	static File picture(String name) throws IOException {
		File file = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The item of a list row's context menu, carrying that row as the framework hands it on. */
	static MenuItem contextItem(ListView list, int position, int itemId) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(position, null, list), position, position);
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
