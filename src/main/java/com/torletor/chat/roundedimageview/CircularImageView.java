/*
 * Clips a NetworkImageView to the largest circle centred in the view before the image is drawn.
 */
package com.torletor.chat.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside a circle.
 */
public class CircularImageView extends NetworkImageView {

	/**
	 * A field, so onDraw allocates nothing. It is reset on every draw because the size can change.
	 */
	private final Path clip = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side. A 100×60 view gets a circle of radius 30 centred at
		// (50, 30), and the corners outside it stay undrawn.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
