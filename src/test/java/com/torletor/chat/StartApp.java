/*
 * Lets StartTest.afterSplash find the first screen after the splash and builds that activity from
 * the intent. It prints the activity's class and every visible text, then lays the window out at
 * 480 by 800 pixels and writes it as a PNG. GraphicsMode NATIVE makes Robolectric draw with real
 * graphics, so the bitmap holds actual pixels.
 */
package com.torletor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher under Robolectric, follows it to the
 * screen it lands on, prints that screen's class and texts and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent next = StartTest.afterSplash();
		// The class is loaded by name, so it is cast unchecked to an Activity class.
		Class<?> screen = Class.forName(next.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getName());
		printTexts(root);
		// The decor view is measured and laid out at an exact 480x800 so that drawing has a size.
		// Without this it draws nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text prints its hint in brackets; a field with hint "Name" prints "[Name]",
			// and one with no hint prints "[null]".
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
