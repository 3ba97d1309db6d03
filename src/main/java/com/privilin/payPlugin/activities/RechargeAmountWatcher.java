/*
 * Keeps the recharge amount field within range and mirrors it into rmbAmountText as the number
 * followed by 元.
 */
package com.privilin.payPlugin.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class RechargeAmountWatcher implements TextWatcher {

	private ZHReChargeActivity rechargeActivity;

	RechargeAmountWatcher(ZHReChargeActivity rechargeActivity) {
		this.rechargeActivity = rechargeActivity;
	}

	@Override
	public final void afterTextChanged(Editable edit) {
		String str = rechargeActivity.amountInput.getText().toString();
		if (!str.equals("")) {
			int value = Integer.parseInt(str);
			// Values over 99999 are clamped; for example, 123456 becomes 99999.
			if (value > 99999) {
				str = "99999";
				rechargeActivity.amountInput.setText("99999");
			}
			// setText re-runs this watcher, so leading zeros are removed one per pass: 007 becomes
			// 07 and then 7, and a lone 0 becomes empty.
			if (str.startsWith("0")) {
				str = str.substring(1);
				rechargeActivity.amountInput.setText(str);
			}
		}
		// An empty field shows 0元 rather than a blank label.
		if (str.equals("")) {
			str = "0";
			rechargeActivity.rmbAmountText
					.setText(str + "元");
		} else {
			rechargeActivity.rmbAmountText
					.setText(str + "元");
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start,
			int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start,
			int before, int count) {
	}
	
}
