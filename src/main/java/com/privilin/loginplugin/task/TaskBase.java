/*
 * execute must be given a Map, because buildParams casts getParams to one and hands it to fields.
 * All tasks post to one fixed ac.php URL, which ConfigLoader may move to another server.
 * parseResponse decrypts the answer before reading it as JSON, and a failure's message goes to
 * ErrorHandler.handleError before the result is returned.
 */
package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.net.ApiResponse;
import com.privilin.loginplugin.net.BaseRequest;
import com.privilin.loginplugin.security.signing.RequestSigner;
import com.privilin.loginplugin.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the login plugin's tasks: each one posts its action to the platform's ac.php, its fields
 * signed under "sg" and the action added after signing, and reads the answer as the pay requests
 * do: 1000 gives the task's data, any other code a failure with its message.
 */
public abstract class TaskBase extends BaseRequest {
	private final String action;

	public TaskBase(Context context, String action) {
		super("https://api.gameplatform.example/ac.php", true, context);
		this.action = action;
	}

	/**
	 * The fields before signing; by default the user's: "uid", "token" and "appId" of the caller's
	 * map.
	 */
	protected List fields(Map params) {
		List result = new ArrayList();

		// ui is sent even when null, as an empty value; tk and ai are left out when null.
		Utils.TaskResult.addRawParam(result, "ui", (String) params.get("uid"));

		Utils.TaskResult.addParam(result, "tk", (String) params.get("token"));

		Utils.TaskResult.addParam(result, "ai", (String) params.get("appId"));
		return result;
	}

	/** The success data; the callers read it, so a 1000 answer without it is an unreadable answer. */
	protected abstract Object readData(JSONObject data) throws JSONException;

	@SuppressWarnings("unchecked")
	@Override
	protected final List buildParams() {
		// getParams is the object given to the latest execute.
		List result = RequestSigner.sign(fields((Map) getParams()), "sg").toList();
		result.add(new BasicNameValuePair("a", action));
		return result;
	}

	@Override
	protected final Utils.TaskResult parseResponse(Object extra, String response)
			throws JSONException {
		Utils.TaskResult result = new Utils.TaskResult();
		ApiResponse res = new ApiResponse(RequestSigner.decrypt(response));
		if (res.code == 1000) {
			result.success = true;
			// With no data in the answer, readData gets null and its first read throws, which
			// BaseRequest turns into the server error.
			result.data = readData(res.data);
		} else {
			result.success = false;
			result.code = res.code;
			// 1002 and 1003 get the SDK's own messages; any other code keeps the server's message.
			if (res.code == 1002) {
				result.message = ErrorMessages.serverExceptionMessage;
			} else if (res.code == 1003) {
				result.message = ErrorMessages.idleLogoutMessage;
			} else {
				result.message = res.message;
			}
			ErrorHandler.handleError(result.message);
		}
		return result;
	}

	/** A user as login, tlogin and userinfo answer it; userinfo sends no token. */
	static ZHUserInfo readUser(JSONObject data) throws JSONException {
		ZHUserInfo user = new ZHUserInfo();
		user.uid = data.getString("uid");
		// optString with a null default leaves token null when the field is absent; money and
		// secure must be present, or JSONException is thrown.
		user.token = data.optString("token", null);
		user.setPrivilinMoney(data.getDouble("money"));
		user.setSecureLevel(data.getInt("secure"));
		return user;
	}
}
