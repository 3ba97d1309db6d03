/*
 * Built from a context, whose package name it copies; the one-argument constructor leaves appId
 * null, which LoginTask then leaves out of its form.
 */
package com.privilin.loginplugin;

import android.content.Context;

/**
 * The game as the platform knows it: its app id and package.
 */
public final class AppInfo {
	public String appId;
	public String packageName;

	public AppInfo(Context context) {
		this(context, null);
	}

	public AppInfo(Context context, String appId) {
		this.appId = appId;
		this.packageName = context.getPackageName();
	}
}
