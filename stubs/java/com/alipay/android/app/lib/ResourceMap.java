/*
 * Stand-in for the Alipay client's resource holder (com.alipay.android.app.lib.ResourceMap), which
 * is not available here. It only keeps the Application that PayPlugin assigns.
 */
package com.alipay.android.app.lib;

import android.content.Context;

public class ResourceMap {
	public static Context k;
}
