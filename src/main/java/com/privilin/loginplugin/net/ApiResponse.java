/*
 * code is required, and a missing one throws JSONException, as does a null text; message is empty
 * and data null when they are absent. BaseRequest reports every such throw as a server failure.
 */
package com.privilin.loginplugin.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's answer once decrypted: {"code":1000,"message":"...","data":{...}}.
 */
public final class ApiResponse {
	public final int code;
	public final String message;
	public final JSONObject data;

	public ApiResponse(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("no answer");
		}
		JSONObject o = new JSONObject(json);
		code = o.getInt("code");
		message = o.optString("message");
		data = o.optJSONObject("data");
	}
}
