/*
 * queryUserInfo puts the uid, the current user's token and the app id into one map for execute,
 * and readData hands the answer to the shared readUser parser.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.loginplugin.LoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "userinfo" action for a user, with the current user's token. On success, data is a
 * ZHUserInfo with the uid, balance and secure level; an invalid token answers 1003.
 */
public final class UserInfoTask extends TaskBase {
	public UserInfoTask(Context context) {
		super(context, "userinfo");
	}

	@Override
	protected final Object readData(JSONObject data) throws JSONException {
		// This is the same parser UserLoginTask uses, so both tasks deliver user data of the same
		// shape.
		return readUser(data);
	}

	@SuppressWarnings("unchecked")
	public final void queryUserInfo(String uid) {
		Map params = new HashMap();

		params.put("uid", uid);

		// The callers query only while a user is logged in.
		params.put("token", LoginManager.getCurrentUser().token);

		// The app id is read when the query is made, not when the task is built.
		params.put("appId", LoginManager.getAppInfo().appId);
		execute(params);
	}
}
