/*
 * Looks up an order by its id and app id using the "gtorder" action. Both values are signed and
 * the action pair is added after signing. On code 1000 with data, parseResponse returns a map of
 * orderid, money and status, all read as strings; other codes fail and pass a message to
 * ErrorHandler, with shared texts for 1002 and 1003.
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

public final class QueryOrderRequest extends BaseRequest {
	public QueryOrderRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		// The map must carry orderid and appId; a missing one reaches addParam as null.
		Map params = (HashMap) getParams();

		String orderId = (String) params.get("orderid");

		String appId = (String) params.get("appId");
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "ef", orderId);

		Utils.TaskResult.addParam(result, "gh", appId);

		result = RequestSigner.sign(result, "ik").toList();
		result.add(new BasicNameValuePair("a", "gtorder"));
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
			// A 1000 reply without data leaves success true but data unset.
			if (res.data != null) {
				Map order = new HashMap();

				order.put("orderid", res.data.getString("orderid"));

				// money is kept as a String here, whereas CreateOrderRequest and
				// OrderVerifyRequest store it as a Double.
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
}
