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
 * Sends the "checktoken" action to check that a user's token is still valid. The caller's map
 * holds "uid", "token" and "appId". On success, data is a HashMap with the server's "uid"; an
 * invalid token answers 1003.
 */
public final class AccountTask extends TaskBase {
	public AccountTask(Context context) {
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
		result.add(new BasicNameValuePair("a", "checktoken"));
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
			// The callers read the map, so a 1000 answer without data fails as an unreadable answer.
			Map data = new HashMap();

			data.put("uid", res.data.getString("uid"));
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
}
