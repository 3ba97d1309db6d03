/*
 * The constructor prepares one CheckAppRequest, whose callback only logs, and posts the request's
 * execution instead of running it here.
 */
package com.privilin.payPlugin.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.request.CheckAppRequest;

import java.util.HashMap;

/**
 * Sends the app check once and logs the answer. It is built in PayPlugin's constructor, which init
 * runs before it sets LoginManager's AppInfo, so the request goes out from a post to the main
 * looper, after init has returned.
 */
public final class CheckEnableManager {
	/**
	 * The request is kept in a field so the posted runnable can reach the one built in the
	 * constructor.
	 */
	private CheckAppRequest request;

	public CheckEnableManager(Context context) {
		request = new CheckAppRequest(context);
		request.setCallback(new ResultCallback() {
			@Override
			void onSuccess(Object data) {
				Log.d("CheckEnableManager", "app status: " + data);
			}

			@Override
			void onFailure(ZHErrorInfo error) {
				Log.d("CheckEnableManager", "app check failed: " + error.desc);
			}
		});
		// The post runs on the main thread at its next turn, whichever thread built the manager,
		// so the AppInfo read inside happens later than this constructor.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<>();
				map.put("appInfo", LoginManager.getAppInfo());
				request.execute(map);
			}
		});
	}
}
