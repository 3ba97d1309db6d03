/*
 * Checks for an app update. startCheck puts the app id, the package name and two caller flags into
 * one map and passes it to execute. fields sends three of those values, readData turns a
 * successful answer into a map, and doInBackground rebuilds the data of any failed run from the
 * flags. On success isTestMode holds the server's flag, but on failure it holds the caller's
 * showLoadingForceUpdate, so anyone reading isTestMode must check success first.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "checkupdate" action for the game. On success, data is a HashMap with isForceUpdate,
 * version, isTestMode, isDataExsit, app_webview_url and clientData (the apk URL). On any failure,
 * data is a HashMap with ifErrorType (the ifPublish given) and isTestMode (the
 * showLoadingForceUpdate given), which the retry listeners hand back.
 */
public final class UpdateChecker extends TaskBase {
	public UpdateChecker(Context context) {
		super(context, "checkupdate");
	}

	@Override
	protected final List fields(Map params) {
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "ai", (String) params.get("appId"));

		Utils.TaskResult.addParam(result, "pk", (String) params.get("packageName"));

		// ifPublish is put in as a boxed Integer, so String.valueOf turns it into text such as
		// "1"; a plain (String) cast like the two above would throw ClassCastException.
		Utils.TaskResult.addParam(result, "ip", String.valueOf(params.get("ifPublish")));
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Utils.TaskResult doInBackground(Object params) {
		Utils.TaskResult result = super.doInBackground(params);
		// Network failures come from BaseRequest before parseResponse, so the failure data is
		// filled here for every failure.
		if (!result.success) {
			// startCheck passes a HashMap, so the cast holds for its calls; a map of another type
			// handed to execute would throw ClassCastException here.
			Map map = (HashMap) params;
			Map data = new HashMap();

			data.put("ifErrorType", map.get("ifPublish"));

			data.put("isTestMode", map.get("showLoadingForceUpdate"));
			// Only data is replaced; the failure's code and message stay as the base run set them.
			result.data = data;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object readData(JSONObject data) throws JSONException {
		Map result = new HashMap();

		// getBoolean and getString throw JSONException when a key is missing or has the wrong
		// type, so all six keys must be present for the answer to parse.
		result.put("isForceUpdate", data.getBoolean("isForceUpdate"));

		result.put("version", data.getString("version"));

		result.put("isTestMode", data.getBoolean("isTestMode"));

		result.put("isDataExsit", data.getBoolean("isDataExsit"));

		result.put("app_webview_url", data.getString("app_webview_url"));

		result.put("clientData", data.getString("clientData"));
		return result;
	}

	@SuppressWarnings("unchecked")
	public final void startCheck(boolean showLoadingForceUpdate, int ifPublish) {
		AppInfo appInfo = LoginManager.getAppInfo();
		Map params = new HashMap();

		params.put("appId", appInfo.appId);

		params.put("packageName", appInfo.packageName);

		params.put("ifPublish", ifPublish);

		// Not sent; doInBackground hands it back in the failure data.
		params.put("showLoadingForceUpdate", showLoadingForceUpdate);
		execute(params);
	}
}
