/*
 * The activity serves as both listeners: it is passed to init for update-check reports and to
 * showLoginActivity for login reports, so every outcome arrives in the five callbacks below, which
 * only print.
 */
package com.privilin.example;

import android.app.Activity;
import android.os.Bundle;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginListener;

/**
 * The host's part of a game that embeds the SDK: it starts the SDK, then asks the player to log in,
 * and prints what the SDK reports.
 */
public class ExampleGame extends Activity implements OnCheckUpdateListener, OnLoginListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first, as Android requires of an activity; the login screen is
		// requested right after init, in the same onCreate.
		super.onCreate(savedInstanceState);
		LoginManager.init(this, "10001", false, this, false, 0);
		LoginManager.showLoginActivity(this, this);
	}

	@Override
	public void onCheckUpdateSuccess(boolean needUpdate, boolean force, boolean testMode) {
		System.out.println("game: update check done, needUpdate=" + needUpdate + " force=" + force + " testMode=" + testMode);
	}

	@Override
	public void onCheckUpdateFailed(ZHErrorInfo error, int ifErrorType) {
		System.out.println("game: update check failed (" + error.code + ") " + error.desc);
	}

	@Override
	public void onLoginSuccess(ZHPayUserInfo user) {
		// Only the uid is printed, since ZHPayUserInfo carries nothing else.
		System.out.println("game: logged in as " + user.uid);
	}

	@Override
	public void onLoginFailed(ZHErrorInfo error) {
		System.out.println("game: login failed (" + error.code + ") " + error.desc);
	}

	@Override
	public void onLogOut() {
		System.out.println("game: logged out");
	}
}
