/*
 * Runs ZHLoginActivity and ZHWebControlActivity in Robolectric the way the SDK starts them.
 * LoginManager.showLoginActivity records an intent on the game activity, and the test builds the
 * screen from that intent. Helpers fill the two EditText fields and press the login button, find
 * views by type in the window's decor view, and look for broadcasts on the application. Results
 * are read from listener events, toasts, the fake server's action log and the saved user record.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserRecord;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.activities.ZHWebControlActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginScreensTest extends SdkTestBase {

	@Test
	public void loginFormShowsTheServersMessageThenLogsInAndCloses() throws Exception {
		init();
		// Secure level 2 lets the login finish without the safety prompt. The last assert checks
		// that no further screen starts.
		server.setSecureLevel("alice", 2);
		ZHLoginActivity screen = openLoginScreen();
		logIn(screen, "alice", "nope");
		waitFor(() -> !events.isEmpty());
		// A failed login shows the server's message as a toast and leaves the screen open, so the
		// user can try again.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		logIn(screen, "alice", "pw1");
		waitFor(screen::isFinishing);
		assertTrue(events.contains("login alice"));
		// Closing the screen after a login broadcasts ZH_LOGINVIEW_CLOSED.
		assertTrue(broadcast("ZH_LOGINVIEW_CLOSED"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void loginFormRefusesAnEmptyField() throws Exception {
		init();
		// An empty password is refused on the screen itself. After settling, no login request has
		// reached the server.
		logIn(openLoginScreen(), "alice", "");
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		settle(200);
		assertFalse(server.actions().contains("login"));
	}

	@Test
	public void loginFormFirstTriesTheNewestRecordedToken() throws Exception {
		// The first login leaves a token on record. After reset and init, opening the screen logs
		// in with that token alone, sending "tlogin" as the last action, without any typing.
		initAndLogin();
		resetSdk();
		init();
		server.setSecureLevel("alice", 2);
		ZHLoginActivity screen = openLoginScreen();
		waitFor(screen::isFinishing);
		assertEquals("[login alice]", events.toString());
		assertEquals("tlogin", server.actions().get(server.actions().size() - 1));
		resetSdk();
		LoginManager.restoreSession(game);
		assertTrue(LoginManager.isLogined());
	}

	@Test
	public void backOnTheLastViewClosesTheScreen() throws Exception {
		init();
		ZHLoginActivity screen = openLoginScreen();
		// A key other than back is not consumed and leaves the screen open.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(screen.isFinishing());
		// Back on the only view finishes the screen and sends the close broadcast.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertTrue(broadcast("ZH_LOGINVIEW_CLOSED"));
	}

	@Test
	public void accountScreenShowsTheUserAndSwitchesToTheLoginForm() throws Exception {
		initAndLogin();
		ZHLoginActivity screen = openLoginScreen();
		// When a user is logged in, the screen opens on the account view rather than the form.
		withText(root(screen), "当前账号：alice");
		withText(root(screen), "切换账号").performClick();
		waitFor(() -> events.contains("logout"));
		assertFalse(LoginManager.isLogined());
		// Switching logs out and replaces the account view with the two-field form in the same
		// screen.
		assertEquals(2, fields(screen).size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void accountScreenRecordsAStillValidAccountAgainAndCloses() throws Exception {
		initAndLogin();
		String token = LoginManager.getCurrentUser().token;
		// With the record file gone, opening the account view checks the token with the server and
		// writes the record again with the same token.
		game.deleteFile("usrs");
		ZHLoginActivity screen = openLoginScreen();
		waitFor(() -> game.getFileStreamPath("usrs").exists());
		assertTrue(server.actions().contains("checktoken"));
		assertEquals(token, ZHUserRecord.load(game, "usrs").getUser("alice").token);
		withText(root(screen), "关闭").performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lowSecurityLoginOpensTheSafetyPrompt() throws Exception {
		ZHLoginActivity safety = loginToSafetyPrompt();
		// The bind button opens the web screen titled for account safety. The prompt itself stays
		// open until the image button closes it.
		withText(root(safety), "立即绑定").performClick();
		Intent web = shadowOf(safety).getNextStartedActivity();
		assertEquals(ZHWebControlActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("账号安全", web.getStringExtra("default_title"));
		assertFalse(safety.isFinishing());
		only(ImageButton.class, safety).performClick();
		assertTrue(safety.isFinishing());
	}

	@Test
	public void safetyPromptAnsweredLaterIsNotAskedAgain() throws Exception {
		ZHLoginActivity safety = loginToSafetyPrompt();
		// The later button finishes the prompt. The next login for alice then finishes without
		// starting it again.
		withText(root(safety), "以后再说").performClick();
		assertTrue(safety.isFinishing());
		LoginManager.logOut();
		idle();
		ZHLoginActivity screen = openLoginScreen();
		logIn(screen, "alice", "pw1");
		waitFor(screen::isFinishing);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The asked flag is written asynchronously, so the test waits for it and then asserts it.
		waitFor(() -> ZHUserRecord.load(game, "usrs").isAskedName("alice"));
		assertTrue(ZHUserRecord.load(game, "usrs").isAskedName("alice"));
	}

	@Test
	public void webPageShowsTheDefaultTitleAndClosesWithoutBroadcast() throws Exception {
		// Only the pay page sends ZH_WEB_CLOSED when destroyed; the login-service page does not.
		// Broadcasts accumulate, so the false check has to come before the pay page is opened.
		ActivityController<ZHWebControlActivity> page = openWebPage("https://api.loginservice.example/index.php");
		withText(root(page.get()), "默认");
		only(ImageButton.class, page.get()).performClick();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertFalse(broadcast("ZH_WEB_CLOSED"));
		openWebPage("https://api.gamepay.example/wap_dpay.php?order_id=100001").pause().stop().destroy();
		assertTrue(broadcast("ZH_WEB_CLOSED"));
	}

	@Test
	public void webPageTakesTheTitleFromZhtitle() throws Exception {
		ZHWebControlActivity page = openWebPage("https://api.loginservice.example/index.php").get();
		WebView web = only(WebView.class, page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://api.loginservice.example/help.php?a=1&zhtitle=%E5%B8%AE%E5%8A%A9");
		assertEquals("帮助", only(TextView.class, page).getText().toString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.loginservice.example/b.php");
		assertEquals("默认", only(TextView.class, page).getText().toString());
	}

	private ZHLoginActivity openLoginScreen() {
		LoginManager.showLoginActivity(loginListener, game);
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ZHLoginActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the views exist when the helpers search them.
		return Robolectric.buildActivity(ZHLoginActivity.class, intent).setup().get();
	}

	private ZHLoginActivity loginToSafetyPrompt() throws Exception {
		init();
		ZHLoginActivity screen = openLoginScreen();
		logIn(screen, "alice", "pw1");
		waitFor(screen::isFinishing);
		Intent prompt = shadowOf(screen).getNextStartedActivity();
		// The safety prompt comes as a second ZHLoginActivity start with event_code 245.
		assertEquals(245, prompt.getIntExtra("event_code", 0));
		return Robolectric.buildActivity(ZHLoginActivity.class, prompt).setup().get();
	}

	private ActivityController<ZHWebControlActivity> openWebPage(String url) {
		// The web screen reads the page from "url" and the fallback title from "default_title".
		Intent intent = new Intent(game, ZHWebControlActivity.class).putExtra("url", url).putExtra("default_title", "默认");
		return Robolectric.buildActivity(ZHWebControlActivity.class, intent).setup();
	}

	private static void logIn(Activity screen, String account, String pwd) {
		// The fields are taken in view-tree order: the first is the account, the second the
		// password.
		fields(screen).get(0).setText(account);
		fields(screen).get(1).setText(pwd);
		withText(root(screen), "登录").performClick();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static <T extends View> List<T> all(Class<T> type, Activity activity) {
		List<T> found = new ArrayList<T>();
		for (View v : views(root(activity))) {
			if (type.isInstance(v)) {
				found.add(type.cast(v));
			}
		}
		return found;
	}

	private static List<EditText> fields(Activity activity) {
		return all(EditText.class, activity);
	}

	private static <T extends View> T only(Class<T> type, Activity activity) {
		List<T> found = all(type, activity);
		// Fails unless exactly one view of the type is found.
		assertEquals(1, found.size());
		return found.get(0);
	}

	private boolean broadcast(String action) {
		// The shadow application keeps every intent broadcast during the test, so earlier
		// broadcasts count too.
		for (Intent intent : shadowOf(game.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
