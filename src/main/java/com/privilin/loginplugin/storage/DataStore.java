/*
 * One editor is made at first use and kept, so changes made through it pile up until flush, where
 * commit writes them synchronously on the calling thread. Only the context given on that first use
 * is ever used.
 */
package com.privilin.loginplugin.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small key-value store on the "privilin" shared preferences. flush writes the pending
 * changes.
 */
public final class DataStore {
	private static DataStore instance;
	private final SharedPreferences.Editor editor;

	private DataStore(Context context) {
		editor = context.getSharedPreferences("privilin", Context.MODE_PRIVATE).edit();
	}

	public static synchronized DataStore getInstance(Context context) {
		if (instance == null) {
			instance = new DataStore(context);
		}
		return instance;
	}

	public final void flush() {
		editor.commit();
	}
}
