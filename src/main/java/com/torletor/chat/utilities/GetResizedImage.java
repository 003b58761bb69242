/*
 * Reads only the image bounds first, then decodes at the largest power-of-two sample size that
 * keeps both sides at or above the size asked for.
 */
package com.torletor.chat.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes an image file at no more than about the size asked for.
 */
public class GetResizedImage {

	public Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		// For 4000×3000 and a request of 1000×750, the size goes 1→2→4 and stops there, since
		// 4000/8 = 500 < 1000. The decode comes out at 1000×750.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
