/*
 * Result interface for getActivity: the notice's title and ltitle, or the error.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnGetActivityListener {
	void onGetSuccess(String title, String ltitle);

	void onGetFailed(ZHErrorInfo error);
}
