/*
 * Click listener that only closes the payment activity's rechargeConfirmDialog, leaving every
 * other payment state as it was.
 */
package com.privilin.payPlugin.activities;

import android.view.View;

/**
 * 取消充值对话框，并什么都不干
 */
final class DialogDismissListener implements View.OnClickListener {
	private ZHPayActivity payActivity;

	DialogDismissListener(ZHPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public final void onClick(View view) {
		payActivity.rechargeConfirmDialog.dismiss();
	}	
}
