/*
 * Checks the current app against the platform using its app id and package name, both taken from
 * the AppInfo under "appInfo". The parameters are signed first and the "checkapp" action pair is
 * appended afterwards. On code 1000 the result data is the server's "status" string, and each
 * failure branch records a code and message and passes the message to ErrorHandler.
 */
package com.privilin.payPlugin.request;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.AppInfo;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class CheckAppRequest extends BaseRequest {
	public CheckAppRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@Override
	protected final List buildParams() {
		// getParams is cast to HashMap, so execute must have been given a HashMap holding an
		// AppInfo under "appInfo".
		AppInfo appInfo = (AppInfo) ((HashMap) getParams()).get("appInfo");
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "ap", appInfo.appId);

		Utils.TaskResult.addParam(result, "ak", appInfo.packageName);

		result = RequestSigner.sign(result, "an").toList();
		result.add(new BasicNameValuePair("a", "checkapp"));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		// Codes 1000 to 1002 are handled apart; any other code fails with the server's message.
		if (res.code == 1000) {
			result.success = true;
			result.data = res.data.getString("status");
		} else if (res.code == 1001) {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
			ErrorHandler.handleError(result.message);
		} else if (res.code == 1002) {
			result.success = false;
			result.code = res.code;
			// For 1002 the server's own text is replaced by the shared server-exception message.
			result.message = ErrorMessages.serverExceptionMessage;

			ErrorHandler.handleError(ErrorMessages.serverExceptionMessage);
		} else {
			result.success = false;
			result.code = res.code;
			result.message = res.message;
			ErrorHandler.handleError(result.message);
		}
		return result;
	}

}
