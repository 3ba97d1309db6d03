/*
 * Uses TaskBase's default fields. A missing uid throws JSONException, and missing data throws a
 * NullPointerException; BaseRequest turns both into the server error.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "checktoken" action to check that a user's token is still valid. The caller's map
 * holds "uid", "token" and "appId". On success, data is a HashMap with the server's "uid"; an
 * invalid token answers 1003.
 */
public final class AccountTask extends TaskBase {
	public AccountTask(Context context) {
		super(context, "checktoken");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object readData(JSONObject data) throws JSONException {
		Map result = new HashMap();
		result.put("uid", data.getString("uid"));
		return result;
	}
}
