/*
 * Pay result interface; both outcomes carry the order, and a failure adds its ZHErrorInfo.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

public interface OnPayListener {
	void onPaySuccess(ZHPayOrderInfo order);

	void onPayFailed(ZHPayOrderInfo order, ZHErrorInfo error);
}
