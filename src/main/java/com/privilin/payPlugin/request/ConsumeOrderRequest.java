/*
 * Places a consume order with the "dorder" action and returns the server's order id. buildParams
 * reads the user id, token, coin amount, goods, app, channel, pay type and device values from the
 * parameter map and adds them in a fixed order, some through addRawParam and others through
 * addParam. The device info is expanded into two entries by getDivInfo and getFcInfo. The list is
 * signed before the action pair is appended. Failures record the code and a message and hand the
 * message to ErrorHandler, with shared texts replacing the server's for 1002 and 1003.
 */
package com.privilin.payPlugin.request;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.DeviceInfo;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class ConsumeOrderRequest extends BaseRequest {
	public ConsumeOrderRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		// Each value is read by a fixed key and cast; a missing key yields null, while a value of
		// another type under one of these keys throws ClassCastException.
		Map params = (HashMap) getParams();

		String uid = (String) params.get("uid");

		String token = (String) params.get("token");

		String consumeCoins = (String) params.get("consumeCoins");

		String goodName = (String) params.get("goodName");

		String goodDes = (String) params.get("goodDes");

		String other = (String) params.get("other");

		String appId = (String) params.get("appId");

		String userOrderId = (String) params.get("user_orderid");

		DeviceInfo devInfo = (DeviceInfo) params.get("devInfo");

		String channelId = (String) params.get("channelID");

		String payType = (String) params.get("pay_type");

		String userParam = (String) params.get("userParam");
		List result = new ArrayList();

		// The user id, device entries, user parameter and channel id use addRawParam; the
		// remaining values use addParam.
		Utils.TaskResult.addRawParam(result, "yx", uid);

		Utils.TaskResult.addParam(result, "zc", token);

		Utils.TaskResult.addParam(result, "cc", userOrderId);

		Utils.TaskResult.addParam(result, "mm", consumeCoins);

		Utils.TaskResult.addParam(result, "sw", goodName);

		Utils.TaskResult.addParam(result, "an", goodDes);

		Utils.TaskResult.addParam(result, "md", other);

		Utils.TaskResult.addParam(result, "wb", appId);

		// The same DeviceInfo feeds both the div entry and the fc entry.
		Utils.TaskResult.addRawParam(result, "div",
				Utils.TaskResult.getDivInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "fc",
				Utils.TaskResult.getFcInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "up", userParam);

		Utils.TaskResult.addRawParam(result, "cl", channelId);

		Utils.TaskResult.addParam(result, "pt", payType);

		result = RequestSigner.sign(result, "rj").toList();
		result.add(new BasicNameValuePair("a", "dorder"));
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
			// A 1000 reply without data still counts as success but leaves the order id unset, so
			// callers must allow null data.
			if (res.data != null) {
				result.data = res.data.getString("orderid");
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
			// Code 1003 reports the shared idle-logout text instead of the server's message.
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
