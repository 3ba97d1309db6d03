/*
 * createView runs from the BaseView constructor. It builds the card with LoginView's shared
 * builders and at once sends the current user's uid, token and app id through LoginManager's
 * account task. One click listener serves both buttons and tells them apart by the ids set on
 * them. Switching ends the session and swaps in a new LoginView through the navigator, while
 * closing leaves the screen.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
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
	/**
	 * The ids that onClick compares against; they only need to differ from each other and from
	 * other ids in this card.
	 */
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
		ZHUserInfo user = LoginManager.getCurrentUser();
		LinearLayout card = new LinearLayout(context);
		RelativeLayout layout = LoginView.createScreen(card, context);
		// The current user is read without a null check, so this view may only be opened while
		// someone is logged in; the uid is appended directly after the localized label.
		TextView accountView = LoginView.createLabel(TaskResult.getString(context, "zh_account_current") + user.uid, context);

		// The top margins of 20 and 10 dp set the switch button off from the label and the close
		// button off from the switch button.
		this.switchButton = LoginView.createButton("zh_account_switch", 20, context);
		this.switchButton.setId(ID_SWITCH_BUTTON);

		this.closeButton = LoginView.createButton("zh_account_close", 10, context);
		this.closeButton.setId(ID_CLOSE_BUTTON);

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
		// The check is not awaited: the layout is returned and shown before its answer arrives.
		LoginManager.getAccountTask().execute(hm);
		return layout;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == ID_SWITCH_BUTTON) {
			// The session is ended first, and then a new LoginView, whose constructor already
			// builds its form, replaces this one.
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
