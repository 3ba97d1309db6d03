/*
 * Confirm-button action when a real update is needed. If the assist package is installed, it
 * installs from apkUrl through that package; otherwise it opens webUrl. It then reports the
 * captured flags to every update listener and empties the list.
 */
package com.privilin.loginplugin;

import android.view.View;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;

final class UpdateDownloadListener implements View.OnClickListener {

	private LoginHandler owner;

	private final String apkUrl;

	private final String webUrl;

	private final boolean isNeedUpdate;

	private final boolean isForceUpdate;

	private final boolean isTestMode;

	UpdateDownloadListener(LoginHandler owner, String apkUrl, String webUrl, boolean isNeedUpdate, boolean isForceUpdate, boolean isTestMode) {
		this.owner = owner;
		this.apkUrl = apkUrl;
		this.webUrl = webUrl;
		this.isNeedUpdate = isNeedUpdate;
		this.isForceUpdate = isForceUpdate;
		this.isTestMode = isTestMode;
	}

	@Override
	public final void onClick(View v) {
		// The installed check decides which URL is used, so apkUrl matters only when the assist
		// package is present.
		if (TaskResult.isPackageInstalled(owner.manager.appContext, owner.manager.assistPackage)) {
			TaskResult.installApk(owner.manager.appContext, apkUrl, owner.manager.assistPackage);
		} else {
			TaskResult.openWebUrl(owner.manager.appContext, webUrl);
		}

		for(int i = 0; i<owner.manager.updateListeners.size(); i++) {
			((OnCheckUpdateListener) owner.manager.updateListeners.get(i)).onCheckUpdateSuccess(isNeedUpdate, isForceUpdate, isTestMode);
		}

		owner.manager.updateListeners.removeAllElements();
	}
}
