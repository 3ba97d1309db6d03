/*
 * checkOrder rejects an empty id before any network work. Otherwise it builds a QueryOrderRequest,
 * attaches a ResultCallback that unpacks orderid, money and status from the answer map, and runs
 * it with the order id and the current app id.
 */
package com.privilin.payPlugin.manager;

import android.content.Context;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.request.QueryOrderRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for one order's state. Each call sends its own request bound to its own
 * listener.
 */
public final class CheckOrderManager {
	private Context context;

	public CheckOrderManager(Context context) {
		this.context = context;
	}

	public final void checkOrder(String orderId, final OnCheckOrderListener listener) {
		// An empty order id fails at once, without a request.
		if (orderId == null || orderId.length() == 0) {
			ZHErrorInfo info = new ZHErrorInfo();
			info.code = ErrorCodes.orderErrorCode;
			info.desc = ErrorMessages.emptyOrderIdMessage;
			// Here the listener is called synchronously, on the caller's thread, before checkOrder
			// returns.
			listener.onCheckOrderFailed(info);
			return;
		}
		QueryOrderRequest request = new QueryOrderRequest(context);
		request.setCallback(new ResultCallback() {
			@Override
			void onSuccess(Object data) {
				Map order = (Map) data;
				// The three values are cast to String, so the parsed answer must hold them as
				// strings; a missing key reaches the listener as null.
				listener.onCheckOrderSuccess((String) order.get("orderid"), (String) order.get("money"),
						(String) order.get("status"));
			}

			@Override
			void onFailure(ZHErrorInfo error) {
				listener.onCheckOrderFailed(error);
			}
		});
		HashMap<String, String> map = new HashMap<>();
		map.put("orderid", orderId);
		// The app id is read at call time from LoginManager.
		map.put("appId", LoginManager.getAppInfo().appId);
		request.execute(map);
	}
}
