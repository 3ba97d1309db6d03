/*
 * getChannelId reads another installed package's meta-data and returns its channel_id as text, or
 * "" when that package, its meta-data or the key is missing.
 */
package com.privilin.payPlugin.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the channel id from the assistant app's application meta-data "channel_id".
 */
public final class ChannelProvider {
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					"me.privilin.androidassist", PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel_id") != null) {
				// A number in the manifest's meta-data comes back as an Integer.
				return String.valueOf(info.metaData.get("channel_id"));
			}
		} catch (Exception e) {
			// An uninstalled package ends up here as a NameNotFoundException.
			e.printStackTrace();
		}
		// Every failure path gives "", never null.
		return "";
	}
}
