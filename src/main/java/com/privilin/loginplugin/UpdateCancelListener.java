/*
 * Cancel-button action for the dialog of a successful check. It reports the flags captured when
 * the dialog was set up to every update listener, empties the list so each listener hears the
 * result once, and dismisses the shared static dialog.
 */
package com.privilin.loginplugin;

import android.view.View;

import com.privilin.loginplugin.callback.OnCheckUpdateListener;

final class UpdateCancelListener implements View.OnClickListener{

	private LoginHandler owner;

	private final boolean isForceUpdate;

	private final boolean isTestMode;

	private final boolean isNeedUpdate;

	UpdateCancelListener(LoginHandler owner,boolean isNeedUpdate,boolean isForceUpdate,boolean isTestMode){
		this.owner = owner;
		this.isForceUpdate = isForceUpdate;
		this.isTestMode = isTestMode;
		this.isNeedUpdate = isNeedUpdate;
	}

	@Override
	public final void onClick(View v) {
		for(int i = 0; i<owner.manager.updateListeners.size(); i++) {
			((OnCheckUpdateListener) owner.manager.updateListeners.get(i)).onCheckUpdateSuccess(isNeedUpdate, isForceUpdate, isTestMode);
		}

		owner.manager.updateListeners.removeAllElements();
		LoginManager.updateDialog.dismiss();
	}
}
