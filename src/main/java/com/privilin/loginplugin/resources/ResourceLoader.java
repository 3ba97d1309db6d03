/*
 * getInstance keeps a single loader tied to the application context, and getDrawable checks its
 * bitmap map before reading the asset. A file that is missing, or that BitmapFactory can't decode,
 * gives null and is not cached, so it is tried again on the next call.
 */
package com.privilin.loginplugin.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the SDK's images from the app's assets, one loader per app. Each image is read once; every
 * call gets its own drawable of the kept bitmap, so views never share a drawable's state.
 */
public final class ResourceLoader {
	private static ResourceLoader instance;

	private Context context;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private ResourceLoader(Context context) {
		this.context = context;
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context: a different one replaces the loader, and every cached
		// bitmap with it.
		if (instance == null || instance.context != app) {
			instance = new ResourceLoader(app);
		}
		return instance;
	}

	/**
	 * @param name file name in the assets, e.g. "zh_close_normal.png"
	 * @return the image, or null when the assets hold no such file
	 */
	public synchronized BitmapDrawable getDrawable(String name) {
		Bitmap bitmap = bitmaps.get(name);
		if (bitmap == null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			if (bitmap == null) {
				return null;
			}
			bitmaps.put(name, bitmap);
		}
		// The bitmaps are kept for the loader's life; only the wrapping drawable is new on each
		// call.
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
