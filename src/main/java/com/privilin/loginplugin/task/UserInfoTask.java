package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserInfo;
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
 * Sends the "userinfo" action for a user, with the current user's token. On success, data is a
 * ZHUserInfo with the uid, balance and secure level; an invalid token answers 1003.
 */
public final class UserInfoTask extends TaskBase {
	public UserInfoTask(Context context) {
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
		result.add(new BasicNameValuePair("a", "userinfo"));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			// The callers read the user, so a 1000 answer without data fails as an unreadable answer.
			ZHUserInfo user = new ZHUserInfo();
			user.uid = res.data.getString("uid");
			user.setPrivilinMoney(res.data.getDouble("money"));
			user.setSecureLevel(res.data.getInt("secure"));
			result.success = true;
			result.data = user;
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
	public final void queryUserInfo(String uid) {
		Map params = new HashMap();

		params.put("uid", uid);

		// The callers query only while a user is logged in.
		params.put("token", LoginManager.getCurrentUser().token);

		params.put("appId", LoginManager.getAppInfo().appId);
		execute(params);
	}
}
