/*
 * Drives a purchase from pay to the final listener callback over three routes: the player's coin
 * balance, Alipay (app or web page) and UnionPay. pay stores the order and opens the pay screen,
 * after login if needed. payWithPrivilinCoins or payByType then start async tasks whose results
 * all come back to onTaskFinished, which tells them apart by reference. Third-party payments are
 * confirmed by repeated order queries. Most endings are posted to resultHandler as 104 or 105, and
 * PayHandler then tells the listeners and calls release. Progress and user-info events go to
 * callbackHandler.
 */
package com.privilin.payPlugin.manager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager.OnActivityResultListener;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTask.EStatus;
import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.task.UserInfoTask;
import com.privilin.payPlugin.activities.ZHPayActivity;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.AlipayPayInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.request.ConsumeOrderRequest;
import com.privilin.payPlugin.request.TokenOrderRequest;
import com.privilin.payPlugin.request.XOrderConsumeRequest;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public final class PayManager implements OnActivityResultListener, AsyncTaskCallback
  {

    /**
     * Set by payByType and compared in onTaskFinished with LoginManager.loginType and
     * LoginManager.payType to choose the Alipay or UnionPay route; release does not clear it.
     */
    private String payType;

    /**
     * Receives codes 101, 108, 109, 110 and 111 and is passed to the Alipay SDK by AliPayTask. It
     * must be set with setCallbackHandler before payWithPrivilinCoins, payByType or
     * requestUserInfo, which send to it.
     */
    Handler callbackHandler;

    /**
     * Activity that UnionPay's startPayByJAR is launched from; it must be set through
     * setUnionPayActivity before a UnionPay payment.
     */
    private Activity unionPayActivity;

    /**
     * Order status query that confirms third-party payments; onTaskFinished resubmits it after a
     * short pause while retryCount allows.
     */
    private TokenOrderRequest queryTask;
    private float goodPrice;
    private String goodName;
    private String gameName;

    Application application;

    /**
     * Static, so each new PayManager replaces this task and its callback for all instances.
     */
    private static UserInfoTask userInfoTask;

    /**
     * Coin payment request; on success its result data is the new coin balance.
     */
    private XOrderConsumeRequest payRequestTask;

    private String userParam;

    /**
     * Creates the server order for a third-party payment; on success its result data is the order
     * number.
     */
    private ConsumeOrderRequest orderTask;

    /**
     * Holds OnPayListener objects without duplicates (see addListener) and is emptied after each
     * success or failure is delivered.
     */
    Vector listeners = new Vector();

    /**
     * Caller's order number captured in pay; every order query submits this value, and
     * onTaskFinished does not overwrite it.
     */
    private String orderNo;

    /**
     * The order passed to pay; its orderNo is overwritten with the server order number when
     * orderTask succeeds.
     */
    ZHPayOrderInfo payOrder;

    /**
     * Activity given to pay, used to check for the Alipay app, to open the web payment page and by
     * AliPayTask; release sets it to null.
     */
    Activity activity;

    /**
     * PayHandler on the main looper; a 104 or 105 sent here ends the payment.
     */
    Handler resultHandler;

    /**
     * Last error reported; handleLoginResult checks its code for an invalid session and then
     * clears it.
     */
    private ZHErrorInfo lastError;

    /**
     * Bounds order queries: a query is resubmitted only while this is above 1. Starting at 2 that
     * allows one retry. After release sets it to 5, a payment gets the first query plus 4 retries
     * before failing with code 100.
     */
    private int retryCount = 2;

    /**
     * The running Alipay task; AliPayTask clears this itself when it finishes.
     */
    AliPayTask aliPayTask;

    // 监听器，接收网页支付界面和登录界面关闭的广播信息
    BroadcastReceiver payResultReceiver = new BroadcastReceiver()
      {

        // Unregisters itself on its first call, so it is registered anew before each wait: for
        // ZH_LOGINVIEW_CLOSED in pay, or for ZH_WEB_CLOSED before the web payment page.
        @Override
        public void onReceive(final Context context, Intent intent)
          {
            unregisterPayReceiver();
            // After the login screen, the pay screen opens only for a logged-in player.
            if (!"ZH_LOGINVIEW_CLOSED".equals(intent.getAction()) || LoginManager.isLogined())
              {
                // NO_HISTORY keeps the reopened pay screen off the back stack; NEW_TASK is needed
                // because the receiver's own context is the application, not an activity.
                context.startActivity(new Intent(context, ZHPayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK));
              }
          }
      };

    /**
     * Builds the three payment tasks and the user info task with this object as their shared
     * callback, so onTaskFinished tells them apart by comparing references.
     */
    public PayManager(Context ctx)
      {
        payRequestTask = new XOrderConsumeRequest(ctx);
        payRequestTask.setCallback(this);
        orderTask = new ConsumeOrderRequest(ctx);
        orderTask.setCallback(this);
        queryTask = new TokenOrderRequest(ctx);
        queryTask.setCallback(this);

        userInfoTask = new UserInfoTask(ctx);
        userInfoTask.setCallback(this);
        resultHandler = new PayHandler(this, ctx.getMainLooper());
      }

    /**
     * Returns true when logged in. Otherwise it opens the login screen through the application
     * context and returns false.
     */
    private boolean ensureLoggedIn()
      {
        if (!LoginManager.isLogined())
          {
            LoginManager.showLoginActivity(null, application);
            return false;
          }
        return true;
      }

    /**
     * The answer arrives in onTaskFinished under the queryTask branch.
     */
    void queryOrder()
      {
        queryTask.submit(orderNo);
      }

    /**
     * Calls onPayFailed on each non-null listener with the current payOrder, then empties the list
     * and calls release.
     */
    void notifyFailed(ZHErrorInfo error)
      {
        if (listeners != null)
          {
            Iterator it = listeners.iterator();
            while (it.hasNext())
              {
                OnPayListener listener = (OnPayListener) it.next();
                if (listener != null)
                  {
                    listener.onPayFailed(payOrder, error);
                  }
              }
          }
        listeners.removeAllElements();
        release();
      }

    /**
     * application is null until pay has run, so the check avoids unregistering before any
     * registration.
     */
    private void unregisterPayReceiver()
      {
        if (payResultReceiver != null && application != null)
          {
            application.unregisterReceiver(payResultReceiver);
          }
      }

    /**
     * SINGLE_TOP reuses the pay screen if it is already on top instead of stacking a second copy.
     */
    static void startPayActivity(Activity act)
      {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(act, ZHPayActivity.class);
        act.startActivity(intent);
      }

    /**
     * Clears per-payment state and stops every payment task, so the next payByType or
     * payWithPrivilinCoins call sees status Stop and sends a new request.
     */
    void release()
      {
        activity = null;
        goodPrice = 0;
        goodName = null;
        gameName = null;
        orderNo = null;
        listeners.removeAllElements();
        // This sets 5, not the field's initial 2, so payments after the first release allow more
        // query retries.
        retryCount = 5;
        queryTask.stop();
        payRequestTask.stop();
        orderTask.stop();
      }

    /**
     * Start and cancel events are ignored; all outcomes are handled in onTaskFinished.
     */
    @Override
    public void onTaskStart()
      {
      }

    @Override
    public void onTaskCancelled()
      {
      }

    /**
     * Reads the pay_result extra, compared without regard to case. success starts the order query,
     * while fail sends error 4006 and cancel sends error 6001, both as message 105. A null Intent
     * or any other value does nothing, and the payment stays open.
     */
    public void handlePayResult(Intent data)
      {
        if (data != null)
          {
            Bundle bundle = data.getExtras();
            String payResult = bundle.getString("pay_result");
            if (payResult.equalsIgnoreCase("success"))
              {
                queryOrder();
              }
            else if (payResult.equalsIgnoreCase("fail"))
              {
                ZHErrorInfo errorInfo = new ZHErrorInfo();
                errorInfo.code = 4006;
                errorInfo.desc = "订单支付失败";
                Message msg = new Message();
                msg.obj = errorInfo;
                msg.what = 105;
                resultHandler.sendMessage(msg);
              }
            else if (payResult.equalsIgnoreCase("cancel"))
              {
                ZHErrorInfo errorInfo = new ZHErrorInfo();
                errorInfo.code = 6001;
                errorInfo.desc = "用户中途取消支付操作";
                Message msg = new Message();
                msg.obj = errorInfo;
                msg.what = 105;
                resultHandler.sendMessage(msg);
              }
          }
      }

    public void setCallbackHandler(Handler handler)
      {
        callbackHandler = handler;
      }

    /**
     * Every async task shares this callback, so the branch is chosen by comparing the task
     * reference with each field. Each branch stops its task, except the query branch, which may
     * resubmit.
     */
    @Override
    public void onTaskFinished(AsyncTask task, TaskResult result)
      {
        if (task == orderTask)
          {
            // On success result.data is the server order number, which replaces payOrder.orderNo
            // before the route chosen by payType starts.
            if (orderTask.getStatus() == EStatus.OptSuccess)
              {
                String order = (String) result.data;
                payOrder.orderNo = order;
                if (payType.equals(LoginManager.loginType))
                  {
                    // With the Alipay app installed, the payment runs in AliPayTask on its own
                    // thread. Without it, the web payment page opens and payResultReceiver waits
                    // for ZH_WEB_CLOSED to reopen the pay screen.
                    boolean installed = TaskResult.isPackageInstalled(activity, "com.alipay.android.app");
                    if (installed)
                      {
                        if (payOrder == null)
                          {
                            ZHErrorInfo errorInfo = new ZHErrorInfo();
                            errorInfo.code = 101;
                            errorInfo.desc = "订单信息不正确";
                            notifyFailed(errorInfo);
                          }
                        AlipayPayInfo info = new AlipayPayInfo(payOrder);
                        aliPayTask = new AliPayTask(this);
                        aliPayTask.orderInfo = info;
                        aliPayTask.tryStart();
                      }
                    else
                      {
                        // Registered before the page starts, so the close broadcast cannot arrive
                        // before the receiver is listening.
                        application.registerReceiver(payResultReceiver, new IntentFilter("ZH_WEB_CLOSED"));
                        Intent intent = new Intent(activity, ZHWebControlActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", "https://api.gamepay.example/wap_dpay.php?order_id=" + order);
                        intent.putExtra("default_title", TaskResult.getString(activity, "zh_pay_title"));
                        activity.startActivity(intent);
                      }
                  }
                else if (payType.equals(LoginManager.payType))
                  {
                    // UnionPay starts from unionPayActivity and receives the server order number.
                    UPPayAssistEx.startPayByJAR(unionPayActivity, PayActivity.class, null, null, order, "00");
                  }

              }
            else
              {
                // A failed order request ends the payment with the server's code and message.
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.message;
                Message msg = new Message();
                msg.obj = lastError;
                msg.what = 105;
                resultHandler.sendMessage(msg);
              }
            // Stopping returns the task to status Stop, so the next payByType call sends a new
            // order.
            orderTask.stop();
          }
        else if (task == payRequestTask)
          {
            if (payRequestTask.getStatus() == EStatus.OptSuccess)
              {
                float currentCoins = 0;
                // result.data holds the user's coin balance after the purchase and is stored as
                // the user's Privilin money.
                String balanceText = (String) result.data;
                float balance = Float.parseFloat(balanceText);
                // Example: a balance text of 7.456 formats to "7.46" and is stored as 7.46.
                // Locale.US keeps a dot as the decimal mark, so parseFloat can read the text back.
                String roundedBalance = String.format(Locale.US, "%.2f", balance);
                currentCoins = Float.parseFloat(roundedBalance);
                // The new balance is written to the current user and the user record is saved
                // before message 104 tells the listeners of success.
                LoginManager.getCurrentUser().setPrivilinMoney(currentCoins);
                LoginManager.getUserRecord().addUser(LoginManager.getCurrentUser());
                LoginManager.getUserRecord().save(application);
                resultHandler.sendEmptyMessage(104);
              }
            else if (payRequestTask.getStatus() == EStatus.OptFailed)
              {
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.message;
                Message msg = new Message();
                msg.obj = lastError;
                // Error code 5 does not end the payment: it goes to callbackHandler as message 111
                // and the listeners stay registered.
                if (result.code == 5)
                  {
                    msg.what = 111;
                    callbackHandler.sendMessage(msg);
                  }
                else
                  {
                    msg.what = 105;
                    resultHandler.sendMessage(msg);
                  }
              }
            // Stopped on every outcome, including code 5, so the next payWithPrivilinCoins call
            // sends a fresh request.
            payRequestTask.stop();
          }
        else if (task == queryTask)
          {
            if (queryTask.getStatus() == EStatus.OptSuccess)
              {
                @SuppressWarnings("unchecked")
                Map<String, String> statusMap = (HashMap<String, String>) result.data;

                // A status of "1" confirms the payment; any other status is treated like a failed
                // query and retried while retryCount is above 1.
                if (statusMap.get("status").equals("1"))
                  {
                    resultHandler.sendEmptyMessage(104);
                  }
                else
                  {
                    if (retryCount > 1)
                      {
                        try
                          {
                            // Each retry waits 100 ms on the thread that delivered this callback
                            // before resubmitting.
                            Thread.sleep(100);
                          }
                        catch (Exception e)
                          {
                            e.printStackTrace();
                          }
                        queryTask.submit(orderNo);
                        retryCount--;
                      }
                    else
                      {
                        // When retries run out, the payment ends with code 100, whose message says
                        // the purchase may have gone through and that the server's order record
                        // decides.
                        lastError = new ZHErrorInfo();
                        lastError.code = 100;
                        lastError.desc = "有可能已购买成功但客户端已超时,建议去服务器进行订单查询，以服务器为准";
                        Message msg = new Message();
                        msg.obj = lastError;
                        msg.what = 105;
                        resultHandler.sendMessage(msg);
                      }
                  }
              }
            else
              {
                // A query that failed outright follows the same retry rule as an unpaid status.
                if (retryCount > 1)
                  {
                    try
                      {
                        Thread.sleep(100);
                      }
                    catch (Exception e)
                      {
                        e.printStackTrace();
                      }
                    queryTask.submit(orderNo);
                    retryCount--;
                  }
                else
                  {
                    lastError = new ZHErrorInfo();
                    lastError.code = 100;
                    lastError.desc = "有可能已购买成功但客户端已超时,建议去服务器进行订单查询，以服务器为准";
                    Message msg = new Message();
                    msg.obj = lastError;
                    msg.what = 105;
                    resultHandler.sendMessage(msg);
                  }
              }
          }
        else if (task == userInfoTask)
          {
            // On success the coin balance and secure level are copied into the current user and
            // 108 is sent; on failure 109 carries the error. Neither path touches the listeners.
            if (userInfoTask.getStatus() == EStatus.OptSuccess)
              {
                LoginManager.getCurrentUser().setPrivilinMoney(((ZHUserInfo) result.data).getPrivilinMoney());
                LoginManager.getCurrentUser().setSecureLevel(((ZHUserInfo) result.data).getSecureLevel());
                callbackHandler.sendEmptyMessage(108);
              }
            else
              {
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.message;
                Message msg = new Message();
                msg.obj = lastError;
                msg.what = 109;
                callbackHandler.sendMessage(msg);
              }
            userInfoTask.stop();
          }
      }

    /**
     * 添加支付回调，可避免重复添加
     */
    public void addListener(OnPayListener listener)
      {
        // Null is ignored, and contains compares with equals, so an equal listener counts as
        // already added.
        if (listener != null)
          {
            if (!listeners.contains(listener))
              {
                listeners.add(listener);
              }
          }
      }

    /**
     * 移除支付回调
     */
    public void removeListener(OnPayListener listener)
      {
        if (listener != null)
          {
            // Removing a listener that is not registered changes nothing.
            listeners.remove(listener);
          }
      }

    /**
     * 准备按次支付的
     */
    public void pay(ZHPayOrderInfo payOrder, Activity act, OnPayListener listener)
      {
        // A price of zero or less returns at once: nothing is stored, no listener is added and no
        // failure is reported.
        if (payOrder.goodPrice <= 0)
          {
            return;
          }
        lastError = new ZHErrorInfo();
        goodPrice = payOrder.goodPrice;
        goodName = payOrder.goodName;
        gameName = payOrder.gameName;
        userParam = payOrder.userParam;
        orderNo = payOrder.orderNo;
        activity = act;
        addListener(listener);
        this.payOrder = payOrder;
        // The application is taken from the first activity only and kept across payments, because
        // release does not clear it.
        if (application == null)
          {
            application = act.getApplication();
          }
        if (!ensureLoggedIn())
          {
            // When not logged in, the pay screen opens only after the login view broadcasts that
            // it closed, and only if the player logged in there.
            application.registerReceiver(payResultReceiver, new IntentFilter("ZH_LOGINVIEW_CLOSED"));
          }
        else
          {
            startPayActivity(act);
          }
      }

    public void setUnionPayActivity(Activity act)
      {
        unionPayActivity = act;
      }

    public void handleLoginResult(int resultCode)
      {
        // An invalid session, reported either by resultCode or by the code in lastError, switches
        // account; lastError is then cleared in every case.
        if (resultCode == ErrorCodes.sessionInvalidCode)
          {
            LoginManager.switchAccount(application);
          }
        else if (lastError != null && lastError.code == ErrorCodes.sessionInvalidCode)
          {
            LoginManager.switchAccount(application);
          }
        lastError = null;
      }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
      {
        // Consumes no activity result.
        return false;
      }

    /**
     * 使用海马币进行支付
     */
    public boolean payWithPrivilinCoins(String pwd)
      {
        // Not logged in ends with error 102 as message 105 and returns false. A call while
        // payRequestTask is not in status Stop only stops that task and sends nothing, so a
        // following call starts a new request; in both of those cases true is returned.
        if (!ensureLoggedIn())
          {
            ZHErrorInfo errorInfo = new ZHErrorInfo();
            errorInfo.code = 102;
            errorInfo.desc = "支付失败，用户未登录";
            Message msg = new Message();
            msg.obj = errorInfo;
            msg.what = 105;
            resultHandler.sendMessage(msg);
            return false;
          }
        if (payRequestTask.getStatus() == EStatus.Stop)
          {
            // goodPrice is sent through String.valueOf, so a price of 6 goes out as "6.0".
            String coins = String.valueOf(goodPrice);
            String packageName = LoginManager.getAppInfo().packageName;
            Object deviceInfo = LoginManager.getDeviceInfo();
            ZHUserInfo user = LoginManager.getCurrentUser();
            HashMap params = new HashMap();
            params.put("uid", user.getUserId());
            params.put("pwd", pwd);
            params.put("token", user.getToken());
            params.put("appId", LoginManager.getAppInfo().appId);
            params.put("consumeCoins", coins);
            params.put("goodName", goodName);
            params.put("goodDes", gameName);
            params.put("other", packageName);
            params.put("user_orderid", orderNo);
            params.put("devInfo", deviceInfo);
            params.put("channelID", LoginManager.getChannelId());
            params.put("userParam", userParam);
            payRequestTask.execute(params);
            // Message 101 goes to callbackHandler once the request is under way.
            callbackHandler.sendEmptyMessage(101);
          }
        else
          {
            payRequestTask.stop();
          }
        return true;
      }

    /**
     * 使用第三方平台进行支付
     */
    public boolean payByType(String type)
      {
        // Same login and task-status rules as payWithPrivilinCoins, applied to orderTask; the
        // order number arrives in onTaskFinished, which starts the chosen route.
        if (!ensureLoggedIn())
          {
            ZHErrorInfo errorInfo = new ZHErrorInfo();
            errorInfo.code = 102;
            errorInfo.desc = "支付失败，用户未登录";
            Message msg = new Message();
            msg.obj = errorInfo;
            msg.what = 105;
            resultHandler.sendMessage(msg);
            return false;
          }
        // payType is recorded before the status check, because onTaskFinished reads it when the
        // order number arrives.
        payType = type;
        if (orderTask.getStatus() == EStatus.Stop)
          {
            String coins = String.valueOf(goodPrice);
            String packageName = LoginManager.getAppInfo().packageName;
            Object deviceInfo = LoginManager.getDeviceInfo();
            ZHUserInfo user = LoginManager.getCurrentUser();
            HashMap params = new HashMap();
            params.put("uid", user.getUserId());
            params.put("token", user.token);
            params.put("appId", LoginManager.getAppInfo().appId);
            params.put("consumeCoins", coins);
            params.put("goodName", goodName);
            params.put("goodDes", gameName);
            params.put("other", packageName);
            params.put("user_orderid", orderNo);
            params.put("devInfo", deviceInfo);
            params.put("channelID", LoginManager.getChannelId());
            // Unlike the coin request, this one sends the payment type and no password.
            params.put("pay_type", type);
            params.put("userParam", userParam);
            orderTask.execute(params);
            callbackHandler.sendEmptyMessage(101);
          }
        else
          {
            orderTask.stop();
          }
        return true;
      }

    public void requestUserInfo()
      {
        // Does nothing while the task is running. Message 110 is sent before the user check, so it
        // goes out even when there is no current user and no query is made; the answer comes back
        // as 108 or 109.
        if (!userInfoTask.isRunning())
          {
            callbackHandler.sendEmptyMessage(110);
            ZHUserInfo user = LoginManager.getCurrentUser();
            if (user != null)
              {
                String userId = user.getUserId();
                userInfoTask.queryUserInfo(userId);
              }
          }
      }

    /**
     * These getters return the values stored by pay, which release resets to 0 or null.
     */
    public float getGoodPrice()
      {
        return goodPrice;
      }

    public String getGoodName()
      {
        return goodName;
      }

    public String getGameName()
      {
        return gameName;
      }

  }
