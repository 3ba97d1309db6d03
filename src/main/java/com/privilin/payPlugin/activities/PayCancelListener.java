/*
 * Cancels payment: closes the progress dialog, reports 0 through payManager.handleLoginResult,
 * then finishes the payment activity.
 */
package com.privilin.payPlugin.activities;

import android.view.View;

final class PayCancelListener implements View.OnClickListener {

	private ZHPayActivity payActivity;

	PayCancelListener(ZHPayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	public final void onClick(View view) {
		payActivity.progressDialog.dismiss();
		payActivity.payManager.handleLoginResult(0);
		payActivity.finish();
	}
	
}
