package com.privilin.loginplugin.task;

import android.content.Context;

import com.privilin.loginplugin.net.BaseRequest;

/**
 * Base of the login plugin's tasks: each one posts its action to the platform's ac.php.
 */
public abstract class TaskBase extends BaseRequest {
	public TaskBase(Context context) {
		super("https://api.gameplatform.example/ac.php", true, context);
	}
}
