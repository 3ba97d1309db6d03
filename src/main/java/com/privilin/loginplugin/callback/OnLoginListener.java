/*
 * The game's view of a session: the user from a login or its error, and a later logout.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;

public interface OnLoginListener {
	void onLoginSuccess(ZHPayUserInfo user);

	void onLoginFailed(ZHErrorInfo error);

	void onLogOut();
}
