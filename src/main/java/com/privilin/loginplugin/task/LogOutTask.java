package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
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
 * Sends the "logout" action so the server forgets the token. The caller's map holds "uid",
 * "token" and "appId". The answer carries no data; LoginManager sends it without a callback.
 */
public final class LogOutTask extends TaskBase {
	public LogOutTask(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String uid = (String) params.get("uid");

		String token = (String) params.get("token");

		String appId = (String) params.get("appId");
		List result = new ArrayList();

		Utils.TaskResult.addRawParam(result, "ui", uid);

		Utils.TaskResult.addParam(result, "tk", token);

		Utils.TaskResult.addParam(result, "ai", appId);

		result = RequestSigner.sign(result, "sg").toList();
		result.add(new BasicNameValuePair("a", "logout"));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			result.success = true;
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
}
