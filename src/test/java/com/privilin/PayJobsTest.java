/*
 * Tests the PayPlugin flow from a game's call to the final callback. PayPlugin.pay starts
 * ZHPayActivity, or the login screen first when no user is logged in. Each test rebuilds every
 * started activity from its intent, clicks controls by view id, and follows the password,
 * recharge, Alipay, UnionPay and web-page paths. The screens' private fields, and the "dialog"
 * field of their dialog wrappers, are read by reflection to reach the underlying AlertDialogs and
 * text views. Results come back through three listeners into events, and through the fake server's
 * balance and action log, toasts and the saved user record.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.payPlugin.activities.ZHPayActivity;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

public class PayJobsTest extends SdkTestBase {
	/**
	 * These are view ids on the pay screen, passed to findViewById by click.
	 */
	private static final int PAY_NOW = 1048580, ALI = 1048579, RECHARGE = 1048581,
			REFRESH = 1048582, UNION = 1048583;
	/**
	 * The description reported when the Alipay client answered 9000 but the server's order is
	 * still unpaid.
	 */
	private static final String UNKNOWN = "有可能已购买成功但客户端已超时,建议去服务器进行订单查询，以服务器为准";

	/**
	 * Each listener turns its callback into one string in events, so a test can compare the whole
	 * sequence at once.
	 */
	private final OnPayListener payListener = new OnPayListener() {
		public void onPaySuccess(ZHPayOrderInfo order) {
			events.add("paid " + order.orderNo);
		}

		public void onPayFailed(ZHPayOrderInfo order, ZHErrorInfo error) {
			events.add("failed " + error.code + " " + error.desc);
		}
	};

	private final OnCheckOrderListener orderListener = new OnCheckOrderListener() {
		public void onCheckOrderSuccess(String orderId, String money, String status) {
			events.add("order " + orderId + " " + money + " " + status);
		}

		public void onCheckOrderFailed(ZHErrorInfo error) {
			events.add("orderFailed " + error.code + " " + error.desc);
		}
	};

	private final OnCheckTokenListener tokenListener = new OnCheckTokenListener() {
		public void onCheckTokenSuccess(String uid) {
			events.add("token " + uid);
		}

		public void onCheckTokenFailed(ZHErrorInfo error) {
			events.add("tokenFailed " + error.code + " " + error.desc);
		}
	};

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Every order is numbered "g-1". A coin payment reports that number, while the Alipay and
	 * UnionPay paths report the server's order id, 100001.
	 */
	private static ZHPayOrderInfo order(float price) {
		ZHPayOrderInfo order = new ZHPayOrderInfo();
		order.orderNo = "g-1";
		order.goodPrice = price;
		order.goodName = "Sword";
		order.gameName = "Quest";
		order.userParam = "p";
		return order;
	}

	/** PayPlugin.pay as a game calls it, then the pay screen it starts. */
	private ZHPayActivity openPay() throws Exception {
		// The screen is started through the application, so its intent is collected with
		// waitStarted and the activity is built by hand.
		PayPlugin.pay(order(6), game, payListener);
		return Robolectric.buildActivity(ZHPayActivity.class, waitStarted(ZHPayActivity.class)).setup().get();
	}

	/** The next started activity of that class (started ones of other classes are passed over). */
	private static Intent waitStarted(final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Intents are drained from the started-activity queue until one matches. Those of
			// other classes, and those with no component, are consumed and lost.
			for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static boolean noneStarted(Class<?> type) {
		// This drains the same queue, so an intent it passes over is gone for later waitStarted
		// calls.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField only searches the runtime class itself, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The AlertDialog behind the screen's ConfirmDialog / LoadingDialog field. */
	private static AlertDialog dialog(Activity screen, String name) throws Exception {
		// Two reflective steps: first the screen's wrapper field, then the wrapper's own "dialog"
		// field.
		return field(field(screen, name), "dialog");
	}

	private static View content(AlertDialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	private static boolean shows(View root, String text) {
		for (View v : views(root)) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity screen, String name) throws Exception {
		return ((TextView) field(screen, name)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// idle runs the main-thread work the click posted before the test continues.
		idle();
	}

	/** Types the password into the pay password dialog and confirms it. */
	private static void confirmPassword(AlertDialog dialog, String pwd) {
		// Every EditText in the dialog gets the same password.
		for (View v : views(content(dialog))) {
			if (v instanceof EditText) {
				((EditText) v).setText(pwd);
			}
		}
		withText(content(dialog), "确定").performClick();
		idle();
	}

	private void waitForEvent() throws Exception {
		waitFor(() -> !events.isEmpty());
	}

	/** Picks UnionPay, pays, and hands the plug-in's answer back to the pay screen. */
	private void payWithUnionPay(ZHPayActivity pay) throws Exception {
		click(pay, UNION);
		click(pay, PAY_NOW);
		Intent request = waitStarted(PayActivity.class);
		ShadowActivity plugin = shadowOf(Robolectric.buildActivity(PayActivity.class, request).create().get());
		shadowOf(pay).receiveResult(request, plugin.getResultCode(), plugin.getResultIntent());
		waitForEvent();
	}

	private static void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		alipay.applicationInfo = new ApplicationInfo();
		alipay.applicationInfo.packageName = alipay.packageName;
		shadowOf(app().getPackageManager()).installPackage(alipay);
	}

	@Test
	public void payOpensTheScreenWithOrderAndAccount() throws Exception {
		server.setBalance("alice", 12.5);
		initAndLogin();
		// With a price of 0, no pay screen starts.
		PayPlugin.pay(order(0), game, payListener);
		idle();
		assertTrue(noneStarted(ZHPayActivity.class));
		ZHPayActivity pay = openPay();
		View root = pay.getWindow().getDecorView();
		withText(root, "商品名称：Sword");
		withText(root, "充值到：Quest");
		withText(root, "平台账号：alice");
		withText(root, "6.0元");
		// A price of 6 shows both as money and as platform coins, formatted "6.0".
		withText(root, "6.0平台币");
		assertEquals("12.5", text(pay, "balanceView"));
	}

	@Test
	public void payWhenLoggedOutOpensTheScreenOnlyAfterLogin() throws Exception {
		server.setSecureLevel("alice", 1);
		init();
		PayPlugin.pay(order(6), game, payListener);
		// When logged out, pay opens the login screen first. Backing out of it ends the attempt
		// without a pay screen.
		Activity back = Robolectric.buildActivity(ZHLoginActivity.class, waitStarted(ZHLoginActivity.class)).setup()
				.get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(back.isFinishing());
		assertTrue(noneStarted(ZHPayActivity.class));
		PayPlugin.pay(order(6), game, payListener);
		Activity login = Robolectric.buildActivity(ZHLoginActivity.class, waitStarted(ZHLoginActivity.class)).setup()
				.get();
		View root = login.getWindow().getDecorView();
		int input = 0;
		for (View v : views(root)) {
			if (v instanceof EditText) {
				((EditText) v).setText(input++ == 0 ? "alice" : "pw1");
			}
		}
		// The button text is looked up through the zh_login_button string resource by name.
		withText(root, login.getString(login.getResources().getIdentifier("zh_login_button", "string",
				login.getPackageName()))).performClick();
		// A successful login continues to the pay screen and finishes the login screen.
		ZHPayActivity pay = Robolectric.buildActivity(ZHPayActivity.class, waitStarted(ZHPayActivity.class))
				.setup().get();
		assertTrue(login.isFinishing());
		withText(pay.getWindow().getDecorView(), "平台账号：alice");
	}

	@Test
	public void coinsPayAfterThePasswordAndStoreTheBalance() throws Exception {
		server.setBalance("alice", 20);
		initAndLogin();
		ZHPayActivity pay = openPay();
		click(pay, PAY_NOW);
		// With 20 coins against a price of 6, the dialog in the insufficientBalanceDialog field is
		// the password prompt, with a visible EditText.
		AlertDialog password = dialog(pay, "insufficientBalanceDialog");
		assertTrue(password.isShowing());
		assertTrue(views(content(password)).stream().anyMatch(v -> v instanceof EditText && v.isShown()));
		View ok = withText(content(password), "确定");
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		// The confirm button must lie horizontally within the dialog's width.
		assertTrue(at[0] >= 0 && at[0] + ok.getWidth() <= content(password).getWidth());
		// An empty password is refused with a toast before any consume request is sent.
		confirmPassword(password, "");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		assertFalse(server.actions().contains("xorder_consume"));
		confirmPassword(password, "pw1");
		waitForEvent();
		assertEquals(Arrays.asList("paid g-1"), events);
		// 20 - 6 = 14 on the server, in the saved record and in the balance view.
		assertEquals(14, server.balance("alice"), 0.001);
		assertEquals(14, LoginManager.getUserRecord().getUser("alice").getPrivilinMoney(), 0.001);
		assertEquals("14.0", text(pay, "balanceView"));
		AlertDialog result = dialog(pay, "progressDialog");
		withText(content(result), "购买Sword成功");
		// Confirming the success dialog finishes the pay screen and keeps the user logged in.
		withText(content(result), "确定").performClick();
		idle();
		assertTrue(pay.isFinishing());
		assertTrue(LoginManager.isLogined());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndAsksAgain() throws Exception {
		server.setBalance("alice", 20);
		initAndLogin();
		ZHPayActivity pay = openPay();
		click(pay, PAY_NOW);
		AlertDialog password = dialog(pay, "insufficientBalanceDialog");
		confirmPassword(password, "wrong");
		// A wrong password shows a toast but keeps the password dialog up, shows no result dialog
		// and sends no callback. The retry then pays normally.
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(password.isShowing());
		assertFalse(dialog(pay, "progressDialog").isShowing());
		assertTrue(events.isEmpty());
		confirmPassword(password, "pw1");
		waitForEvent();
		assertEquals(Arrays.asList("paid g-1"), events);
		assertEquals(14, server.balance("alice"), 0.001);
	}

	@Test
	public void tooLittleBalanceOffersRecharge() throws Exception {
		server.setBalance("alice", 5);
		initAndLogin();
		ZHPayActivity pay = openPay();
		// With a balance of 5 against 6, the recharge offer replaces the password prompt.
		// Confirming it closes the offer and starts ZHReChargeActivity.
		click(pay, PAY_NOW);
		assertFalse(dialog(pay, "insufficientBalanceDialog").isShowing());
		AlertDialog offer = dialog(pay, "rechargeConfirmDialog");
		assertTrue(offer.isShowing());
		withText(content(offer), "平台币余额不足，是否充值？");
		withText(content(offer), "确定").performClick();
		assertFalse(offer.isShowing());
		assertFalse(waitStarted(ZHReChargeActivity.class) == null);
	}

	@Test
	public void alipayClientAnswer9000QueriesThePaidOrder() throws Exception {
		initAndLogin();
		// With Alipay installed, a client answer of 9000 and a paid server order, the SDK queries
		// the order ("gtdorder") and reports success. No web page opens.
		installAlipay();
		server.setOrdersPaid(true);
		AliPay.setResultStatus(9000);
		ZHPayActivity pay = openPay();
		click(pay, ALI);
		click(pay, PAY_NOW);
		waitForEvent();
		assertEquals(Arrays.asList("paid 100001"), events);
		assertTrue(server.actions().containsAll(Arrays.asList("dorder", "gtdorder")));
		assertTrue(noneStarted(ZHWebControlActivity.class));
	}

	@Test
	public void alipayFailuresReportUnpaidOrderAndTheClientsCode() throws Exception {
		initAndLogin();
		installAlipay();
		// With the server order unpaid, the same 9000 answer fails with code 100 and UNKNOWN, and
		// the result dialog stays shown. The second round, with no new status set, reports the
		// client's code 6001.
		AliPay.setResultStatus(9000);
		ZHPayActivity pay = openPay();
		click(pay, ALI);
		click(pay, PAY_NOW);
		waitForEvent();
		assertEquals(Arrays.asList("failed 100 " + UNKNOWN), events);
		assertTrue(dialog(pay, "progressDialog").isShowing());
		events.clear();
		pay = openPay();
		click(pay, ALI);
		click(pay, PAY_NOW);
		waitForEvent();
		assertEquals(Arrays.asList("failed 6001 用户中途取消"), events);
	}

	@Test
	public void alipayNotInstalledOpensThePayPageWhichReopensTheScreen() throws Exception {
		initAndLogin();
		ZHPayActivity pay = openPay();
		click(pay, ALI);
		// Without Alipay, the web pay page for order 100001 opens. Destroying it starts the pay
		// screen again and sends no callback.
		click(pay, PAY_NOW);
		Intent page = waitStarted(ZHWebControlActivity.class);
		assertEquals("https://api.gamepay.example/wap_dpay.php?order_id=100001", page.getStringExtra("url"));
		ActivityController<ZHWebControlActivity> web = Robolectric.buildActivity(ZHWebControlActivity.class, page)
				.setup();
		web.pause().stop().destroy();
		assertFalse(waitStarted(ZHPayActivity.class) == null);
		assertTrue(events.isEmpty());
	}

	@Test
	public void unionPaySuccessQueriesTheOrder() throws Exception {
		initAndLogin();
		server.setOrdersPaid(true);
		// PayActivity is the UnionPay plug-in. Its result code and intent are handed back to the
		// pay screen through receiveResult.
		PayActivity.setPayResult("success");
		payWithUnionPay(openPay());
		assertEquals(Arrays.asList("paid 100001"), events);
		assertTrue(server.actions().contains("gtdorder"));
	}

	@Test
	public void unionPayFailAndCancelAreReported() throws Exception {
		initAndLogin();
		// The first round reports 4006 for "fail", and the second round reports 6001. No order
		// query is made in either case.
		PayActivity.setPayResult("fail");
		payWithUnionPay(openPay());
		payWithUnionPay(openPay());
		assertEquals(Arrays.asList("failed 4006 订单支付失败", "failed 6001 用户中途取消支付操作"), events);
		assertFalse(server.actions().contains("gtdorder"));
	}

	@Test
	public void refreshShowsTheBalanceOrKeepsTheDialogWhenTheSessionEnded() throws Exception {
		initAndLogin();
		ZHPayActivity pay = openPay();
		server.setBalance("alice", 33);
		// Refresh shows the server's new balance of 33 and closes the progress dialog.
		click(pay, REFRESH);
		waitFor(() -> "33.0".equals(text(pay, "balanceView")));
		AlertDialog progress = dialog(pay, "progressDialog");
		assertFalse(progress.isShowing());
		server.invalidateToken("alice");
		// With the token invalid, refresh leaves the progress dialog showing the session message,
		// with its button container visible.
		click(pay, REFRESH);
		waitFor(() -> shows(content(progress), "刷新失败：长时间未操作或已异地登录。"));
		assertTrue(progress.isShowing());
		assertEquals(View.VISIBLE, ((View) field(field(pay, "progressDialog"), "buttonContainer")).getVisibility());
	}

	@Test
	public void confirmingTheResultAfterSessionEndSwitchesAccount() throws Exception {
		initAndLogin();
		ZHPayActivity pay = openPay();
		// With the session ended, an Alipay attempt fails with 1003. Confirming the result
		// finishes the screen, logs out and opens the login screen.
		server.invalidateToken("alice");
		click(pay, ALI);
		click(pay, PAY_NOW);
		waitForEvent();
		assertEquals(Arrays.asList("failed 1003 长时间未操作或已异地登录。"), events);
		withText(content(dialog(pay, "progressDialog")), "确定").performClick();
		idle();
		assertTrue(pay.isFinishing());
		assertFalse(LoginManager.isLogined());
		assertFalse(waitStarted(ZHLoginActivity.class) == null);
	}

	@Test
	public void noticeShowsOnPayAndRechargeScreensUnlessItsTitleIsEmpty() throws Exception {
		initAndLogin();
		// The notice title fills noticeView on the pay screen, and its text fills orderText on the
		// recharge screen.
		server.setNotice("Sale", "Sale today");
		ZHPayActivity pay = openPay();
		waitFor(() -> "Sale".equals(text(pay, "noticeView")));
		assertEquals(View.VISIBLE, ((View) field(pay, "noticeView")).getVisibility());
		click(pay, RECHARGE);
		Activity recharge = Robolectric.buildActivity(ZHReChargeActivity.class, waitStarted(ZHReChargeActivity.class))
				.setup().get();
		waitFor(() -> "Sale today".equals(text(recharge, "orderText")));
		server.setNotice("", "Later");
		ZHPayActivity second = openPay();
		// The third "getactivity" request belongs to the second pay screen. settle lets its answer
		// apply before checking that an empty title hides the view.
		waitFor(() -> Collections.frequency(server.actions(), "getactivity") == 3);
		settle(300);
		assertEquals(View.GONE, ((View) field(second, "noticeView")).getVisibility());
	}

	@Test
	public void checkOrderAnswersTheOrdersState() throws Exception {
		initAndLogin();
		ZHPayActivity pay = openPay();
		click(pay, ALI);
		click(pay, PAY_NOW);
		// The order id is taken from the web page URL's order_id query parameter.
		String id = Uri.parse(waitStarted(ZHWebControlActivity.class).getStringExtra("url")).getQueryParameter("order_id");
		PayPlugin.checkOrder(id, orderListener);
		waitForEvent();
		// The unpaid order answers with money "6.00" and status "0".
		assertEquals(Arrays.asList("order 100001 6.00 0"), events);
	}

	@Test
	public void checkOrderWithAnEmptyIdFailsAtOnce() throws Exception {
		initAndLogin();
		// An empty id fails synchronously with 106 and sends no order request.
		PayPlugin.checkOrder("", orderListener);
		assertEquals(Arrays.asList("orderFailed 106 订单号为空"), events);
		assertFalse(server.actions().contains("gtorder"));
	}

	@Test
	public void checkTokenAnswersTheLoggedInUser() throws Exception {
		initAndLogin();
		PayPlugin.checkToken(tokenListener);
		waitForEvent();
		assertEquals(Arrays.asList("token alice"), events);
	}

	@Test
	public void checkTokenWithNoUserFailsAtOnce() throws Exception {
		init();
		PayPlugin.checkToken(tokenListener);
		// With no user logged in, the check fails synchronously with 1003 and sends no request.
		assertEquals(Arrays.asList("tokenFailed 1003 用户未登录"), events);
		assertFalse(server.actions().contains("checktoken"));
	}

	@Test
	public void initSendsTheAppCheck() throws Exception {
		init();
		// The app check is sent asynchronously during init, so the test waits for it before
		// asserting.
		waitFor(() -> server.actions().contains("checkapp"));
		assertTrue(server.actions().contains("checkapp"));
	}
}
