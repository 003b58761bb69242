/*
 * Shows the friends in Globals.cchatFriendsList as tickable names and hands back the indexes of
 * the ones ticked.
 */
package com.torletor.chat.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.interfaces.SelectedFriendsCallbackInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-choice list of Globals.cchatFriendsList; OK answers the chosen positions.
 */
public class SelectFriendsForGroupChatDialog {

	/** With preselectFamily, the friends marked as family start out chosen. */
	public void showFriendsDialog(Context context, boolean preselectFamily,
			final SelectedFriendsCallbackInterface callback) {
		int count = Globals.cchatFriendsList.size();
		String[] names = new String[count];
		// Shared by the dialog and both listeners. The tick listener keeps it in step with the
		// screen, and OK reads it.
		final boolean[] checked = new boolean[count];
		for (int i = 0; i < count; i++) {
			names[i] = ContactsUtil.returnUserName(Globals.cchatFriendsList.get(i).getUsername());
			checked[i] = preselectFamily && Globals.cchatFriendsList.get(i).isFamily();
		}
		// With three friends, family at 0 and 2, and preselectFamily set, unticking 2 reports [0].
		// The indexes refer to the list as it stood when the dialog opened.
		new AlertDialog.Builder(context).setTitle(R.string.selectFriends)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Integer> chosen = new ArrayList<Integer>();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								chosen.add(i);
							}
						}
						callback.selectedFriendsList(chosen);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
