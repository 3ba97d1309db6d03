/*
 * Stand-in for the UnionPay plug-in's launcher (com.unionpay.UPPayAssistEx), which is not available
 * here. startPayByJAR starts the given pay activity for a result (request code 10) with the
 * extras "tn" and "mode".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static int startPayByJAR(Activity activity, Class payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
