package com.privilin.payPlugin.manager;

import android.content.Context;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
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
		request.setCallback(new AsyncTaskCallback() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskCancelled() {
			}

			@Override
			public void onTaskFinished(AsyncTask task, TaskResult result) {
				if (result.success) {
					Map data = (Map) result.data;
					listener.onGetSuccess((String) data.get("title"), (String) data.get("ltitle"));
				} else {
					ZHErrorInfo info = new ZHErrorInfo();
					info.code = result.code;
					info.desc = result.message;
					listener.onGetFailed(info);
				}
			}
		});
		// AppInfo is read now: this manager is built before init sets it.
		HashMap<String, Object> map = new HashMap<>();
		map.put("appInfo", LoginManager.getAppInfo());
		request.execute(map);
	}
}
