package com.privilin.loginplugin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewNavigator;

import java.util.HashMap;
import java.util.List;

/**
 * Login form: account, password and a login button. The newest recorded user's token is tried
 * first; a successful login closes the screen.
 */
public final class LoginView extends BaseView implements View.OnClickListener {
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	/**
	 * Told of every login through LoginManager while this view lives; onDestroy removes it.
	 */
	private OnLoginListener loginListener;

	public LoginView(ViewNavigator navigator, Context context) {
		super(navigator, context);
	}

	@Override
	protected final View createView(ViewNavigator navigator, Context context) {
		// This runs from the BaseView constructor, before any LoginView field initializers, so the
		// fields set here have no initializers.
		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams itemParams;
		int padding = TaskResult.dip2px(10, context);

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

		TextView titleView = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(-2, -2);
		itemParams.gravity = 1;
		itemParams.bottomMargin = TaskResult.dip2px(10, context);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setTextSize(TaskResult.scaleTextSize(9, context));
		titleView.getPaint().setFakeBoldText(true);
		titleView.setText(TaskResult.getString(context, "zh_login_title"));
		titleView.setLayoutParams(itemParams);

		this.accountInput = new EditText(context);
		itemParams = new LinearLayout.LayoutParams(-1, -2);
		itemParams.topMargin = TaskResult.dip2px(10, context);
		this.accountInput.setSingleLine(true);
		this.accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
		this.accountInput.setTextSize(TaskResult.scaleTextSize(7, context));
		this.accountInput.setHint(TaskResult.getString(context, "zh_login_account"));
		this.accountInput.setLayoutParams(itemParams);

		this.passwordInput = new EditText(context);
		itemParams = new LinearLayout.LayoutParams(-1, -2);
		itemParams.topMargin = TaskResult.dip2px(10, context);
		this.passwordInput.setSingleLine(true);
		this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.passwordInput.setTextSize(TaskResult.scaleTextSize(7, context));
		this.passwordInput.setHint(TaskResult.getString(context, "zh_login_password"));
		this.passwordInput.setLayoutParams(itemParams);

		this.loginButton = new Button(context);
		itemParams = new LinearLayout.LayoutParams(-1, TaskResult.dip2px(42, context));
		itemParams.topMargin = TaskResult.dip2px(20, context);
		this.loginButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.loginButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.loginButton.setTextColor(-1);
		this.loginButton.getPaint().setFakeBoldText(true);
		this.loginButton.setGravity(17);
		this.loginButton.setText(TaskResult.getString(context, "zh_login_button"));
		this.loginButton.setLayoutParams(itemParams);

		card.addView(titleView);
		card.addView(this.accountInput);
		card.addView(this.passwordInput);
		card.addView(this.loginButton);

		this.loginButton.setOnClickListener(this);

		this.loginListener = new OnLoginListener() {
			@Override
			public void onLoginSuccess(ZHPayUserInfo user) {
				ZHUserInfo info = LoginManager.getCurrentUser();
				// A user with a low secure level who was not asked yet gets the safety prompt.
				if (info.getSecureLevel() == 0 && !LoginManager.getUserRecord().isAskedName(info.uid)) {
					Intent intent = new Intent(LoginView.this.context, ZHLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("event_code", 245);
					LoginView.this.context.startActivity(intent);
				}
				// Finishes the login screen, which broadcasts ZH_LOGINVIEW_CLOSED.
				LoginView.this.navigator.clearView();
			}

			@Override
			public void onLoginFailed(ZHErrorInfo error) {
				Toast.makeText(LoginView.this.context, error.desc, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLogOut() {
			}
		};

		// The newest recorded user's token is tried first. Its result reaches the login listeners
		// through LoginManager, so this view's listener is registered before.
		List users = LoginManager.getUserRecord().getRecordedUsers();
		if (!users.isEmpty()) {
			ZHUserInfo last = (ZHUserInfo) users.get(0);
			if (last.token != null) {
				this.accountInput.setText(last.uid);
				LoginManager.addLoginListener(this.loginListener);
				HashMap hm = new HashMap();
				hm.put("uid", last.uid);
				hm.put("token", last.token);
				hm.put("appInfo", LoginManager.getAppInfo());
				hm.put("devInfo", LoginManager.getDeviceInfo());
				hm.put("channelID", LoginManager.getChannelId());
				LoginManager.getUserLoginTask().execute(hm);
			}
		}
		return layout;
	}

	@Override
	public final void onClick(View v) {
		String account = this.accountInput.getText().toString();
		String pwd = this.passwordInput.getText().toString();
		if (account.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this.context, TaskResult.getString(this.context, "zh_login_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		ZHUserInfo user = new ZHUserInfo();
		user.uid = account;
		LoginManager.login(user, pwd, this.loginListener, this.context);
	}

	/**
	 * Removing an absent listener does nothing, so a second call is harmless.
	 */
	@Override
	protected final void onDestroy() {
		LoginManager.removeLoginListener(this.loginListener);
	}
}
