package com.privilin.loginplugin;

import android.view.View;

import com.privilin.lib.Utils.TaskResult;

final class ErrorInfoClickListener implements View.OnClickListener {
    private final TaskResult info;
    private final int code;
    private LoginHandler owner;

    ErrorInfoClickListener(LoginHandler owner, TaskResult info, int code) {
		this.owner = owner;
        this.info = info;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        ZHErrorInfo userinfo = new ZHErrorInfo();
        userinfo.code = info.code;
        userinfo.desc = info.message;
        owner.manager.reportError(userinfo, code);
        LoginManager.updateDialog.dismiss();
    }
}
