package com.torletor.chat;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: one Volley request queue and one image loader for every screen.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until onCreate has run, getInstance returns null.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built on the application context, so the queue holds no activity alive.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// No sizeOf override, so the cache counts entries: it keeps the 20 most recently used
			// bitmaps, whatever their byte size.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets Volley's cancelAll(tag) drop every request queued under it.
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
