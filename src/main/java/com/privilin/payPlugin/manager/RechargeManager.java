/*
 * Runs a coin recharge: startPay checks login and sends a create-order request, and when the order
 * comes back it starts a payment by Alipay task, web page or UnionPay, depending on payType. A
 * successful payment is then verified with the server, and the user's balance is reloaded and
 * saved. All three requests report to onTaskFinished, which tells them apart by object identity.
 * Progress and errors leave only as Handler messages (101 order sent, 105 error carrying a
 * ZHErrorInfo, 106 payment verified, 104 balance refreshed), so setHandler must be called before
 * startPay.
 */
package com.privilin.payPlugin.manager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTask.EStatus;
import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.task.UserInfoTask;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.infos.AlipayPayInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.request.CreateOrderRequest;
import com.privilin.payPlugin.request.OrderVerifyRequest;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

public final class RechargeManager implements AsyncTaskCallback {
	private CreateOrderRequest orderTask;
	OrderVerifyRequest payReportTask;
	private UserInfoTask userInfoTask;
	private RechargeAliPayTask payTask = null;
	/**
	 * Reset to 5 for each new order; the verify branch retries while it is above 1, so one order
	 * gets at most five verify submissions in all (5, 4, 3, 2 retry, 1 gives up).
	 */
	private int retryCount = 5;

	Handler handler = null;
	Activity activity;
	private Application application;
	private Activity hostActivity;
	String orderNo;
	float goodPrice;
	String payType;

	/**
	 * Registered for one action at a time by openRecharge or the web-payment branch; it
	 * unregisters itself on the first broadcast, so each registration fires once.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first keeps a later broadcast from firing this again; each flow
			// registers anew when it needs it.
			unregisterReceiver();
			// once the login view is closed with a logged-in user, go on to the recharge page
			if ("ZH_LOGINVIEW_CLOSED".equals(intent.getAction()) && LoginManager.isLogined()) {
				startRechargeActivity();
			} else if ("ZH_WEB_CLOSED".equals(intent.getAction())) {
				// the payment web page is closed: verify the order as the other channels do
				reportPayment();
			}
		}
	};

	@Override
	public final void onTaskStart() {

	}

	@Override
	public final void onTaskFinished(AsyncTask task, TaskResult result) {
		// The same callback serves all three requests, so the finished task is matched by
		// reference against each field.
		if (task == orderTask) {
			EStatus status = orderTask.getStatus();
			if (status == EStatus.OptSuccess) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) orderTask.getResult().data;
				orderNo = (String) map.get("orderid");
				goodPrice = ((Double) map.get("money")).floatValue();
				// Stopping returns the task to Stop, which is the state startPay needs before it
				// will execute the next order.
				orderTask.stop();
				if (payType.equals(LoginManager.loginType)) {
					// With the Alipay app installed the native task pays; without it a web payment
					// page opens and its closing is caught by the receiver.
					if (TaskResult.isPackageInstalled(application, "com.alipay.android.app")) {
						ZHPayOrderInfo orderInfo = new ZHPayOrderInfo();
						orderInfo.orderNo = orderNo;
						orderInfo.goodPrice = goodPrice;
						orderInfo.gameName = "充值游戏币";
						orderInfo.goodName = "游戏币";
						AlipayPayInfo payInfo = new AlipayPayInfo(orderInfo);
						payTask = new RechargeAliPayTask(this);
						payTask.payInfo = payInfo;
						payTask.tryStart();
					} else {
						// 打开web页
						activity.registerReceiver(receiver, new IntentFilter("ZH_WEB_CLOSED"));
						Intent intent = new Intent(activity, ZHWebControlActivity.class);
						intent.putExtra("url", "https://api.gamepay.example/wap_pay.php?order_id=" + orderNo);
						intent.putExtra("default_title", TaskResult.getString(activity, "zh_recharge_title"));
						activity.startActivityForResult(intent, 1001);
					}
				} else if (payType.equals(LoginManager.payType)) {
					// Uses hostActivity, not activity, so setActivity must have been called before
					// a UnionPay order completes.
					UPPayAssistEx.startPayByJAR(hostActivity, PayActivity.class, null, null, orderNo, "00");
				}
			} else if (status == EStatus.OptFailed) {
				orderTask.stop();
				ZHErrorInfo info = new ZHErrorInfo();
				info.code = result.code;
				info.desc = result.message;
				Message msg = new Message();
				msg.obj = info;
				// Message 105 is the shared error path; msg.obj carries the code and text from the
				// failed request.
				msg.what = 105;
				handler.sendMessage(msg);
			}
		} else if (task == payReportTask) {
			EStatus status = payReportTask.getStatus();
			if (status == EStatus.OptSuccess) {
				// 106 tells the host that payment is confirmed; the balance query that follows
				// ends in 104 or 105.
				handler.sendEmptyMessage(106);
				ZHUserInfo user = LoginManager.getCurrentUser();
				if (user != null) {
					userInfoTask.queryUserInfo(user.getUserId());
				}
			} else {
				if (retryCount > 1) {
					try {
						// The pause spaces out the retries; it blocks whichever thread delivers
						// this callback.
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					reportPayment();
					// Decremented after resubmitting, so the count checked on the next failure is
					// already one lower.
					retryCount--;
				} else {
					ZHErrorInfo info = new ZHErrorInfo();
					info.code = result.code;
					info.desc = result.message;
					Message msg = new Message();
					msg.obj = info;
					msg.what = 105;
					handler.sendMessage(msg);
				}
			}
		} else if (task == userInfoTask) {
			EStatus status = userInfoTask.getStatus();
			if (status == EStatus.OptSuccess) {
				ZHUserInfo info = (ZHUserInfo) result.data;
				double money = info.getPrivilinMoney();
				// Only the balance from the fresh query is copied onto the stored current user,
				// and that user record is then saved to persistent storage.
				LoginManager.getCurrentUser().setPrivilinMoney(money);
				// usermanager里添加数据
				LoginManager.getUserRecord().addUser(LoginManager.getCurrentUser());
				LoginManager.getUserRecord().save(application);
				handler.sendEmptyMessage(104);
			} else {
				ZHErrorInfo info = new ZHErrorInfo();
				info.code = result.code;
				info.desc = result.message;
				Message msg = new Message();
				msg.obj = info;
				msg.what = 105;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public final void onTaskCancelled() {

	}

	/**
	 * Each request reports back to this manager, which is what lets onTaskFinished drive the whole
	 * sequence.
	 */
	public RechargeManager(Context context) {
		orderTask = new CreateOrderRequest(context);
		orderTask.setCallback(this);
		payReportTask = new OrderVerifyRequest(context);
		payReportTask.setCallback(this);
		userInfoTask = new UserInfoTask(context);
		userInfoTask.setCallback(this);
	}

	public final void setActivity(Activity activity) {
		hostActivity = activity;
	}

	/**
	 * Returns false only when no user is logged in, after showing login and sending error 102. If
	 * an order request is still running it is stopped and nothing new is sent, yet true is
	 * returned, so the caller must call again to place an order.
	 */
	public final boolean startPay(float jiaoyiPrice, Activity activity, String payType) {
		this.activity = activity;
		this.payType = payType;
		// The Application is taken from the first activity seen and kept for later calls.
		if (application == null) {
			this.application = activity.getApplication();
		}
		if (!ensureLoggedIn()) {
			ZHErrorInfo info = new ZHErrorInfo();
			info.code = 102;
			info.desc = "充值失败，用户未登录";
			Message msg = new Message();
			msg.obj = info;
			msg.what = 105;
			handler.sendMessage(msg);
			return false;
		}
		// 如果任务已经停止
		if (orderTask.getStatus() == EStatus.Stop) {
			HashMap<String, String> map = new HashMap<>();
			map.put("uid", LoginManager.getCurrentUser().getUserId());
			map.put("token", LoginManager.getCurrentUser().token);
			map.put("appId", LoginManager.getAppInfo().appId);
			map.put("payCoins", Float.toString(jiaoyiPrice));
			map.put("payType", this.payType);
			map.put("other", LoginManager.getAppInfo().packageName);
			retryCount = 5;
			orderTask.execute(map);
			handler.sendEmptyMessage(101);
		} else {
			orderTask.stop();
		}
		return true;
	}

	public final void openRecharge(Activity activity) {
		this.activity = activity;
		if (application == null) {
			this.application = activity.getApplication();
		}
		// When not logged in, the recharge page opens only after the login view reports closing
		// with a logged-in user.
		if (!ensureLoggedIn()) {
			activity.registerReceiver(receiver, new IntentFilter("ZH_LOGINVIEW_CLOSED"));
		} else {
			startRechargeActivity();
		}
	}

	/**
	 * When not logged in, this shows the login view and returns false.
	 */
	private boolean ensureLoggedIn() {
		if (!LoginManager.isLogined()) {
			LoginManager.showLoginActivity(null, application);
			return false;
		} else {
			return true;
		}
	}

	private void unregisterReceiver() {
		// Unregisters from the activity held at this moment, which is the one that registered when
		// the last flow set it.
		if (receiver != null && activity != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	final void startRechargeActivity() {
		Intent intent = new Intent();
		// Uses request code 1001, the same code as the web payment page.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(activity, ZHReChargeActivity.class);
		activity.startActivityForResult(intent, 1001);
	}

	/**
	 * Needs a current user and an orderNo from a completed order. The price is sent with two
	 * decimals in the default locale, e.g. 12.5 becomes "12.50".
	 */
	final void reportPayment() {
		payReportTask.submit(LoginManager.getCurrentUser().uid, LoginManager.getCurrentUser().token, LoginManager
				.getAppInfo().appId, orderNo, "1", String.format("%.2f", goodPrice), "无", payType);
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reads the "pay_result" extra: "success" goes on to verification, "fail" sends error 4006,
	 * "cancel" sends 6001, and any other value or a null intent does nothing.
	 */
	public final void handlePayResult(Intent data) {
		if (data != null) {
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) { // 支付成功
				reportPayment();
			} else if (result.equalsIgnoreCase("fail")) { // 支付失败
				ZHErrorInfo info = new ZHErrorInfo();
				info.code = 4006;
				info.desc = "订单支付失败";
				Message msg = new Message();
				msg.obj = info;
				msg.what = 105;
				handler.sendMessage(msg);
			} else if (result.equalsIgnoreCase("cancel")) { // 支付取消
				ZHErrorInfo info = new ZHErrorInfo();
				info.code = 6001;
				info.desc = "用户中途取消支付操作";
				Message msg = new Message();
				msg.obj = info;
				msg.what = 105;
				handler.sendMessage(msg);
			}
		}
	}
}
