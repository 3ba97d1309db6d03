/*
 * Drives LoginManager's background jobs against the fake server in SdkTestBase: init with its
 * update check, login, logout, account switching and session restore. Tests check what the
 * listeners put in events, the saved ZHUserRecord in the file "usrs", the shown dialogs and the
 * started intents. init must come before login. Most results arrive asynchronously, so tests poll
 * with waitFor, or wait a fixed time with settle before checking that nothing more happened.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.ZHUserRecord;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.config.loader.ConfigLoader;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginJobsTest extends SdkTestBase {
	/**
	 * These are the download and page addresses the fake server hands out for an update. An
	 * optional update with the assistant installed uses APK. A forced update without the assistant
	 * uses WEB.
	 */
	private static final String APK = "https://dl.example/game.apk", WEB = "https://www.example/game";

	@Test
	public void initChecksForUpdateAndSavesTheRecord() throws Exception {
		init();
		// 2 is the status init reaches. The same value is asserted again after a failed task
		// report further down.
		assertEquals(2, LoginManager.getStatus());
		assertEquals("10001", LoginManager.getAppInfo().appId);
		// The saved record carries the app id it was initialised with as its app key.
		assertEquals("10001", ZHUserRecord.load(game, "usrs").getAppKey());
		assertTrue(server.actions().contains("checkupdate"));
	}

	@Test
	public void updateCheckWithoutNewerVersionTellsTheListener() throws Exception {
		// Version "0" is not newer than the app, and neither the forced flag nor the test-mode
		// flag is set, so no update question is asked.
		server.setUpdate("0", false, false, APK, WEB);
		LoginManager.init(game, "10001", false, updateListener, false, 0);
		waitFor(() -> !events.isEmpty());
		assertEquals("[update false false false]", events.toString());
		// A dialog was shown during the check, but every shown dialog must be closed again once
		// the listener has fired.
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void optionalUpdateHandsTheApkToTheAssistantApp() throws Exception {
		PackageInfo assistant = new PackageInfo();
		assistant.packageName = "me.privilin.androidassist";
		// Once a package with this name is installed, the download intent names it as its package,
		// so the APK goes to that app.
		shadowOf(game.getPackageManager()).installPackage(assistant);
		server.setUpdate("2.0", false, false, APK, WEB);
		LoginManager.init(game, "10001", false, updateListener, false, 0);
		// updateDialog blocks until a showing dialog carries this prompt and returns its decor
		// view.
		View dialog = updateDialog("检测到新版本，需要更新吗？");
		assertEquals(View.VISIBLE, withText(dialog, "取消").getVisibility());
		withText(dialog, "确定").performClick();
		Intent download = shadowOf(game).getNextStartedActivity();
		assertEquals(APK, download.getDataString());
		assertEquals("me.privilin.androidassist", download.getPackage());
		assertEquals("[update true false false]", events.toString());
	}

	@Test
	public void forcedUpdateOnlyConfirmsAndOpensTheWebPageWithoutAssistant() throws Exception {
		server.setUpdate("2.0", true, false, APK, WEB);
		LoginManager.init(game, "10001", false, updateListener, false, 0);
		View dialog = updateDialog("请点击确认按钮进行更新。");
		// A forced update hides the cancel button, leaving confirm as the only choice.
		assertEquals(View.GONE, withText(dialog, "取消").getVisibility());
		withText(dialog, "确定").performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WEB, page.getDataString());
		// With no assistant installed, the web-page intent has no package, so any app that handles
		// the link can open it.
		assertNull(page.getPackage());
		assertEquals("[update true true false]", events.toString());
	}

	@Test
	public void testModeAsksEvenForTheSameVersionAndCancelTellsTheListener() throws Exception {
		// The test-mode flag makes the dialog appear even for version "0". Cancelling it still
		// reaches the listener.
		server.setUpdate("0", false, true, APK, WEB);
		LoginManager.init(game, "10001", false, updateListener, false, 0);
		withText(updateDialog("这里是非强制更新测试"), "取消").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[update true false true]", events.toString());
	}

	@Test
	public void failedCheckOfType1IsReported() throws Exception {
		// Type 1 reports the failure with code 104 and closes its dialog, asking nothing.
		initWithServerDown(1);
		waitFor(() -> !events.isEmpty());
		assertEquals("[updateFailed 104 1]", events.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedCheckOfType2OnlyOffersRetry() throws Exception {
		initWithServerDown(2);
		// Type 2 shows only a retry button.
		View dialog = updateDialog("检查更新失败，请点击重试。");
		assertEquals(View.GONE, withText(dialog, "取消").getVisibility());
		// Before retrying, the server property is pointed back at the live server and the config
		// is reloaded. The retry then reaches the server, so the listener gets the same no-update
		// answer as a working check.
		System.setProperty("privilin.server", server.url());
		ConfigLoader.load(game);
		withText(dialog, "确定").performClick();
		waitFor(() -> !events.isEmpty());
		assertEquals("[update false false false]", events.toString());
	}

	@Test
	public void failedCheckOfOtherTypeOffersRetryOrCancel() throws Exception {
		initWithServerDown(0);
		// Any other type offers both buttons. Cancel reports 104 with the type it was given.
		withText(updateDialog("检查更新失败，是否重试？"), "取消").performClick();
		assertEquals("[updateFailed 104 0]", events.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginGivesTheUserAndRecordsItWithItsToken() throws Exception {
		initAndLogin();
		assertTrue(LoginManager.isLogined());
		String token = LoginManager.getCurrentUser().token;
		assertTrue(token.length() > 0);
		// The saved record stores the same token under the user's uid.
		assertEquals(token, ZHUserRecord.load(game, "usrs").getUser("alice").token);
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() throws Exception {
		init();
		LoginManager.login(user("alice"), "nope", loginListener, game);
		waitFor(() -> !events.isEmpty());
		// The code 1001 and the message from the server reach the listener unchanged.
		assertEquals("[loginFailed 1001 账号或密码错误]", events.toString());
		assertFalse(LoginManager.isLogined());
	}

	@Test
	public void loginWhileLoggingInOrLoggedInIsReportedAndGoesNoFurther() throws Exception {
		// Without init, login fails at once, with code 104 and status -2.
		LoginManager.login(user("alice"), "pw1", loginListener, game);
		assertEquals("[loginFailed 104 登录失败，程序未进行初始化]", events.toString());
		assertEquals(-2, LoginManager.getStatus());
		init();
		LoginManager.login(user("alice"), "pw1", loginListener, game);
		// The second call comes while the first is still running, so it fails synchronously with
		// 107. Only one login request reaches the server.
		LoginManager.login(user("alice"), "pw1", loginListener, game);
		assertEquals("[loginFailed 107 用户登录中]", events.toString());
		waitFor(() -> events.contains("login alice"));
		LoginManager.login(user("bob"), "nope", loginListener, game);
		// settle gives any stray job time to finish before the test checks that bob's attempt
		// stopped at 105 without a request.
		settle(200);
		assertEquals("[loginFailed 107 用户登录中, login alice, loginFailed 105 用户已经登陆，请先注销登陆]", events.toString());
		assertEquals(1, Collections.frequency(server.actions(), "login"));
		assertTrue(LoginManager.isLogined());
	}

	@Test
	public void logOutTellsServerClearsTokenAndListeners() throws Exception {
		initAndLogin();
		assertTrue(LoginManager.logOut());
		// The logout request and the listener event arrive separately, so the test waits for both.
		waitFor(() -> server.actions().contains("logout") && !events.isEmpty());
		assertEquals("[logout]", events.toString());
		assertFalse(LoginManager.isLogined());
		// Logout removes the token from the saved user but keeps the user entry.
		assertNull(ZHUserRecord.load(game, "usrs").getUser("alice").token);
	}

	@Test
	public void switchAccountLogsOutAndOpensTheLoginScreen() throws Exception {
		initAndLogin();
		LoginManager.switchAccount(game);
		// idle lets the queued logout and activity start complete before the checks.
		idle();
		assertEquals("[logout]", events.toString());
		Intent screen = shadowOf(game).getNextStartedActivity();
		assertEquals(ZHLoginActivity.class.getName(), screen.getComponent().getClassName());
		// switchAccount opens the login screen with event_code 240.
		assertEquals(240, screen.getIntExtra("event_code", 0));
	}

	@Test
	public void restoreSessionRebuildsTheLoginFromTheRecord() throws Exception {
		init();
		resetSdk();
		// After a plain init there is no token on record, so restoring finds no user.
		LoginManager.restoreSession(game);
		assertFalse(LoginManager.isLogined());
		assertNull(LoginManager.getCurrentUser());
		resetSdk();
		initAndLogin();
		String token = LoginManager.getCurrentUser().token;
		resetSdk();
		// After a login, the record holds the token, so restoreSession rebuilds the app info, the
		// user and the pay user from it alone.
		LoginManager.restoreSession(game);
		assertTrue(LoginManager.isLogined());
		assertEquals("10001", LoginManager.getAppInfo().appId);
		assertEquals(token, LoginManager.getCurrentUser().token);
		assertEquals("alice", LoginManager.getCurrentPayUser().uid);
	}

	@Test
	public void aFinishedTaskReportedWithoutTheTaskLeavesTheSdkInitialised() throws Exception {
		init();
		TaskResult failed = new TaskResult();
		failed.code = 1002;
		// A failure report with no task keeps the status at 2 and keeps the result as the last
		// error.
		LoginManager.getInstance().onTaskFinished(null, failed);
		assertEquals(2, LoginManager.getStatus());
		assertEquals(1002, LoginManager.getLastError().code);
	}

	private static ZHUserInfo user(String uid) {
		ZHUserInfo user = new ZHUserInfo();
		user.uid = uid;
		return user;
	}

	private void initWithServerDown(int ifPublish) throws Exception {
		// Binding to port 0 gets a free port. Closing it leaves a port nothing listens on, so
		// every request fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("privilin.server", "http://127.0.0.1:" + closed.getLocalPort());
		LoginManager.init(game, "10001", false, updateListener, false, ifPublish);
	}

	/** Waits for the shown dialog with this message; returns its view. */
	private View updateDialog(String message) throws Exception {
		// The assert repeats the check, so the test fails here if waiting ended without the dialog
		// appearing.
		waitFor(() -> shows(ShadowDialog.getLatestDialog(), message));
		assertTrue(shows(ShadowDialog.getLatestDialog(), message));
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static boolean shows(Dialog dialog, String message) {
		try {
			// A missing text shows up as an AssertionError from the lookup. It is caught as not
			// shown, so waitFor keeps polling.
			return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), message) != null;
		} catch (AssertionError e) {
			return false;
		}
	}
}
