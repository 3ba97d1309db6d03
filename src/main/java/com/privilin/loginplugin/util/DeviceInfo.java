/*
 * Copies the model, OS release and manufacturer from android.os.Build into final fields at
 * construction, so the values never change afterwards.
 */
package com.privilin.loginplugin.util;

import android.content.Context;
import android.os.Build;

/**
 * The device that the requests describe in their "div" and "fc" fields.
 */
public final class DeviceInfo {
	public final String model;
	public final String osVersion;
	public final String manufacturer;

	public DeviceInfo(Context context) {
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		manufacturer = Build.MANUFACTURER;
	}
}
