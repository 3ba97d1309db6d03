/*
 * Reports a token check: the uid the server confirmed, or the error.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckTokenListener {
	void onCheckTokenSuccess(String uid);

	void onCheckTokenFailed(ZHErrorInfo error);
}
