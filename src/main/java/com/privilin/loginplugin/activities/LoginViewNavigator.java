/*
 * Ties the navigator to its activity: when the navigator is cleared, as ViewTransitioner does on a
 * pop that empties the stack, the login activity finishes after the base class has handled the
 * clear.
 */
package com.privilin.loginplugin.activities;

import android.content.Context;

import com.privilin.loginplugin.views.base.ViewNavigator;

final class LoginViewNavigator extends ViewNavigator {
	private ZHLoginActivity loginActivity;
	
	LoginViewNavigator(ZHLoginActivity activity, Context context) {
		super(context);
		this.loginActivity = activity;
	}
	
	@Override
	protected final void onCleared() {
		super.onCleared();
		
		this.loginActivity.finish();
	}
}
