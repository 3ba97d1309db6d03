/*
 * Click listener that closes the insufficient-balance dialog without checking the password or
 * starting a payment.
 */
package com.privilin.payPlugin.activities;

import android.view.View;

final class PasswordDismissListener implements View.OnClickListener {
	private ZHPayActivity payActivity;

	PasswordDismissListener(ZHPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public final void onClick(View view) {
		payActivity.insufficientBalanceDialog.dismiss();
	}
}
