/*
 * Runs the login manager's outcomes on the main thread. LoginManager posts messages whose what
 * codes are its own constants, and handleMessage switches on them to notify login listeners, start
 * the login activity, or drive the update-check dialogs. It reads and writes LoginManager's
 * package-private fields and its static updater, updateDialog and checkingDialog directly. A
 * START_CHECK_UPDATE must arrive before CHECK_UPDATE_SUCC or CHECK_UPDATE_FAILED, because only
 * that branch creates both dialogs. Each update outcome either hands the choice to a click
 * listener that later notifies and clears updateListeners, or notifies and clears them at once.
 */
package com.privilin.loginplugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.payPlugin.view.ConfirmDialog;
import com.privilin.payPlugin.view.LoadingDialog;

import java.util.HashMap;

final class LoginHandler extends Handler {

    /**
     * Back-reference that the update click listeners read through owner.manager, so they reach the
     * same listener lists, app context and assist package.
     */
    LoginManager manager;

    /**
     * The looper is passed in explicitly; LoginManager passes the main looper, so every branch,
     * including all dialog work, runs on the UI thread.
     */
    LoginHandler(LoginManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message message) {
        int msgType = message.what;

        // init success
        if (msgType == LoginManager.INIT_SUCCED_MSG) {
            if (!manager.initListeners.isEmpty()) {

                // The listeners are copied into an array first, so the loops walk a snapshot that
                // is unaffected by listeners added or removed meanwhile.
                AsyncTaskCallback[] listeners = new AsyncTaskCallback[manager.initListeners
                        .size()];
                manager.initListeners.toArray(listeners);

                // the init listeners are walked but not called
                if (manager.state == LoginManager.STATUS_INIT_SUCCESS) {
                    for (AsyncTaskCallback l : listeners) {
                        if (l != null) {
                            ZHUserInfo user = manager.currentUser;
                        }
                    }
                } else {
                    for (AsyncTaskCallback l : listeners) {
                        if (l != null) {
                            ZHErrorInfo error = manager.lastError;
                        }
                    }

                }
            }

        } else if (msgType == LoginManager.LOGOUT_MSG) {
            // notify the login listeners of the logout
            if (manager.loginListeners.size() > 0) {
                // getLoginListeners returns a fresh array copy, so a listener that removes itself
                // inside onLogOut does not disturb this loop.
                OnLoginListener[] listeners = manager.getLoginListeners();
                for (OnLoginListener l : listeners) {
                    if (l != null) {
                        l.onLogOut();
                    }
                }
            }
        } else if (msgType == LoginManager.START_LOGIN_MSG) { 
        	// The intent names the application context and FLAG_ACTIVITY_NEW_TASK, which a
        	// non-activity context needs to start an activity. ZHLoginActivity.start receives the
        	// caller's loginContext separately.
        	Intent intent = new Intent();
        	intent.setClass(manager.appContext, ZHLoginActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ZHLoginActivity.start(manager.loginContext, intent);
    	} else if (msgType == LoginManager.SHOW_LOGIN_MSG) {
        	// The show message does exactly the same as START_LOGIN_MSG.
        	Intent intent = new Intent();
        	intent.setClass(manager.appContext, ZHLoginActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ZHLoginActivity.start(manager.loginContext, intent);
    	} else if (msgType == LoginManager.START_CHECK_UPDATE) {
            // Both dialogs are cached statically and rebuilt whenever their context differs from
            // dialogContext, so a check started from another activity never reuses a dialog bound
            // to an older one.
            if (LoginManager.updateDialog == null) {
                LoginManager.updateDialog = new ConfirmDialog(manager.dialogContext);
            } else {
                if (LoginManager.updateDialog.getContext() == null
                        || LoginManager.updateDialog.getContext() != manager.dialogContext) {
                    LoginManager.updateDialog = new ConfirmDialog(manager.dialogContext);
                }
            }
            // The confirm dialog is reset and hidden while the check runs; only a result message
            // shows it again.
            LoginManager.updateDialog.resetView();
            LoginManager.updateDialog.dismiss();
            if (LoginManager.checkingDialog == null) {
                LoginManager.checkingDialog = new LoadingDialog(manager.dialogContext);
            } else {
                if (LoginManager.checkingDialog.getContext() == null
                        || LoginManager.checkingDialog.getContext() != manager.dialogContext) {
                    LoginManager.checkingDialog = new LoadingDialog(manager.dialogContext);
                }
            }
            LoginManager.checkingDialog.hideButton();
            LoginManager.checkingDialog.show();
            LoginManager.checkingDialog.hideMessage();
            // msg.obj is the autoboxed Boolean that checkUpdate stored, and arg1 carries
            // ifPublish; both are passed straight on to the checker.
            boolean showLoadingForceUpdate = (Boolean) message.obj;

			int ifPublish = message.arg1;
            // The check's outcome comes back through LoginManager.onTaskFinished, which posts
            // CHECK_UPDATE_SUCC or CHECK_UPDATE_FAILED to this handler.
            LoginManager.updater.startCheck(showLoadingForceUpdate,ifPublish);
        } else if (msgType == LoginManager.CHECK_UPDATE_SUCC) {
			LoginManager.checkingDialog.dismiss();
            LoginManager.updateDialog.show();
            // onTaskFinished builds this map with all of these keys. Each Boolean cast unboxes, so
            // a missing key would throw a NullPointerException.
            HashMap data = (HashMap) message.obj;
            boolean isNeedUpdate = (Boolean) data.get("isNeedUpdate");
            boolean isForceUpdate = (Boolean) data.get("isForceUpdate");
            boolean isTestMode = (Boolean) data.get("isTestMode");
            boolean isDataExsit = (Boolean) data.get("isDataExsit");
            String app_webview_url = (String) data.get("app_webview_url");
            String apk_url = (String) data.get("clientData");
			// Test mode always keeps the dialog up. With data, confirm runs the install-or-open
			// path; without data, confirm only opens the web page. isForceUpdate picks the message
			// and the button layout.
			if (isTestMode) {
				if (isDataExsit) {
                    LoginManager.updateDialog
                            .setConfirmListener(new UpdateLaunchListener(this, apk_url, app_webview_url,
                                    isNeedUpdate, isForceUpdate, isTestMode));
				}else{
					LoginManager.updateDialog.setConfirmListener(new UpdateOpenListener(this, app_webview_url, isNeedUpdate,
							isForceUpdate, isTestMode));
				}
				if (isForceUpdate) {
					LoginManager.updateDialog.setMessage("这里是强制更新测试");
					LoginManager.updateDialog.showForceUpdateButton();
				}else{
					LoginManager.updateDialog.setMessage("这里是非强制更新测试");
					LoginManager.updateDialog.showOptionalUpdateButton();
				}

			} else {

				// Outside test mode the dialog stays open only when data exists and an update is
				// needed. With no data, or no update needed, it is dismissed and the listeners are
				// told at once.
				if (isDataExsit) {
					if (isNeedUpdate) {
                        LoginManager.updateDialog.setConfirmListener(new UpdateDownloadListener(this, apk_url,
                                app_webview_url, isNeedUpdate, isForceUpdate,
                                isTestMode));
                    } else {
                        LoginManager.updateDialog.dismiss();
                        // Each listener receives the result once, and the list is then emptied, so
                        // a later check reaches only the listeners registered for it.
                        for (int i = 0; i < manager.updateListeners.size(); i++) {
                            ((OnCheckUpdateListener) manager.updateListeners
                                    .get(i)).onCheckUpdateSuccess(isNeedUpdate, isForceUpdate,
                                    isTestMode);
                        }
                        manager.updateListeners.removeAllElements();
                    }
                    if (isForceUpdate) {
                        LoginManager.updateDialog.setMessage("请点击确认按钮进行更新。");
                        LoginManager.updateDialog.showForceUpdateButton();

                    } else {
                        LoginManager.updateDialog.setMessage("检测到新版本，需要更新吗？");
                        LoginManager.updateDialog.showOptionalUpdateButton();
                    }

                } else {
                    LoginManager.updateDialog.dismiss();
                    for (int i = 0; i < manager.updateListeners.size(); i++) {
                        ((OnCheckUpdateListener) manager.updateListeners
                                .get(i)).onCheckUpdateSuccess(isNeedUpdate, isForceUpdate,
                                isTestMode);
                    }
                    manager.updateListeners.removeAllElements();
                }

			}
			// The cancel listener is set for every success outcome. It reports the same flags as
			// the confirm path, but it only dismisses the dialog.
			LoginManager.updateDialog.setCancelListener(new UpdateCancelListener(this,isNeedUpdate, isForceUpdate, isTestMode));

        } else if (msgType == LoginManager.CHECK_UPDATE_FAILED) {
            LoginManager.checkingDialog.dismiss();
            // A failure carries the whole TaskResult. Its data map must hold ifErrorType and
            // isTestMode, and its code and message become the ZHErrorInfo for type 1.
            TaskResult taskResult = (TaskResult) message.obj;
            HashMap data = (HashMap) taskResult.data;
            int ifErrorType = (Integer) data.get("ifErrorType");
            boolean isTestMode = (Boolean) data.get("isTestMode");
            // ifErrorType selects the handling. 1 reports the error to the listeners with no
            // dialog. 2 shows a single retry button. Any other value offers retry or cancel, and
            // the cancel button goes to ErrorInfoClickListener with the full result.
            if (ifErrorType == 1) {
                ZHErrorInfo lastError = new ZHErrorInfo();
                lastError.code = taskResult.code;
                lastError.desc = taskResult.message;
                for (int i = 0; i < manager.updateListeners.size(); i++) {
                    ((OnCheckUpdateListener) manager.updateListeners.get(i))
                            .onCheckUpdateFailed(lastError, ifErrorType);
                }
                manager.updateListeners.removeAllElements();
            } else if (ifErrorType == 2) {
                LoginManager.updateDialog.show();
                LoginManager.updateDialog.setMessage("检查更新失败，请点击重试。");
                LoginManager.updateDialog.showForceUpdateButton();
                LoginManager.updateDialog.setConfirmListener(new RetryClickListener(this, isTestMode, ifErrorType));
            
			} else {
                LoginManager.updateDialog.show();
                LoginManager.updateDialog.showOptionalUpdateButton();
                LoginManager.updateDialog.setMessage("检查更新失败，是否重试？");
                LoginManager.updateDialog
                        .setConfirmListener(new ConfirmClickListener(this, isTestMode, ifErrorType));
                LoginManager.updateDialog.setCancelListener(new ErrorInfoClickListener(this, taskResult, ifErrorType));
            }

        } else if (msgType == LoginManager.LOGIN_SUCCESS_MSG) { // login
            // Both login-success paths in LoginManager set currentPayUser before posting this
            // message, so the listeners receive the new pay user.
            OnLoginListener[] listeners = manager.getLoginListeners();
            for (OnLoginListener l : listeners) {
                if (l != null) {
                    l.onLoginSuccess(manager.currentPayUser);
                }
            }
        } else if (msgType == LoginManager.LOGIN_FAILED_MSG) {
            OnLoginListener[] listeners = manager.getLoginListeners();
            for (OnLoginListener l : listeners) {
                if (l != null) {
                    // onTaskFinished fills lastError before it sends LOGIN_FAILED_MSG, so every
                    // listener receives the same error object.
                    l.onLoginFailed(manager.lastError);
                }
            }
        }
    }

}
