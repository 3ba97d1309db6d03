/*
 * Retry handler that behaves exactly like ConfirmClickListener. It dismisses the shared
 * LoginManager.updateDialog, then repeats the owner manager's checkUpdate with the dialog context,
 * a null second argument, and the constructor's showLoadingForceUpdate and ifPublish.
 */
package com.privilin.loginplugin;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final boolean showLoadingForceUpdate;
    private final int ifPublish;
	private LoginHandler owner;

    RetryClickListener(LoginHandler owner, boolean showLoadingForceUpdate, int ifPublish) {
		this.owner = owner;
        this.showLoadingForceUpdate = showLoadingForceUpdate;
        this.ifPublish = ifPublish;
    }

    @Override
    public final void onClick(View v) {
        LoginManager.updateDialog.dismiss();
        owner.manager.checkUpdate(owner.manager.dialogContext, null, showLoadingForceUpdate, ifPublish);
    }
}
