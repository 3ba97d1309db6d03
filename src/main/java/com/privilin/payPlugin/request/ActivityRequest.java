/*
 * Fetches activity details for the current app. buildParams reads the AppInfo stored under
 * "appInfo" in the request parameters, adds its app id, signs the list and only then appends the
 * "getactivity" action pair. parseResponse decrypts the body, parses it into an ApiResponse and,
 * on code 1000, copies title and ltitle plus the optional banner and price into a map that becomes
 * the result data.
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
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class ActivityRequest extends BaseRequest {
	public ActivityRequest(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}

	@Override
	protected final List buildParams() {
		AppInfo appInfo = (AppInfo) ((HashMap) getParams()).get("appInfo");
		List result = new ArrayList();

		Utils.TaskResult.addParam(result, "ad", appInfo.appId);

		// The action pair is added after signing, so it is not part of the list passed to
		// RequestSigner.sign.
		result = RequestSigner.sign(result, "sn").toList();
		result.add(new BasicNameValuePair("a", "getactivity"));
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		response = RequestSigner.decrypt(response);
		ApiResponse res = new ApiResponse(response);
		// Only codes 1000, 1001 and 1002 set any fields; for other codes the TaskResult is
		// returned as freshly constructed.
		if (res.code == 1000) {
			result.success = true;
			Map data = new HashMap();
			// getString throws JSONException when title or ltitle is missing, which ends
			// parseResponse, whereas banner and price are checked with has first.
			data.put("title", res.data.getString("title"));
			data.put("ltitle", res.data.getString("ltitle"));
			if (res.data.has("banner")) {
				data.put("banner", res.data.getString("banner"));
			}
			if (res.data.has("price")) {
				data.put("price", res.data.getString("price"));
			}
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
		}
		return result;
	}

}
