/*
 * Maps recharge message codes to states of ZHReChargeActivity's loadingDialog. Codes 101 and 103
 * show it with the button hidden. Code 104 shows success with the button and updates the balance.
 * Code 105 shows the error text with the button and records the error code for the later result.
 * Other codes are ignored.
 */
package com.privilin.payPlugin.activities;

import android.os.Handler;
import android.os.Message;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.ZHErrorInfo;

final class RechargeHandler extends Handler {
	private ZHReChargeActivity rechargeActivity;

	RechargeHandler(ZHReChargeActivity rechargeActivity) {
		super();
		this.rechargeActivity = rechargeActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 101:
			rechargeActivity.loadingDialog.hideButton();
			rechargeActivity.loadingDialog.show();
			rechargeActivity.loadingDialog
					.setMessage(TaskResult.getString(
							rechargeActivity, "zh_recharge_doing"));
			break;
		case 103:
			rechargeActivity.loadingDialog.hideButton();
			rechargeActivity.loadingDialog.show();
			rechargeActivity.loadingDialog.setMessage(TaskResult
					.getString(rechargeActivity, "zh_recharge_verify"));
			break;
		// Unlike 101 and 103, code 106 does not hide the button, so the button keeps whatever
		// visibility the previous state left.
		case 106:
			rechargeActivity.loadingDialog.show();
			rechargeActivity.loadingDialog.setMessage(TaskResult
					.getString(rechargeActivity,
							"zh_recharge_refresh"));
			break;
		case 104:
			rechargeActivity.loadingDialog.showButton();
			rechargeActivity.loadingDialog.show();
			rechargeActivity.loadingDialog.setMessage(TaskResult
					.getString(rechargeActivity,
							"zh_recharge_success"));
			// The balance comes from the activity's userInfo, the same user object that onCreate
			// captured.
			rechargeActivity.balanceText.setText(
					rechargeActivity.userInfo.getPrivilinMoney() + "");
			break;
		case 105:
			ZHErrorInfo errorInfo = (ZHErrorInfo) message.obj;
			int code = errorInfo.code;
			String msg = errorInfo.desc;
			// Stored so that RechargeResultListener can return it as the errorCode extra. msg.obj
			// must be a ZHErrorInfo.
			rechargeActivity.errorCode = code;
			rechargeActivity.loadingDialog.showButton();
			rechargeActivity.loadingDialog.show();
			rechargeActivity.loadingDialog.setMessage(msg);
			break;
		}
	}
}
