/*
 * Stores every setting as a string in one private preferences file. Whole lists are stored as
 * Java-serialized ArrayLists, encoded in Base64. A read that fails yields null, which the list
 * readers turn into an empty list.
 */
package com.torletor.chat.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torletor.chat.data.Globals;
import com.torletor.chat.infos.CChatFriendInfo;
import com.torletor.chat.infos.ChatMessageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, all as strings in one preferences file. The message and friend lists are
 * kept there too, as serialized objects.
 */
public class SharedPrefSettingsUtil {

	private static final String PREFS_NAME = "CChatPrefs";
	private static final String MESSAGE_LIST = "cchatMessageList";
	private static final String FRIEND_LIST = "cchatFriendsList";

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Returns null when the key is absent. */
	public String getSharedPrefValue(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public void saveSharedPrefValue(Context context, String key, String value) {
		// commit writes synchronously; its success result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public void removeSharedPrefValue(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	public void clearSharedPref(Context context) {
		// This also wipes the stored message and friend lists, since they share the file.
		prefs(context).edit().clear().commit();
	}

	public void writeMessageData(Context context, List<ChatMessageInfo> messages) {
		// Copied into an ArrayList so the object written is serializable whatever list type is
		// passed. Every element must be Serializable, or writeObject throws, the error is printed,
		// and nothing is stored.
		writeObject(context, MESSAGE_LIST, new ArrayList<ChatMessageInfo>(messages));
	}

	/** Also sets Globals.cchatMessageList to the list read; never null. */
	@SuppressWarnings("unchecked")
	public List<ChatMessageInfo> readMessageData(Context context) {
		Object list = readObject(context, MESSAGE_LIST);
		// The global is replaced, not refilled, so any other code still holding the old list no
		// longer sees later changes.
		Globals.cchatMessageList = list == null ? new ArrayList<ChatMessageInfo>()
				: (List<ChatMessageInfo>) list;
		return Globals.cchatMessageList;
	}

	public void writeFriendListData(List<CChatFriendInfo> friends, Context context) {
		writeObject(context, FRIEND_LIST, new ArrayList<CChatFriendInfo>(friends));
	}

	/** Never null. */
	@SuppressWarnings("unchecked")
	public List<CChatFriendInfo> readFriendListData(Context context) {
		Object list = readObject(context, FRIEND_LIST);
		return list == null ? new ArrayList<CChatFriendInfo>() : (List<CChatFriendInfo>) list;
	}

	private void writeObject(Context context, String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			// NO_WRAP keeps the text on one line, and readObject decodes with the same flag.
			saveSharedPrefValue(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			Utilities.printStactTrace(e, context);
		}
	}

	private Object readObject(Context context, String key) {
		String stored = getSharedPrefValue(context, key);
		if (stored == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(stored, Base64.NO_WRAP)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			Utilities.printStactTrace(e, context);
			return null;
		}
	}
}
