/*
 * Stand-in for the Alipay client (com.alipay.android.app.sdk.AliPay), which is not available here.
 * pay() answers at once with "resultStatus={S};memo={M};result={R}": 6001 (user cancelled) unless
 * a test's own call to setResultStatus chose another status for the next payment; an order string
 * without out_trade_no or total_fee gives 4001. On 9000 the result is the order string.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static Integer nextStatus;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Sets the status of the next pay() answer only; later ones are 6001 again. */
	public static synchronized void setResultStatus(int status) {
		nextStatus = status;
	}

	public String pay(String orderInfo) {
		int status;
		synchronized (AliPay.class) {
			status = nextStatus == null ? 6001 : nextStatus;
			nextStatus = null;
		}
		if (orderInfo == null || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("total_fee=")) {
			status = 4001;
		}
		String memo;
		switch (status) {
		case 9000:
			memo = "支付成功";
			break;
		case 6001:
			memo = "用户中途取消";
			break;
		case 4001:
			memo = "订单参数错误";
			break;
		default:
			memo = "支付失败";
			break;
		}
		String result = status == 9000 ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
