/*
 * Process-wide entry point for payment features: static methods lazily create one shared PayPlugin
 * and forward calls to the manager objects it built. The constructor takes the application from
 * LoginManager, calls LoginManager.getInstance(), and creates each manager with that application,
 * so LoginManager must already hold its application before any static call here. Token checks,
 * payments and order checks go straight to the matching manager, while the getters hand out the
 * recharge, pay and activity managers themselves.
 */
package com.privilin.payPlugin;

import android.app.Activity;
import android.app.Application;

import com.alipay.android.app.lib.ResourceMap;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.callback.OnCheckTokenListener;
import com.privilin.payPlugin.callback.OnCheckOrderListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.manager.ActivityManager;
import com.privilin.payPlugin.manager.CheckEnableManager;
import com.privilin.payPlugin.manager.CheckOrderManager;
import com.privilin.payPlugin.manager.CheckTokenManager;
import com.privilin.payPlugin.manager.PayManager;
import com.privilin.payPlugin.manager.RechargeManager;

public final class PayPlugin {
	private static PayPlugin instance;
	private PayManager payManager;
	private CheckOrderManager orderChecker;

	private CheckTokenManager tokenChecker;

	private ActivityManager activityManager;

	private RechargeManager rechargeManager;

	/**
	 * Every manager is built with the same application; the CheckEnableManager is constructed but
	 * not kept in any field, and the application is also stored into ResourceMap.k.
	 */
	public PayPlugin() {
		Application app = LoginManager.getApplication();
		LoginManager.getInstance();
		payManager = new PayManager(app);
		rechargeManager = new RechargeManager(app);
		orderChecker = new CheckOrderManager(app);
		new CheckEnableManager(app);
		activityManager = new ActivityManager(app);
		tokenChecker = new CheckTokenManager(app);
		ResourceMap.k = LoginManager.getApplication();
	}

	public static void checkToken(OnCheckTokenListener listener) {
		getInstance().tokenChecker.checkToken(listener);
	}

	public static void pay(ZHPayOrderInfo payOrder, Activity activity,
			OnPayListener listener) {
		getInstance().payManager.pay(payOrder, activity, listener);
	}

	/**
	 * Creates the instance on first use only; later calls return the same object, so the managers
	 * are built once and shared by every static method.
	 */
	public static PayPlugin getInstance() {
		if (instance == null) {
			instance = new PayPlugin();
		}
		return instance;
	}

	/**
	 * Hands out the recharge manager, even though the method is named getDataManager.
	 */
	public static RechargeManager getDataManager() {
		return getInstance().rechargeManager;
	}

	public static PayManager getPayManager() {
		return getInstance().payManager;
	}

	/**
	 * Hands out the activity manager under the name getCacheManager.
	 */
	public static ActivityManager getCacheManager() {
		return getInstance().activityManager;
	}

	public static void checkOrder(String orderId, OnCheckOrderListener listener) {
		getInstance().orderChecker.checkOrder(orderId, listener);
	}

}
