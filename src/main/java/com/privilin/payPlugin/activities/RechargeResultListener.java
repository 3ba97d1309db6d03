/*
 * Confirm action of the recharge loadingDialog. It closes the dialog and finishes
 * ZHReChargeActivity with RESULT_OK, carrying errorCode as an extra; that value is 0 unless a 105
 * message set it.
 */
package com.privilin.payPlugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class RechargeResultListener implements View.OnClickListener {
	
	private ZHReChargeActivity rechargeActivity;

	RechargeResultListener(ZHReChargeActivity rechargeActivity) {
		this.rechargeActivity = rechargeActivity;
	}

	@Override
	public final void onClick(View view) {
		rechargeActivity.loadingDialog.dismiss();
		Intent data = new Intent();
		data.putExtra("errorCode", rechargeActivity.errorCode);
		rechargeActivity.setResult(Activity.RESULT_OK, data);
		rechargeActivity.finish();	
	}	
}
