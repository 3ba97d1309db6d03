/*
 * Uses TaskBase's default fields, and because readData ignores its argument, any 1000 answer
 * succeeds with null data, even one that has no data at all.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the "logout" action so the server forgets the token. The caller's map holds "uid",
 * "token" and "appId". The answer carries no data; LoginManager sends it without a callback.
 */
public final class LogOutTask extends TaskBase {
	public LogOutTask(Context context) {
		super(context, "logout");
	}

	@Override
	protected final Object readData(JSONObject data) {
		return null;
	}
}
