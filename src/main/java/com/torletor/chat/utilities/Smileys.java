package com.torletor.chat.utilities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.torletor.chat.data.Globals;

/**
 * Shows the emoji codes of Globals.emojis in a text as the images of Globals.images; where
 * codes overlap, the longer one wins.
 */
public class Smileys {

	public static CharSequence getSmiledText(Context context, String text) {
		if (text == null) {
			return "";
		}
		Spannable spannable = new SpannableString(text);
		for (int start = 0; start < text.length(); start++) {
			int found = -1;
			for (int i = 0; i < Globals.emojis.length; i++) {
				if (text.startsWith(Globals.emojis[i], start)
						&& (found < 0 || Globals.emojis[i].length() > Globals.emojis[found].length())) {
					found = i;
				}
			}
			if (found >= 0) {
				int end = start + Globals.emojis[found].length();
				spannable.setSpan(new ImageSpan(context, Globals.images[found]), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end - 1;
			}
		}
		return spannable;
	}
}
