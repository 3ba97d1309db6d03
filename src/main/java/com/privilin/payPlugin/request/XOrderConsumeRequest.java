/*
 * Consumes coins for a purchase with the "xorder_consume" action, carrying user id, pwd, token,
 * user order id, amount, goods, app, device, user parameter and channel values from the parameter
 * map. The user id, pwd, device entries, user parameter and channel go through addRawParam and the
 * rest through addParam, in a fixed order; the list is then signed and the action pair appended.
 * parseResponse decrypts the reply, writes it to standard output, and on code 1000 returns the
 * server's money string as data. Failure branches record a code and message and report the message
 * through ErrorHandler.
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

public final class XOrderConsumeRequest extends BaseRequest {
	public XOrderConsumeRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String uid = (String) params.get("uid");

		String pwd = (String) params.get("pwd");

		String consumeCoins = (String) params.get("consumeCoins");

		String goodName = (String) params.get("goodName");

		String goodDes = (String) params.get("goodDes");

		String other = (String) params.get("other");

		String appId = (String) params.get("appId");

		String userOrderId = (String) params.get("user_orderid");

		DeviceInfo devInfo = (DeviceInfo) params.get("devInfo");

		String channelId = (String) params.get("channelID");

		String userParam = (String) params.get("userParam");
		String token = (String) params.get("token");
		List result = new ArrayList();

		Utils.TaskResult.addRawParam(result, "gx", uid);

		Utils.TaskResult.addRawParam(result, "hn", pwd);

		Utils.TaskResult.addParam(result, "ud", userOrderId);

		Utils.TaskResult.addParam(result, "xz", consumeCoins);

		Utils.TaskResult.addParam(result, "wh", goodName);

		Utils.TaskResult.addParam(result, "cd", goodDes);

		Utils.TaskResult.addParam(result, "yn", other);

		Utils.TaskResult.addParam(result, "sd", appId);

		// One DeviceInfo supplies both the div and fc entries.
		Utils.TaskResult.addRawParam(result, "div",
				Utils.TaskResult.getDivInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "fc",
				Utils.TaskResult.getFcInfo(devInfo));

		Utils.TaskResult.addRawParam(result, "km", userParam);

		Utils.TaskResult.addRawParam(result, "cl", channelId);

		// The token is the last value added, so it ends the list passed to sign.
		Utils.TaskResult.addParam(result, "tk", token);

		result = RequestSigner.sign(result, "jx").toList();
		result.add(new BasicNameValuePair("a", "xorder_consume"));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		System.out.println("pay:" + response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			result.success = true;
			if (res.data != null) {
				// A 1000 reply without data still succeeds, with no money value.
				result.data = res.data.getString("money");
			}
		} else if (res.code == 1001) {
			result.success = false;
			// On 1001, a data "result" of "5" is turned into code 5 so callers can tell that case
			// apart from other 1001 failures. Without data or "result" it stays 1001.
			if (res.data != null && res.data.optString("result").equals("5")) {
				result.code = 5;
			} else {
				result.code = res.code;
			}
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
			// Code 1003 reports the shared idle-logout text rather than the server's message.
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
