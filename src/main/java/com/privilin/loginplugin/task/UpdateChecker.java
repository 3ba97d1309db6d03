package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Sends the "checkupdate" action for the game. On success, data is a HashMap with isForceUpdate,
 * version, isTestMode, isDataExsit, app_webview_url and clientData (the apk URL). On any failure,
 * data is a HashMap with ifErrorType (the ifPublish given) and isTestMode (the
 * showLoadingForceUpdate given), which the retry listeners hand back.
 */
public final class UpdateChecker extends TaskBase {
	public UpdateChecker(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String appId = (String) params.get("appId");

		String packageName = (String) params.get("packageName");

		Integer ifPublish = (Integer) params.get("ifPublish");
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "ai", appId);

		Utils.TaskResult.addParam(result, "pk", packageName);

		Utils.TaskResult.addParam(result, "ip", String.valueOf(ifPublish));

		result = RequestSigner.sign(result, "sg").toList();
		result.add(new BasicNameValuePair("a", "checkupdate"));
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Utils.TaskResult doInBackground(Object params) {
		Utils.TaskResult result = super.doInBackground(params);
		// Network failures come from BaseRequest before parseResponse, so the failure data is
		// filled here for every failure.
		if (!result.success) {
			Map map = (HashMap) params;
			Map data = new HashMap();

			data.put("ifErrorType", map.get("ifPublish"));

			data.put("isTestMode", map.get("showLoadingForceUpdate"));
			result.data = data;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			// LoginManager reads every key, so a 1000 answer without them fails as an unreadable answer.
			Map data = new HashMap();

			data.put("isForceUpdate", res.data.getBoolean("isForceUpdate"));

			data.put("version", res.data.getString("version"));

			data.put("isTestMode", res.data.getBoolean("isTestMode"));

			data.put("isDataExsit", res.data.getBoolean("isDataExsit"));

			data.put("app_webview_url", res.data.getString("app_webview_url"));

			data.put("clientData", res.data.getString("clientData"));
			result.success = true;
			result.data = data;
		} else if (res.code == 1001) {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
			ErrorHandler.handleError(result.message);
		} else if (res.code == 1002) {
			result.success = false;
			result.code = res.code;
			result.message = ErrorMessages.serverExceptionMessage;

			ErrorHandler.handleError(ErrorMessages.serverExceptionMessage);
		} else if (res.code == 1003) {
			result.success = false;
			result.code = res.code;
			result.message = ErrorMessages.idleLogoutMessage;

			ErrorHandler.handleError(ErrorMessages.idleLogoutMessage);
		} else {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
			ErrorHandler.handleError(result.message);
		}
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
