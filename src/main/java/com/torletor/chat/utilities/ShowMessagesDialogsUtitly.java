/*
 * Shows toasts and alert dialogs, keeps at most one progress dialog in Globals.mProgressDialog,
 * and fills the emoji grid. A tap in the grid reports its position to the listener.
 */
package com.torletor.chat.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.torletor.chat.R;
import com.torletor.chat.data.Globals;
import com.torletor.chat.interfaces.EmojiSelectionInterface;

/**
 * Toasts, message dialogs, the one progress dialog, and the emoji panel.
 */
public class ShowMessagesDialogsUtitly {

	public static void showDialog(Context context, String message) {
		// Closes any earlier progress dialog first, so the global never loses track of one still
		// open.
		hideDialog();
		Globals.mProgressDialog = new ProgressDialog(context);
		Globals.mProgressDialog.setMessage(message);
		// The back key cannot close it; only hideDialog does.
		Globals.mProgressDialog.setCancelable(false);
		Globals.mProgressDialog.show();
	}

	public static void hideDialog() {
		if (Globals.mProgressDialog != null) {
			try {
				Globals.mProgressDialog.dismiss();
			} catch (Exception e) {
				Utilities.printStackTrace(e);
			}
			Globals.mProgressDialog = null;
		}
	}

	public static void println(String message) {
		System.out.println(message);
	}

	public void showMessageDialog(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	public void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void showAboutUsHelpDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** Fills the emoji panel with Globals.images; a tap reports the emoji's position. */
	public static void initializeEmojiView(final EmojiSelectionInterface listener,
			final Context context, View emojiView) {
		// emojiView must be a GridView, or the cast throws.
		GridView grid = (GridView) emojiView;
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The count comes from images, but positions also index emojis and
				// _strEmoticonLabels, so both must be at least as long.
				return Globals.images.length;
			}

			@Override
			public Object getItem(int position) {
				return Globals.emojis[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view keeps its padding and gets a new image and description.
				ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
				image.setImageResource(Globals.images[position]);
				image.setContentDescription(Globals._strEmoticonLabels[position]);
				image.setPadding(8, 8, 8, 8);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is reported, not the emoji itself.
				listener.whichEmojiClicked(position);
			}
		});
	}
}
