/*
 * Sets up the stub server with one account and points the SDK at it through the privilin.server
 * property. It then builds the game and drives the login screen the game opened: it fills the
 * first two text fields and clicks every button. Between steps it idles the main looper, because
 * the SDK's background tasks report through a handler on that looper and nothing is delivered
 * until the looper runs. The server is stopped in the finally block whatever happens.
 */
package com.privilin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.stubs.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the server stand-in, and logs a player in on
 * the SDK's login screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.addAccount("player1", "secret");
		server.setSecureLevel("player1", 2);
		// Set before the game is built, so that a ConfigLoader.load during startup sees it and
		// every request URL is rewritten to the stub.
		System.setProperty("privilin.server", server.url());
		try {
			ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
			idle(500);
			// Robolectric records started activities instead of starting them, so the recorded
			// intent is built by hand into the real login screen below.
			Intent loginScreen = shadowOf(game).getNextStartedActivity();
			System.out.println("sdk: opened " + loginScreen.getComponent().getShortClassName());
			ZHLoginActivity screen = Robolectric.buildActivity(ZHLoginActivity.class, loginScreen).setup().get();
			List<View> views = new ArrayList<View>();
			collect(screen.getWindow().getDecorView(), views);
			List<EditText> inputs = new ArrayList<EditText>();
			for (View v : views) {
				if (v instanceof EditText) {
					inputs.add((EditText) v);
				}
			}
			// Relies on depth-first order: the first EditText found is taken as the account field
			// and the second as the password.
			inputs.get(0).setText("player1");
			inputs.get(1).setText("secret");
			for (View v : views) {
				if (v instanceof Button) {
					System.out.println("player: taps \"" + ((Button) v).getText() + "\"");
					v.performClick();
				}
			}
			// Waits at most 100 rounds of 50 ms, about five seconds, for the login to arrive
			// through the looper.
			for (int i = 0; i < 100 && !LoginManager.isLogined(); i++) {
				idle(50);
			}
			idle(200);
			System.out.println("sdk: login screen closed: " + screen.isFinishing());
		} finally {
			server.stop();
		}
	}

	private static void collect(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/**
	 * Runs the main looper over and over for the given wall time, sleeping 10 ms between rounds,
	 * so that results posted from worker threads get delivered.
	 */
	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
