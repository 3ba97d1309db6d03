/*
 * Turns payment-flow message codes into changes to ZHPayActivity's progress dialog, balance label
 * and insufficient-balance dialog. The in-progress codes 101, 103 and 110 hide the dialog button,
 * show the dialog and set a status string. Codes 108 and 109 end a refresh, 102 opens the recharge
 * prompt, and 111 returns the user to password entry. Unknown codes are ignored.
 */
package com.privilin.payPlugin.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.errors.ErrorCodes;

/**
 * 主Handler
 * <br><p>用于处理支付流程中获得的所有消息；
 */
final class PayHandler extends Handler {
	private ZHPayActivity payActivity;

	PayHandler(ZHPayActivity payActivity) {
		super();
		this.payActivity = payActivity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			// 确认付款
			payActivity.progressDialog.hideButton();
			payActivity.progressDialog.show();
			payActivity.progressDialog.setMessage(TaskResult
					.getString(payActivity, "zh_pay_doing"));
			break;
		case 102:
			// 充值提示
			payActivity.rechargeConfirmDialog.show();
			break;
		case 103:
			// 正在验证
			payActivity.progressDialog.hideButton();
			payActivity.progressDialog.show();
			payActivity.progressDialog.setMessage(TaskResult
					.getString(payActivity, "zh_pay_verify"));
			break;
		case 108:
			// 数据刷新成功；
			payActivity.balanceView.setText(LoginManager.getCurrentUser().getPrivilinMoney()+"");
			payActivity.progressDialog.setMessage(TaskResult
					.getString(payActivity, "zh_pay_refreshSuccess"));
			payActivity.progressDialog.dismiss();
			break;
		case 109:

			// sessionId失效时显示错误信息和按钮，否则关闭对话框；
			ZHErrorInfo errorInfo = (ZHErrorInfo) msg.obj;
			// msg.obj must carry a ZHErrorInfo. In the else branch setMessage runs just before
			// dismiss, so that failure text is not left on screen.
			int code = errorInfo.code;
			String message = errorInfo.desc;

			if (code == ErrorCodes.sessionInvalidCode) {
				payActivity.progressDialog.setMessage(TaskResult
						.getString(payActivity, "zh_pay_refreshFailed") + message);
				payActivity.progressDialog.showButton();
			} else {
				payActivity.progressDialog.setMessage(TaskResult
						.getString(payActivity, "zh_pay_refreshFailed"));
				payActivity.progressDialog.dismiss();
			}
			break;
		case 110:
			payActivity.progressDialog.hideButton();
			payActivity.progressDialog.show();
			payActivity.progressDialog.setMessage(TaskResult
					.getString(payActivity, "zh_pay_refreshing"));
			break;
		case 111:
			// On a wrong password the progress dialog gives way to the insufficient-balance dialog
			// again. Its input is cleared so the user can retype.
			Toast.makeText(payActivity, TaskResult.getString(payActivity, "zh_pay_errorPwd"), Toast.LENGTH_SHORT)
					.show();
			payActivity.progressDialog.dismiss();
			payActivity.insufficientBalanceDialog.show();
			//重置密码框输入区域；
			payActivity.insufficientBalanceDialog.resetPasswordInput();
			break;
		}
	}
}
