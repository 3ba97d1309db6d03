/*
 * Click handler for the insufficient-balance dialog. It reads the typed password, validates it
 * with TaskResult.checkPassword, and then either pays with coins or rejects the input with a
 * message.
 */
package com.privilin.payPlugin.activities;

import android.view.View;
import android.widget.Toast;

import com.privilin.lib.Utils.TaskResult;

import java.util.ArrayList;

/**
 * 校验输入的密码，通过后继续支付；
 */
final class PasswordConfirmListener implements View.OnClickListener {
	private ZHPayActivity payActivity;

	PasswordConfirmListener(ZHPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public final void onClick(View view) {
		//开始检测界面密码输入；
		payActivity.insufficientBalanceDialog.startPasswordCheck();
		String password = payActivity.insufficientBalanceDialog.getPassword();
		// checkPassword returns a list: element 0 is a Boolean verdict and element 1 is the
		// message shown when that verdict is false. A null or empty list does nothing.
		ArrayList<Object> inputCheck = TaskResult.checkPassword(payActivity,password);
		if (inputCheck != null) {
			int inputCount = inputCheck.size();

			if (inputCount > 0) {
				if ((Boolean) inputCheck.get(0)) {
					// 密码符合要求；

					if (payActivity.payManager.payWithPrivilinCoins(password)) {
						// A successful coin payment only closes the dialog. A false result
						// finishes the whole payment activity instead.
						payActivity.insufficientBalanceDialog.dismiss();
					} else {
						payActivity.finish();
					}
				} else {
					//重设密码框输入区域；
					payActivity.insufficientBalanceDialog.resetPasswordInput();
					Toast.makeText(payActivity,
							inputCheck.get(1).toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
