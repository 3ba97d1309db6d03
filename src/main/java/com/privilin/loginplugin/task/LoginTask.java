/*
 * fields builds the form in a fixed order, us, pw and ai, then div, fc and cl from device, and the
 * signature covers them in that order. readData leaves the reading of the answer to
 * TaskBase.readUser.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "login" action with an account and password. The caller's map holds "user" (its uid
 * is the typed account), "pwd", "appInfo", "devInfo" and "channelID". On success, data is the
 * logged-in ZHUserInfo with its new token, balance and secure level.
 */
public final class LoginTask extends TaskBase {
	public LoginTask(Context context) {
		super(context, "login");
	}

	@Override
	protected final List fields(Map params) {
		List result = new ArrayList();

		// Raw fields: an account or password that is null is still sent, as an empty value.
		Utils.TaskResult.addRawParam(result, "us", ((ZHUserInfo) params.get("user")).uid);

		Utils.TaskResult.addRawParam(result, "pw", (String) params.get("pwd"));

		// Left out of the form when the AppInfo has no appId.
		Utils.TaskResult.addParam(result, "ai", ((AppInfo) params.get("appInfo")).appId);

		device(result, params);
		return result;
	}

	/** The device and channel fields that both logins send. */
	static void device(List result, Map params) {
		DeviceInfo devInfo = (DeviceInfo) params.get("devInfo");

		// With no DeviceInfo, div and fc are sent empty rather than left out.
		Utils.TaskResult.addRawParam(result, "div", Utils.TaskResult.getDivInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "fc", Utils.TaskResult.getFcInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "cl", (String) params.get("channelID"));
	}

	@Override
	protected final Object readData(JSONObject data) throws JSONException {
		return readUser(data);
	}
}
