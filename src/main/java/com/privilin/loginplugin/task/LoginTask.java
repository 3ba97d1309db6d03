package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.DeviceInfo;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Sends the "login" action with an account and password. The caller's map holds "user" (its uid
 * is the typed account), "pwd", "appInfo", "devInfo" and "channelID". On success, data is the
 * logged-in ZHUserInfo with its new token, balance and secure level.
 */
public final class LoginTask extends TaskBase {
	public LoginTask(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		ZHUserInfo user = (ZHUserInfo) params.get("user");

		String pwd = (String) params.get("pwd");

		AppInfo appInfo = (AppInfo) params.get("appInfo");

		DeviceInfo devInfo = (DeviceInfo) params.get("devInfo");

		String channelId = (String) params.get("channelID");
		List result = new ArrayList();

		Utils.TaskResult.addRawParam(result, "us", user.uid);

		Utils.TaskResult.addRawParam(result, "pw", pwd);

		Utils.TaskResult.addParam(result, "ai", appInfo.appId);

		Utils.TaskResult.addRawParam(result, "div",
				Utils.TaskResult.getDivInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "fc",
				Utils.TaskResult.getFcInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "cl", channelId);

		result = RequestSigner.sign(result, "sg").toList();
		result.add(new BasicNameValuePair("a", "login"));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			// The caller reads the user, so a 1000 answer without data fails as an unreadable answer.
			ZHUserInfo user = new ZHUserInfo();
			user.uid = res.data.getString("uid");
			user.token = res.data.getString("token");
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
}
