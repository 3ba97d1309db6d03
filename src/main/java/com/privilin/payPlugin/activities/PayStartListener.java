/*
 * Opens recharge through the activity's rechargeLauncher, passing the payment activity itself, and
 * then closes rechargeConfirmDialog.
 */
package com.privilin.payPlugin.activities;

import android.view.View;

final class PayStartListener implements View.OnClickListener {

	private ZHPayActivity payActivity;

	PayStartListener(ZHPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public final void onClick(View view) {
		// 打开充值
		payActivity.rechargeLauncher.openRecharge(payActivity);
		payActivity.rechargeConfirmDialog.dismiss();
	}
	
}
