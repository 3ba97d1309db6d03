/*
 * checkToken fails at once when there is no user or token. Otherwise a new AccountTask carries the
 * uid, token and app id, and its ResultCallback passes either the answer's uid or the failure's
 * code and message to the listener.
 */
package com.privilin.payPlugin.manager;

import android.content.Context;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.task.AccountTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the current user's token with the server. Each call sends its own AccountTask (not
 * LoginManager's) bound to its own listener.
 */
public final class CheckTokenManager {
	private Context context;

	public CheckTokenManager(Context context) {
		this.context = context;
	}

	public final void checkToken(final OnCheckTokenListener listener) {
		ZHUserInfo user = LoginManager.getCurrentUser();
		// Without a logged-in user there is nothing to check, so it fails at once.
		if (user == null || user.token == null) {
			ZHErrorInfo info = new ZHErrorInfo();
			// The code is sessionInvalidCode, even when a user exists but has no token.
			info.code = ErrorCodes.sessionInvalidCode;
			info.desc = ErrorMessages.notLoggedInMessage;
			listener.onCheckTokenFailed(info);
			return;
		}
		// Each call gets its own task, so setting this callback leaves LoginManager's shared
		// account task, which AccountView uses, untouched.
		AccountTask accountTask = new AccountTask(context);
		accountTask.setCallback(new ResultCallback() {
			@Override
			void onSuccess(Object data) {
				// The answer must be a Map with uid as a String; the listener receives that uid,
				// not the local one.
				listener.onCheckTokenSuccess((String) ((Map) data).get("uid"));
			}

			@Override
			void onFailure(ZHErrorInfo error) {
				listener.onCheckTokenFailed(error);
			}
		});
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", user.uid);
		map.put("token", user.token);
		map.put("appId", LoginManager.getAppInfo().appId);
		accountTask.execute(map);
	}
}
