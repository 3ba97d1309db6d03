/*
 * Base class for the Robolectric tests. Before each test it clears the SDK's static singletons,
 * starts PlatformServer with the account alice/pw1, points privilin.server at it and builds a
 * plain Activity as the game; after each test it stops the server and clears the property. init
 * and initAndLogin drive LoginManager and wait on the events list, which the two listeners fill
 * with short strings. waitFor, idle and settle are how the tests let background answers reach the
 * main thread, and views and withText search a view tree in pre-order.
 */
package com.privilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.stubs.PlatformServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the server stand-in for each test, points the SDK at it and gives the SDK a fresh process
 * state (its singletons live in statics, which Robolectric keeps between tests). A game's
 * activity hosts it; the listeners record what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected PlatformServer server;
	protected Activity game;
	/**
	 * Written by the listeners, read by the wait conditions and cleared after init and login, so
	 * each test starts with no events.
	 */
	protected final List<String> events = new ArrayList<String>();

	protected final OnCheckUpdateListener updateListener = new OnCheckUpdateListener() {
		public void onCheckUpdateSuccess(boolean needUpdate, boolean force, boolean testMode) {
			// Recorded as, for example, update false false false; init only waits for any event,
			// so these values are not checked here.
			events.add("update " + needUpdate + " " + force + " " + testMode);
		}

		public void onCheckUpdateFailed(ZHErrorInfo error, int ifErrorType) {
			events.add("updateFailed " + error.code + " " + ifErrorType);
		}
	};

	protected final OnLoginListener loginListener = new OnLoginListener() {
		public void onLoginSuccess(ZHPayUserInfo user) {
			events.add("login " + user.uid);
		}

		public void onLoginFailed(ZHErrorInfo error) {
			events.add("loginFailed " + error.code + " " + error.desc);
		}

		public void onLogOut() {
			events.add("logout");
		}
	};

	@Before
	public void startServer() throws Exception {
		// resetSdk runs first, so singletons left by an earlier test do not carry into this test's
		// setup.
		resetSdk();
		server = PlatformServer.start();
		server.addAccount("alice", "pw1");
		// Set before the game activity is built and before any init, so the SDK reads this test's
		// server address.
		System.setProperty("privilin.server", server.url());
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property keeps a later test from reaching the address of a stopped server.
		System.clearProperty("privilin.server");
	}

	/** Drops the SDK's singletons, as a new process would; the saved record stays. */
	protected static void resetSdk() throws Exception {
		// Each name must exist as a static field, or getDeclaredField throws and the setup fails.
		for (String name : new String[] { "instance", "updater", "updateDialog", "checkingDialog" }) {
			setStatic(LoginManager.class, name, null);
		}
		setStatic(PayPlugin.class, "instance", null);
	}

	/**
	 * Writes a static field of exactly the class named, whatever its access.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** LoginManager.init as a game calls it, with the update check answered. */
	protected void init() throws Exception {
		LoginManager.init(game, "10001", false, updateListener, false, 0);
		// Either callback ends the wait, so init goes on after a failed update check as well.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !events.isEmpty();
			}
		});
		events.clear();
	}

	/** init, then alice logs in with LoginManager.login. */
	protected void initAndLogin() throws Exception {
		init();
		ZHUserInfo user = new ZHUserInfo();
		user.uid = "alice";
		LoginManager.login(user, "pw1", loginListener, game);
		// If the login fails, waitFor runs out after about 5 s without throwing, and the test
		// fails later on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("login alice");
			}
		});
		events.clear();
	}

	/** Runs the main looper while background requests finish, until the condition holds (5 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so one that is already true costs no sleep.
		// 500 rounds of 10 ms give the 5 s limit, plus the time spent in idle, and running out is
		// not an error.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		// One more idle runs the callbacks posted by the answer that made the condition true.
		idle();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits a while for requests that may answer, e.g. a retry loop. */
	protected static void settle(long millis) throws Exception {
		// Unlike waitFor, this always runs for the full time, so counts taken afterwards include
		// late requests.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
	}

	/** Every view in the tree, in order. */
	protected static List<View> views(View root) {
		// Pre-order: a parent comes before its children, and each subtree follows child order.
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return all;
	}

	/** The shown view whose text is the given text (a button, a label). */
	protected static TextView withText(View root, String text) {
		// Returns the first match in that order; only the text is compared.
		for (View v : views(root)) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no view shows " + text);
	}
}
