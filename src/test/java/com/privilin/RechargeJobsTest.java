/*
 * Drives the recharge screen end to end under Robolectric against the PlatformServer started by
 * SdkTestBase. Each test opens ZHReChargeActivity through PayPlugin, types an amount and picks a
 * payment path. It then checks the screen's private fields, the server's recorded actions and
 * balances, and the result Intent the screen finishes with. The helpers share the recharge field:
 * open() sets it and every later helper reads it, so open() must run before submit, message or
 * confirm. Payment outcomes are chosen beforehand through the AliPay and PayActivity next-answer
 * setters and through server switches such as setOrdersPaid.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.payPlugin.activities.ZHPayActivity;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class RechargeJobsTest extends SdkTestBase {
	/**
	 * Set by open() and null until then, so helpers that read it fail before a recharge screen has
	 * been built.
	 */
	private ZHReChargeActivity recharge;

	@Test
	public void loggedOutRechargeLogsInThenPaysWithAlipayAndCreditsOnce() throws Exception {
		init();
		server.setBalance("alice", 2);
		// With nobody logged in, opening the recharge is expected to start ZHLoginActivity first,
		// instead of the recharge screen.
		PayPlugin.getDataManager().openRecharge(game);
		idle();
		Intent prompt = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(ZHLoginActivity.class.getName(), prompt.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(ZHLoginActivity.class, prompt).setup().get();
		View root = login.getWindow().getDecorView();
		List<EditText> inputs = new ArrayList<EditText>();
		// The first two EditTexts in pre-order are taken as user name and password, so the order
		// of the fields in the login layout matters.
		for (View v : views(root)) {
			if (v instanceof EditText) {
				inputs.add((EditText) v);
			}
		}
		inputs.get(0).setText("alice");
		inputs.get(1).setText("pw1");
		// The button is found by its label from the string resource zh_login_button; a successful
		// login is expected to go on to start the recharge screen, which open() then picks up.
		withText(root, TaskResult.getString(login, "zh_login_button")).performClick();
		open();
		// withText throws AssertionError if no view shows the account label, so this line is
		// itself the check.
		withText(recharge.getWindow().getDecorView(), "充值账号：alice");
		assertEquals("2.0", text(recharge, "balanceText"));

		// With the package com.alipay.android.app installed the AliPay path is taken; the third
		// test shows that without it a ZHWebControlActivity page opens instead.
		installAlipay();
		// 9000 makes the next AliPay.pay answer a success that carries the order string.
		AliPay.setResultStatus(9000);
		server.setOrdersPaid(true);
		submit("6");
		// 2 + 6 = 8: the balance started at 2, and the recharge of 6 must be credited exactly
		// once, which the single order_verify below confirms.
		waitFor(() -> "充值成功".equals(message()));
		assertEquals("8.0", text(recharge, "balanceText"));
		assertEquals(8.0, server.balance("alice"), 0);
		assertEquals(1, Collections.frequency(server.actions(), "order_verify"));
		// errorCode 0 in the result Intent is what a successful recharge returns.
		Intent result = confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
		assertEquals(0, result.getIntExtra("errorCode", -1));
	}

	@Test
	public void amountIsCappedLosesLeadingZerosAndEmptyIsRefused() throws Exception {
		initAndLogin();
		PayPlugin.getDataManager().openRecharge(game);
		open();
		TextView amount = (TextView) get(recharge, "amountInput");
		// The input enforces its own rules: 123456 is cut to 99999, and the yuan label follows the
		// text.
		amount.setText("123456");
		assertEquals("99999", amount.getText().toString());
		assertEquals("99999元", text(recharge, "rmbAmountText"));
		// A leading zero is dropped, so 05 shows as 5.
		amount.setText("05");
		assertEquals("5", amount.getText().toString());
		assertEquals("5元", text(recharge, "rmbAmountText"));
		// An empty amount sets the label to 0元 and is refused with the zh_recharge_num toast, and
		// the loading dialog is not left showing.
		submit("");
		assertEquals("0元", text(recharge, "rmbAmountText"));
		idle();
		assertEquals(TaskResult.getString(recharge, "zh_recharge_num"), ShadowToast.getTextOfLatestToast());
		// The loading dialog keeps its Dialog in a field named dialog, which is read here by a
		// second reflective get.
		assertFalse(((Dialog) get(get(recharge, "loadingDialog"), "dialog")).isShowing());
	}

	@Test
	public void alipayWithoutTheClientVerifiesOnceThePageClosesAndShowsAFailedAnswersMemo() throws Exception {
		initAndLogin();
		PayPlugin.getDataManager().openRecharge(game);
		open();
		submit("6");
		// No Alipay package is installed, so the payment runs in a web page whose url carries a
		// numeric order_id.
		Intent page = started(ZHWebControlActivity.class);
		assertTrue(page.getStringExtra("url").matches(".*/wap_pay\\.php\\?order_id=\\d+"));
		// Orders are marked paid before the page closes, so the verify that follows the close
		// finds the payment.
		server.setOrdersPaid(true);
		// Taking the page through pause, stop and destroy is what sets off the verify; the screen
		// then reports 充值成功 and shows its buttonContainer.
		Robolectric.buildActivity(ZHWebControlActivity.class, page).setup().pause().stop().destroy();
		waitFor(() -> "充值成功".equals(message()));
		assertEquals(View.VISIBLE, ((View) get(get(recharge, "loadingDialog"), "buttonContainer")).getVisibility());

		installAlipay();
		// 4000 has no case of its own in AliPay.pay, so the answer carries the memo 支付失败.
		AliPay.setResultStatus(4000);
		submit("6");
		waitFor(() -> "支付失败".equals(message()));
		// There is still one order_verify and a balance of 0 + 6 = 6, so the failed Alipay answer
		// is not verified and credits nothing.
		assertEquals(1, Collections.frequency(server.actions(), "order_verify"));
		assertEquals(6.0, server.balance("alice"), 0);
	}

	@Test
	public void unverifiedOrderFailsAfterFiveVerifiesOnEveryRecharge() throws Exception {
		initAndLogin();
		installAlipay();
		// Two rounds show that the verify count restarts for each recharge: 5 after the first
		// round, 10 after the second.
		for (int n = 1; n <= 2; n++) {
			PayPlugin.getDataManager().openRecharge(game);
			open();
			// AliPay reports success, but the server never marks the order paid, so every verify
			// comes back unpaid.
			AliPay.setResultStatus(9000);
			submit("6");
			waitFor(() -> ErrorMessages.orderNotReceivedMessage.equals(message()));
			// settle waits a fixed 300 ms, so any verify still under way is counted before the
			// exact comparison.
			settle(300);
			assertEquals(5 * n, Collections.frequency(server.actions(), "order_verify"));
			// Once the verifies run out, the screen finishes with accountLockedCode.
			assertEquals(ErrorCodes.accountLockedCode, confirm().getIntExtra("errorCode", 0));
		}
		assertEquals(0.0, server.balance("alice"), 0);
	}

	@Test
	public void unionPayCancelShowsTheCancelAndReturnsItsCode() throws Exception {
		initAndLogin();
		PayPlugin.getDataManager().openRecharge(game);
		open();
		// After view 1048583 is clicked, submit is expected to start the UnionPay PayActivity
		// rather than Alipay.
		recharge.findViewById(1048583).performClick();
		submit("6");
		Intent plugin = started(PayActivity.class);
		Activity up = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		// PayActivity finishes in onCreate with RESULT_OK and pay_result cancel, because no test
		// called setPayResult; that answer is handed to the recharge screen by hand.
		shadowOf(recharge).receiveResult(plugin, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		idle();
		assertEquals("用户中途取消支付操作", message());
		// A cancel sends no order_verify, and the screen finishes with 6001.
		assertFalse(server.actions().contains("order_verify"));
		assertEquals(6001, confirm().getIntExtra("errorCode", 0));
	}

	@Test
	public void sessionInvalidResultMakesThePayScreenSwitchAccount() throws Exception {
		initAndLogin();
		ZHPayOrderInfo order = new ZHPayOrderInfo();
		order.goodPrice = 6;
		order.goodName = "gem";
		order.gameName = "game";
		// Paying for an item priced 6 through PayPlugin.pay starts ZHPayActivity from the game;
		// clicking its view 1048581 then leads to the recharge screen.
		PayPlugin.pay(order, game, null);
		Activity pay = Robolectric.buildActivity(ZHPayActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		pay.findViewById(1048581).performClick();
		// The Intent that started the recharge screen is kept, so its result can later be
		// delivered back to the pay screen.
		Intent started = open();
		// With alice's token invalidated, each new order is answered with idleLogoutMessage.
		server.invalidateToken("alice");
		submit("6");
		waitFor(() -> ErrorMessages.idleLogoutMessage.equals(message()));
		submit("6");
		// The message already reads idleLogoutMessage from the first submit, so waiting for two
		// corder actions is what shows that the second submit was really sent.
		waitFor(() -> Collections.frequency(server.actions(), "corder") == 2
				&& ErrorMessages.idleLogoutMessage.equals(message()));
		assertEquals(2, Collections.frequency(server.actions(), "corder"));
		Intent result = confirm();
		assertEquals(ErrorCodes.sessionInvalidCode, result.getIntExtra("errorCode", 0));
		// Passing the session-invalid result back to the pay screen is expected to close it, log
		// the user out and start ZHLoginActivity.
		shadowOf(pay).receiveResult(started, shadowOf(recharge).getResultCode(), result);
		idle();
		assertTrue(pay.isFinishing());
		assertFalse(LoginManager.isLogined());
		assertEquals(ZHLoginActivity.class.getName(),
				shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Waits up to about 5 s for an activity of the given class to be started for a result, reading
	 * the queue from the game's shadow. Intents of other classes are taken off the queue and
	 * dropped, and null is returned if none matches in time.
	 */
	private Intent started(final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			for (IntentForResult next; found[0] == null
					&& (next = shadowOf(game).getNextStartedActivityForResult()) != null;) {
				found[0] = type.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Builds and sets up the recharge screen from the Intent that started it, stores the screen in
	 * recharge, and returns the Intent for later receiveResult calls.
	 */
	private Intent open() throws Exception {
		Intent intent = started(ZHReChargeActivity.class);
		recharge = Robolectric.buildActivity(ZHReChargeActivity.class, intent).setup().get();
		return intent;
	}

	/**
	 * Registers a package named com.alipay.android.app with the shadow package manager; the
	 * package has no code behind it.
	 */
	private void installAlipay() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.alipay.android.app";
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/**
	 * Types the amount into the screen's amountInput field and clicks view 1048580.
	 */
	private void submit(String amount) throws Exception {
		((TextView) get(recharge, "amountInput")).setText(amount);
		recharge.findViewById(1048580).performClick();
	}

	/**
	 * Reads the text the loading dialog currently shows.
	 */
	private String message() throws Exception {
		return text(get(recharge, "loadingDialog"), "messageText");
	}

	/**
	 * Clicks the dialog's confirm button, asserts that the screen is finishing, and returns the
	 * result Intent the screen set.
	 */
	private Intent confirm() throws Exception {
		((View) get(get(recharge, "loadingDialog"), "confirmButton")).performClick();
		assertTrue(recharge.isFinishing());
		return shadowOf(recharge).getResultIntent();
	}

	private static String text(Object owner, String name) throws Exception {
		return ((TextView) get(owner, name)).getText().toString();
	}

	/**
	 * Reads a field declared on the object's own runtime class, whatever its access; a field
	 * inherited from a superclass gives NoSuchFieldException.
	 */
	private static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
