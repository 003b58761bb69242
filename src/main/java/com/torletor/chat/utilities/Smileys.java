package com.torletor.chat.utilities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.torletor.chat.data.Globals;

/**
 * Shows the emoji codes of Globals.emojis in a text as the images of Globals.images.
 */
public class Smileys {

	public static CharSequence getSmiledText(Context context, String text) {
		if (text == null) {
			return "";
		}
		Spannable spannable = new SpannableString(text);
		for (int i = 0; i < Globals.emojis.length; i++) {
			String code = Globals.emojis[i];
			int start = text.indexOf(code);
			while (start >= 0) {
				spannable.setSpan(new ImageSpan(context, Globals.images[i]), start,
						start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(code, start + code.length());
			}
		}
		return spannable;
	}
}
