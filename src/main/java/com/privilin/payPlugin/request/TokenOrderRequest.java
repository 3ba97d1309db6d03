/*
 * Fetches an order with the "gtdorder" action for the signed-in user. submit takes only the order
 * id and fills in the app id from LoginManager's AppInfo and the current user from LoginManager,
 * so it relies on a user being logged in; buildParams then reads the user id and token off that
 * user object. Replies are handled as in QueryOrderRequest: on 1000 with data a map of orderid,
 * money and status strings is returned, and failures hand a message to ErrorHandler.
 */
package com.privilin.payPlugin.request;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class TokenOrderRequest extends BaseRequest {
	public TokenOrderRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String orderId = (String) params.get("orderid");

		String appId = (String) params.get("appId");

		// userInfo must be non-null here, since its user id and token are read directly.
		ZHUserInfo userInfo = (ZHUserInfo) params.get("userInfo");
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "mn", orderId);

		Utils.TaskResult.addParam(result, "zp", appId);

		// The user id goes in through addRawParam and the token through addParam.
		Utils.TaskResult.addRawParam(result, "yx", userInfo.getUserId());

		Utils.TaskResult.addParam(result, "tk", userInfo.getToken());

		result = RequestSigner.sign(result, "qm").toList();
		result.add(new BasicNameValuePair("a", "gtdorder"));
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
			result.success = true;
			// A 1000 reply without data stays successful with no order map.
			if (res.data != null) {
				Map order = new HashMap();

				order.put("orderid", res.data.getString("orderid"));

				order.put("money", res.data.getString("money"));

				order.put("status", res.data.getString("status"));
				result.data = order;
			}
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
	public final void submit(String oriOrderId) {
		Map params = new HashMap();

		params.put("orderid", oriOrderId);

		params.put("appId", LoginManager.getAppInfo().appId);

		// The current user is read when submit runs and stored in the map, so buildParams uses
		// this object rather than asking LoginManager again.
		ZHUserInfo userInfo = LoginManager.getCurrentUser();
		params.put("userInfo", userInfo);
		execute(params);
	}
}
