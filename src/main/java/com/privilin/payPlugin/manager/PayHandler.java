/*
 * Delivers the final payment outcome to PayManager's listeners on the looper it is given, which
 * PayManager sets to the main looper. Message 105 carries a ZHErrorInfo and is handed to
 * notifyFailed. Message 104 calls onPaySuccess on each non-null listener. Both paths end by
 * emptying the listener list and calling release, and any other message code is ignored.
 */
package com.privilin.payPlugin.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.callback.OnPayListener;

import java.util.Iterator;

final class PayHandler extends Handler
  {

    private PayManager manager;

    PayHandler(PayManager manager, Looper looper)
      {
        super(looper);
        this.manager = manager;
      }

    @Override
    public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        switch (msg.what)
          {
            case 105:
              {
                ZHErrorInfo errorInfo = (ZHErrorInfo) msg.obj;
                manager.notifyFailed(errorInfo);
                break;
              }
            case 104:
              {
                if (manager.listeners != null)
                  {
                    Iterator it = manager.listeners.iterator();
                    while (it.hasNext())
                      {
                        OnPayListener listener = (OnPayListener) it.next();
                        if (listener != null)
                          {
                            // Listeners get the manager's payOrder, whose orderNo may already have
                            // been replaced by the server's order number.
                            listener.onPaySuccess(manager.payOrder);
                          }
                      }
                  }
                manager.listeners.removeAllElements();
                manager.release();
                break;
              }

          }
      }
  }
