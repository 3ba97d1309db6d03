/*
 * Reports an update check as three flags, or a failure as an error together with an ifErrorType
 * code.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckUpdateListener {
	void onCheckUpdateSuccess(boolean needUpdate, boolean force, boolean testMode);

	void onCheckUpdateFailed(ZHErrorInfo error, int ifErrorType);
}
