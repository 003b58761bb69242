package com.torletor.chat.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's two type faces: 0 regular, 1 bold.
 */
public class GetTypeFace {

	public static void set_type_face(int style, Context context, TextView textView) {
		textView.setTypeface(style == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
