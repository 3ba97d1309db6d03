/*
 * Runs one Alipay app payment on its own thread and reports the outcome through the PayManager
 * that created it. The order info becomes a pay string for the Alipay SDK, and the returned text
 * is parsed. Success moves on to the manager's server-side order query, while any other status or
 * an exception becomes a 105 message on the manager's resultHandler.
 */
package com.privilin.payPlugin.manager;

import android.os.Message;
import android.util.Log;

import com.alipay.android.app.lib.Result;
import com.alipay.android.app.sdk.AliPay;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.channel.StartOnceThread;
import com.privilin.payPlugin.infos.PayInfoBase;

final class AliPayTask extends StartOnceThread
  {
    /**
     * Must be set before tryStart, because run calls buildPayInfo on it.
     */
    PayInfoBase orderInfo;

    private PayManager manager;

    AliPayTask(PayManager manager)
      {
        this.manager = manager;
      }

    @Override
    public void run()
      {
        try
          {
            // AliPay is built from the manager's activity and callbackHandler, so both must be set
            // before the task starts.
            AliPay alipay = new AliPay(manager.activity, manager.callbackHandler);
            String message = alipay.pay((String) orderInfo.buildPayInfo("https://api.payhost.example/notify_alipay.php"));
            Log.d("debug", "onReceive: " + message);
            Result result = new Result(message);
            result.parseResult();
            // Only a result.p of 9000 goes on to confirm the order with the server, and listeners
            // hear of success only once that query reports it.
            if (result.p == 9000)
              {
                manager.queryOrder();
              }
            else
              {
                ZHErrorInfo errorInfo = new ZHErrorInfo();
                errorInfo.code = result.p;
                errorInfo.desc = result.q;
                Message msg = new Message();
                msg.obj = errorInfo;
                msg.what = 105;
                manager.resultHandler.sendMessage(msg);
              }
          }
        catch (Exception e)
          {
            // An exception here still ends the payment: the listeners are told it failed.
            e.printStackTrace();
            ZHErrorInfo errorInfo = new ZHErrorInfo();
            errorInfo.code = -1;
            errorInfo.desc = "支付宝支付异常，请重新支付！";
            Message msg = new Message();
            msg.obj = errorInfo;
            msg.what = 105;
            manager.resultHandler.sendMessage(msg);
          }
        // Clears the manager's reference only if it still points to this task, so a newer task
        // started meanwhile stays referenced.
        if (manager.aliPayTask == this)
          {
            manager.aliPayTask = null;
          }

      }
  }
