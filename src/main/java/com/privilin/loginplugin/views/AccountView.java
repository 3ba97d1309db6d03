package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewNavigator;

import java.util.HashMap;

/**
 * Shows the logged-in account with a switch-account and a close button. On creation the account is
 * checked with the server; LoginManager records it again while it is still valid.
 */
public final class AccountView extends BaseView implements View.OnClickListener {
	private static final int ID_SWITCH_BUTTON = 1048577;
	private static final int ID_CLOSE_BUTTON = 1048578;
	private Button switchButton;
	private Button closeButton;

	public AccountView(ViewNavigator navigator, Context context) {
		super(navigator, context);
	}

	@Override
	protected final View createView(ViewNavigator navigator, Context context) {
		// This runs from the BaseView constructor, before any AccountView field initializers, so the
		// fields set here have no initializers.
		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams itemParams;
		int padding = TaskResult.dip2px(10, context);
		ZHUserInfo user = LoginManager.getCurrentUser();

		RelativeLayout layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(-1, -1);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(17);
		layout.setLayoutParams(params);

		LinearLayout card = new LinearLayout(context);
		if (LoginManager.ScreenOrientation == 1) {
			params = new RelativeLayout.LayoutParams(-1, -2);
		} else {
			params = new RelativeLayout.LayoutParams(TaskResult.dip2px(390, context), -2);
		}
		params.addRule(13);
		card.setBackgroundDrawable(TaskResult.createDialogBackground());
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(TaskResult.dip2px(40, context), TaskResult.dip2px(20, context),
				TaskResult.dip2px(40, context), TaskResult.dip2px(20, context));
		card.setLayoutParams(params);
		layout.addView(card);

		TextView accountView = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(-2, -2);
		itemParams.gravity = 1;
		itemParams.topMargin = TaskResult.dip2px(10, context);
		accountView.setTextColor(Color.parseColor("#333333"));
		accountView.setTextSize(TaskResult.scaleTextSize(9, context));
		accountView.getPaint().setFakeBoldText(true);
		accountView.setText(TaskResult.getString(context, "zh_account_current") + user.uid);
		accountView.setLayoutParams(itemParams);

		this.switchButton = new Button(context);
		this.switchButton.setId(ID_SWITCH_BUTTON);
		itemParams = new LinearLayout.LayoutParams(-1, TaskResult.dip2px(42, context));
		itemParams.topMargin = TaskResult.dip2px(20, context);
		this.switchButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.switchButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.switchButton.setTextColor(-1);
		this.switchButton.getPaint().setFakeBoldText(true);
		this.switchButton.setGravity(17);
		this.switchButton.setText(TaskResult.getString(context, "zh_account_switch"));
		this.switchButton.setLayoutParams(itemParams);

		this.closeButton = new Button(context);
		this.closeButton.setId(ID_CLOSE_BUTTON);
		itemParams = new LinearLayout.LayoutParams(-1, TaskResult.dip2px(42, context));
		itemParams.topMargin = TaskResult.dip2px(10, context);
		this.closeButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.closeButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.closeButton.setTextColor(-1);
		this.closeButton.getPaint().setFakeBoldText(true);
		this.closeButton.setGravity(17);
		this.closeButton.setText(TaskResult.getString(context, "zh_account_close"));
		this.closeButton.setLayoutParams(itemParams);

		card.addView(accountView);
		card.addView(this.switchButton);
		card.addView(this.closeButton);

		this.switchButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);

		// LoginManager handles the answer: a still-valid account is recorded again.
		HashMap hm = new HashMap();
		hm.put("uid", user.uid);
		hm.put("token", user.token);
		hm.put("appId", LoginManager.getAppInfo().appId);
		LoginManager.getAccountTask().execute(hm);
		return layout;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == ID_SWITCH_BUTTON) {
			LoginManager.logOut();
			this.navigator.replaceView(this, new LoginView(this.navigator, this.context));
		} else if (v.getId() == ID_CLOSE_BUTTON) {
			close();
		}
	}

	/**
	 * There is nothing to release; close() can call this twice.
	 */
	@Override
	protected final void onDestroy() {
	}
}
