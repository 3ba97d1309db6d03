/*
 * Writes a failed request's message to the warning log; nothing else is done with the failure.
 */
package com.privilin.loginplugin.util;

import android.util.Log;

public final class ErrorHandler {

	public static void handleError(String message) {
		Log.w("PrivilinSDK", "request failed: " + message);
	}
}
