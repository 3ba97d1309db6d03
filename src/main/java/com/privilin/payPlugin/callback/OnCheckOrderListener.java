/*
 * Result interface for checkOrder: the order id, money and status, or the error.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckOrderListener {
	void onCheckOrderSuccess(String orderId, String money, String status);

	void onCheckOrderFailed(ZHErrorInfo error);
}
