/*
 * getActivity builds a fresh ActivityRequest for each call and attaches a ResultCallback that
 * unpacks title and ltitle from the answer map for the listener. It then runs the request with the
 * current AppInfo. The manager itself holds only the context.
 */
package com.privilin.payPlugin.manager;

import android.content.Context;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.callback.OnGetActivityListener;
import com.privilin.payPlugin.request.ActivityRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the promotion notice shown on the pay and recharge screens. Each call sends its own
 * request bound to its own listener, so both screens can ask at once.
 */
public final class ActivityManager {
	private Context context;

	public ActivityManager(Context context) {
		this.context = context;
	}

	public final void getActivity(final OnGetActivityListener listener) {
		ActivityRequest request = new ActivityRequest(context);
		request.setCallback(new ResultCallback() {
			@Override
			void onSuccess(Object data) {
				// A successful answer must be a Map; a missing key reaches the listener as null.
				Map notice = (Map) data;
				listener.onGetSuccess((String) notice.get("title"), (String) notice.get("ltitle"));
			}

			@Override
			void onFailure(ZHErrorInfo error) {
				listener.onGetFailed(error);
			}
		});
		// AppInfo is read now: this manager is built before init sets it.
		HashMap<String, Object> map = new HashMap<>();
		map.put("appInfo", LoginManager.getAppInfo());
		request.execute(map);
	}
}
