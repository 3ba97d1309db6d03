/*
 * Creates an order with the "corder" action from the user id, token, coin amount, pay type, extra
 * data and app id in the parameter map. The list is signed before the action pair is added. On
 * code 1000 parseResponse copies the submitted parameters into a new map and adds the server's
 * order id and money, so callers get their request values and the server results together. Other
 * codes fail and pass a message to ErrorHandler, using shared texts for 1002 and 1003.
 */
package com.privilin.payPlugin.request;

import android.content.Context;

import com.privilin.lib.Utils;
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

public final class CreateOrderRequest extends BaseRequest {
	public CreateOrderRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String uid = (String) params.get("uid");

		String token = (String) params.get("token");

		String payCoins = (String) params.get("payCoins");

		String payType = (String) params.get("payType");

		String other = (String) params.get("other");

		String appId = (String) params.get("appId");
		List result = new ArrayList();

		// Only the user id goes through addRawParam; every other value uses addParam.
		Utils.TaskResult.addRawParam(result, "fb", uid);

		Utils.TaskResult.addParam(result, "gx", token);

		Utils.TaskResult.addParam(result, "gl", payCoins);

		Utils.TaskResult.addParam(result, "lz", payType);

		Utils.TaskResult.addParam(result, "km", other);

		Utils.TaskResult.addParam(result, "ls", appId);

		result = RequestSigner.sign(result, "qh").toList();
		result.add(new BasicNameValuePair("a", "corder"));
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
			// Copying into a new HashMap keeps the map returned by getParams unchanged when
			// orderid and money are put in.
			Map param = new HashMap((HashMap) getParams());
			// Without data the result still succeeds, carrying only the submitted parameters.
			if (res.data != null) {
				param.put("orderid", res.data.getString("orderid"));
				// money is stored as a Double from getDouble, while the request values were read
				// as Strings.
				param.put("money", res.data.getDouble("money"));
			}
			result.data = param;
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
