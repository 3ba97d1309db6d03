/*
 * fields turns the caller's map into the tlogin request. The uid is added as a raw parameter, the
 * token and app id as ordinary ones, and then LoginTask.device appends the device fields from the
 * same map. readData reuses readUser.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "tlogin" action: logs in again with a recorded user's token. The caller's map holds
 * "uid", "token", "appInfo", "devInfo" and "channelID". On success, data is the ZHUserInfo as
 * LoginTask gives it; an unknown token answers 1003.
 */
public final class UserLoginTask extends TaskBase {
	public UserLoginTask(Context context) {
		super(context, "tlogin");
	}

	@Override
	protected final List fields(Map params) {
		List result = new ArrayList();

		// The uid goes through addRawParam, unlike the token and app id that follow.
		Utils.TaskResult.addRawParam(result, "ui", (String) params.get("uid"));

		Utils.TaskResult.addParam(result, "tk", (String) params.get("token"));

		// appInfo must be an AppInfo object, not an id string; a missing entry throws
		// NullPointerException here.
		Utils.TaskResult.addParam(result, "ai", ((AppInfo) params.get("appInfo")).appId);

		LoginTask.device(result, params);
		return result;
	}

	@Override
	protected final Object readData(JSONObject data) throws JSONException {
		return readUser(data);
	}
}
