/*
 * run passes the built order string to AliPay.pay on this worker thread and parses the returned
 * text with Result. It then turns the outcome into messages for the manager's handler, which is
 * how the outcome leaves this thread. payInfo must be set before the thread starts, because run
 * uses it without a check.
 */
package com.privilin.payPlugin.manager;

import android.os.Message;

import com.alipay.android.app.lib.Result;
import com.alipay.android.app.sdk.AliPay;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.channel.StartOnceThread;
import com.privilin.payPlugin.infos.PayInfoBase;

/**
 * Runs one Alipay payment and reports the outcome through the manager's handler. It reads orderNo,
 * goodPrice and payType from the manager, so these must be set before it starts.
 */
final class RechargeAliPayTask extends StartOnceThread {

	private RechargeManager manager = null;
	/**
	 * Package-private so the manager can set it; its buildPayInfo must return a String for the
	 * cast in run.
	 */
	PayInfoBase payInfo = null;

	RechargeAliPayTask(RechargeManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		AliPay aliPay = new AliPay(manager.activity, manager.handler);
		String message = aliPay.pay((String) payInfo.buildPayInfo("https://api.gamepay.example/notify.php"));
		Result result = new Result(message);
		result.parseResult();
		try {
			// 9000 is the only success code. It posts 103 and then submits the same verification
			// as reportPayment. Any other code is forwarded as error 105 with Alipay's code and
			// message.
			switch (result.p) {
			case 9000: // 订单支付成功
				manager.handler.sendEmptyMessage(103);
				// The current user is read twice here, so a user and token must still be present
				// when the payment returns; otherwise the exception is caught below and becomes a
				// 105 message after 103 was already sent.
				manager.payReportTask.submit(LoginManager.getCurrentUser().uid, LoginManager.getCurrentUser().token,
						LoginManager.getAppInfo().appId, manager.orderNo, "1",
						String.format("%.2f", manager.goodPrice), "无", manager.payType);
				break;
			default:
				// result.p and result.q are copied as they are into the error's code and desc.
				ZHErrorInfo info = new ZHErrorInfo();
				info.code = result.p;
				info.desc = result.q;
				Message msg = new Message();
				msg.obj = info;
				msg.what = 105;
				manager.handler.sendMessage(msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZHErrorInfo info = new ZHErrorInfo();
			// -1 marks a failure raised in this block, apart from the codes that Result supplies.
			info.code = -1;
			info.desc = "支付宝支付异常，请重新支付！";
			Message msg = new Message();
			msg.obj = info;
			msg.what = 105;
			manager.handler.sendMessage(msg);
		}
	}
}
