/*
 * Only onTaskFinished acts. A successful TaskResult passes its data on unchanged, and a failed one
 * becomes a ZHErrorInfo, so subclasses never see the TaskResult itself.
 */
package com.privilin.payPlugin.manager;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.ZHErrorInfo;

/**
 * The callback of a request that a manager sends for one listener: only its end matters, as the
 * success data or as a ZHErrorInfo with the failure's code and message.
 */
abstract class ResultCallback implements AsyncTaskCallback {
	/**
	 * Start and cancel are final no-ops, so subclasses cannot react to them.
	 */
	@Override
	public final void onTaskStart() {
	}

	@Override
	public final void onTaskCancelled() {
	}

	@Override
	public final void onTaskFinished(AsyncTask task, TaskResult result) {
		if (result.success) {
			onSuccess(result.data);
		} else {
			// Only code and message are copied, so a failed task's own data, such as
			// UpdateChecker's failure map, never reaches the listener.
			ZHErrorInfo info = new ZHErrorInfo();
			info.code = result.code;
			info.desc = result.message;
			onFailure(info);
		}
	}

	abstract void onSuccess(Object data);

	abstract void onFailure(ZHErrorInfo error);
}
