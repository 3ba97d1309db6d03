/*
 * Hosts the login flow's views. start launches the activity in a new task with event code 240, and
 * onCreate pushes LoginView or AccountView (by login state) for 240, or SafetyView for 245, as the
 * root of a LoginViewNavigator whose container becomes the content. The navigator's viewStack
 * drives input and lifecycle: the back key reaches only the top view, and onResume reaches every
 * stacked view. finish broadcasts ZH_LOGINVIEW_CLOSED carrying the event code, and onDestroy
 * releases the navigator.
 */
package com.privilin.loginplugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.views.AccountView;
import com.privilin.loginplugin.views.LoginView;
import com.privilin.loginplugin.views.SafetyView;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewNavigator;

public class ZHLoginActivity extends Activity {
	private LoginView loginView;
	private AccountView accountView;
	private SafetyView safetyView;
    private int eventCode;
    private ViewNavigator viewManager;
    
    public static void start(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so a new Bundle is used to
        // hold the event code.
        extras = extras == null ? new Bundle() : extras;
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ZHLoginActivity.class);
        // This overwrites any event_code already in the caller's extras, so this entry point
        // always opens the login-or-account branch of onCreate.
        extras.putInt("event_code", 240);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
    
	@Override
	public void finish() {
		// Sent on every finish, whichever view triggered it. viewType holds the event code read in
		// onCreate, or 0 if the intent had no extras.
		Intent intent = new Intent();  
        intent.setAction("ZH_LOGINVIEW_CLOSED");
        intent.putExtra("loginSDK", LoginManager.getInstance().toString());
        intent.putExtra("viewType", this.eventCode);
        sendBroadcast(intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1001 whose errorCode equals ErrorCodes.sessionInvalidCode
        // (1003) switches accounts. A missing errorCode defaults to 0 and is ignored.
        if(data != null && requestCode == 1001 && data.getIntExtra("errorCode", 0) == ErrorCodes.sessionInvalidCode) {
        	LoginManager.switchAccount(this);
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        this.viewManager = new LoginViewNavigator(this, this);
        // With no extras, no view is pushed, no content view is set and eventCode stays 0.
        if (extras != null) {
            setRequestedOrientation(LoginManager.ScreenOrientation);
            
    	    this.eventCode = extras.getInt("event_code");
            if(this.eventCode == 240) {
                if(!LoginManager.isLogined()) {
                    this.loginView = new LoginView(this.viewManager, this);
                    this.viewManager.pushView(this.loginView, true);
                    this.setContentView(this.viewManager.container);
                } else {
                    this.accountView = new AccountView(this.viewManager, this);
                    this.viewManager.pushView(this.accountView, true);
                    this.setContentView(this.viewManager.container);
                }
            } else if(this.eventCode == 245) {
                this.safetyView = new SafetyView(this.viewManager, this);
                this.viewManager.pushView(this.safetyView, true);
                this.setContentView(this.viewManager.container);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.viewManager.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // When transitionEnabled is false, the back key is still consumed but nothing happens.
        if (this.viewManager.transitionEnabled) {
        	BaseView currentView;
        	if (this.viewManager.viewStack.isEmpty()) {
        		currentView = null;
        	} else {
        		currentView = this.viewManager.viewStack.lastElement();
        	}
            if (currentView != null) {
                currentView.onBackPressed();
            }
        }
        
        // Returning true for every back press keeps the default finish from running, so closing is
        // left to the top view's onBackPressed.
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Walks viewStack from bottom to top, so views covered by the top one are also told the
        // activity resumed.
        for (BaseView v : this.viewManager.viewStack) {
            v.onResume();
        }
    }
}
