/*
 * Stand-in for the UnionPay plug-in's pay screen (com.unionpay.uppay.PayActivity), which is not
 * available here. It returns at once with RESULT_OK and the extra "pay_result": "cancel" unless a
 * test's own call to setPayResult chose "success" or "fail" for the next payment.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String nextResult;

	/** Sets the answer of the next payment only; later ones are "cancel" again. */
	public static synchronized void setPayResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer;
		synchronized (PayActivity.class) {
			answer = nextResult == null ? "cancel" : nextResult;
			nextResult = null;
		}
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
