/*
 * Asks the server whether a paid order has been received, using the "order_verify" action. submit
 * packs user, token, app, order id, status, amount and pay type into a map and runs the request;
 * buildParams reads the same keys back, so the key names in both methods must stay matched.
 * parseResponse starts from a copy of the submitted map and, on code 1000, counts the order as
 * verified only when data has verify equal to 1, also taking a server money value when present. No
 * branch here calls ErrorHandler.
 */
package com.privilin.payPlugin.request;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class OrderVerifyRequest extends BaseRequest {
	public OrderVerifyRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		Map params = (HashMap) getParams();

		String uid = (String) params.get("uid");

		String token = (String) params.get("token");

		String orderId = (String) params.get("orderid");

		String status = (String) params.get("status");

		String money = (String) params.get("payMoney");

		String other = (String) params.get("other");

		String appId = (String) params.get("appId");

		String payType = (String) params.get("type");
		List result = new ArrayList();

		// Only the user id goes through addRawParam; the other values use addParam before signing.
		Utils.TaskResult.addRawParam(result, "xml", uid);

		Utils.TaskResult.addParam(result, "fj", token);

		Utils.TaskResult.addParam(result, "cq", orderId);

		Utils.TaskResult.addParam(result, "ls", status);

		Utils.TaskResult.addParam(result, "nx", money);

		Utils.TaskResult.addParam(result, "sz", other);

		Utils.TaskResult.addParam(result, "hn", appId);

		Utils.TaskResult.addParam(result, "pt", payType);

		result = RequestSigner.sign(result, "js").toList();
		result.add(new BasicNameValuePair("a", "order_verify"));
		return result;
	}

	@SuppressWarnings("unchecked")
	public final void submit(String uid, String token, String appId,
			String orderId, String status, String payMoney, String other,
			String type) {
		Map params = new HashMap();

		params.put("uid", uid);

		params.put("token", token);

		params.put("appId", appId);

		params.put("orderid", orderId);

		params.put("status", status);

		params.put("payMoney", payMoney);

		params.put("type", type);
		// A null or empty other is left out of the map, so buildParams then reads null for it.
		if ((other != null) && (other.length() != 0)) {
			params.put("other", other);
		}
		execute(params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		Map params = (HashMap) getParams();
		Map orderInfo = new HashMap();
		// The copy lets the caller get back the submitted values, plus the server's money, without
		// changing the map held by getParams.
		orderInfo.putAll(params);
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		if (res.code == 1000) {
			// verify starts at 0, so a 1000 reply without data is treated as not received.
			int verify = 0;
			if (res.data != null) {
				verify = res.data.getInt("verify");
				if (res.data.has("money")) {
					orderInfo.put("money", res.data.getDouble("money"));
				}
			}
			if (verify == 1) {
				result.success = true;
			} else {
				result.success = false;
				// A 1000 reply whose verify is not 1 becomes a failure but still returns the order
				// map; for example verify 0 with money 6.0 gives success false and data holding
				// money 6.0 beside the submitted values.
				result.code = ErrorCodes.accountLockedCode;

				result.message = ErrorMessages.orderNotReceivedMessage;
			}
			result.data = orderInfo;
		} else if (res.code == 1001) {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
		} else if (res.code == 1002) {
			result.success = false;
			result.code = res.code;
			result.message = ErrorMessages.serverExceptionMessage;
		} else {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
		}
		return result;
	}
}
