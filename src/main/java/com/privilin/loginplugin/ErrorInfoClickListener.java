/*
 * Click handler that copies the captured TaskResult's code and message into a new ZHErrorInfo and
 * passes it, with ifErrorType, to the owner manager's reportError. Only after that does it dismiss
 * the shared LoginManager.updateDialog.
 */
package com.privilin.loginplugin;

import android.view.View;

import com.privilin.lib.Utils.TaskResult;

final class ErrorInfoClickListener implements View.OnClickListener {
    private final TaskResult result;
    private final int ifErrorType;
    private LoginHandler owner;

    ErrorInfoClickListener(LoginHandler owner, TaskResult result, int ifErrorType) {
		this.owner = owner;
        this.result = result;
        this.ifErrorType = ifErrorType;
    }

    @Override
    public final void onClick(View v) {
        ZHErrorInfo errorInfo = new ZHErrorInfo();
        errorInfo.code = result.code;
        errorInfo.desc = result.message;
        owner.manager.reportError(errorInfo, ifErrorType);
        LoginManager.updateDialog.dismiss();
    }
}
