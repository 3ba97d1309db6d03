package com.privilin.loginplugin;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final boolean flag;
    private final int code;
	private LoginHandler owner;

    RetryClickListener(LoginHandler owner, boolean flag, int code) {
		this.owner = owner;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        LoginManager.updateDialog.dismiss();
        owner.manager.checkUpdate(owner.manager.dialogContext, null, flag, code);
    }
}
