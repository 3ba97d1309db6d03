/*
 * createView builds the form and a login listener. When the newest recorded user has a token, it
 * fills the account field, registers the listener and starts a token login, so the screen can
 * close without any input. A manual login through onClick passes the same listener to
 * LoginManager.login. On success the listener may start the safety prompt activity and then clears
 * the navigator; on failure it shows the error text. createScreen, createLabel and createButton
 * are shared with AccountView so the two screens look alike.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
		LinearLayout card = new LinearLayout(context);
		RelativeLayout layout = createScreen(card, context);
		TextView titleView = createLabel(TaskResult.getString(context, "zh_login_title"), context);

		// The first argument is a name that createInput looks up with TaskResult.getString, not
		// display text.
		this.accountInput = createInput("zh_login_account", InputType.TYPE_CLASS_TEXT, context);
		// Combining the text class with the password variation masks the typed characters.
		this.passwordInput = createInput("zh_login_password",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, context);

		this.loginButton = createButton("zh_login_button", 20, context);

		card.addView(titleView);
		card.addView(this.accountInput);
		card.addView(this.passwordInput);
		card.addView(this.loginButton);

		this.loginButton.setOnClickListener(this);

		// The listener exists from here on, but addLoginListener is called only in the
		// recorded-token branch below; onClick hands it to login directly.
		this.loginListener = new OnLoginListener() {
			@Override
			public void onLoginSuccess(ZHPayUserInfo user) {
				// The stored ZHUserInfo is read instead of the callback's argument, because the
				// secure level and uid checks need that object.
				ZHUserInfo info = LoginManager.getCurrentUser();
				// A user with a low secure level who was not asked yet gets the safety prompt.
				if (info.getSecureLevel() == 0 && !LoginManager.getUserRecord().isAskedName(info.uid)) {
					// FLAG_ACTIVITY_NEW_TASK is needed because this context need not be an
					// Activity, and starting an activity from a non-Activity context without the
					// flag throws.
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
				// The server's text is shown as is, and the form stays open for another try.
				Toast.makeText(LoginView.this.context, error.desc, Toast.LENGTH_SHORT).show();
			}

			// A logout needs no action while the form is showing.
			@Override
			public void onLogOut() {
			}
		};

		// The newest recorded user's token is tried first. Its result reaches the login listeners
		// through LoginManager, so this view's listener is registered before.
		List users = LoginManager.getUserRecord().getRecordedUsers();
		// An empty record, or a newest entry without a token, leaves the form empty and sends no
		// request; only entry 0 is tried, never older entries.
		if (!users.isEmpty()) {
			ZHUserInfo last = (ZHUserInfo) users.get(0);
			if (last.token != null) {
				this.accountInput.setText(last.uid);
				LoginManager.addLoginListener(this.loginListener);
				HashMap hm = new HashMap();
				hm.put("uid", last.uid);
				hm.put("token", last.token);
				// UserLoginTask.fields casts appInfo to AppInfo and hands this whole map to
				// LoginTask.device, so the value types put here must match what those read.
				hm.put("appInfo", LoginManager.getAppInfo());
				hm.put("devInfo", LoginManager.getDeviceInfo());
				hm.put("channelID", LoginManager.getChannelId());
				// The login is asynchronous: the layout is returned at once, with the uid already
				// showing in the account field.
				LoginManager.getUserLoginTask().execute(hm);
			}
		}
		return layout;
	}

	@Override
	public final void onClick(View v) {
		// The input is taken exactly as typed, without trimming, so a single space counts as
		// non-empty.
		String account = this.accountInput.getText().toString();
		String pwd = this.passwordInput.getText().toString();
		if (account.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this.context, TaskResult.getString(this.context, "zh_login_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The new ZHUserInfo carries only the typed uid; the password goes to login separately,
		// along with the listener that closes the screen or reports the error.
		ZHUserInfo user = new ZHUserInfo();
		user.uid = account;
		LoginManager.login(user, pwd, this.loginListener, this.context);
	}

	/**
	 * The full-screen layout holding the given card, centred and white, as the login and account
	 * views show it.
	 */
	static RelativeLayout createScreen(LinearLayout card, Context context) {
		// 10 dp of padding around the whole screen keeps the card away from the edges.
		int padding = TaskResult.dip2px(10, context);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams params;
		// In portrait the card spans the full width; for any other orientation value it is fixed
		// at 390 dp wide, so it does not stretch across a landscape screen.
		if (LoginManager.ScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			params = new RelativeLayout.LayoutParams(TaskResult.dip2px(390, context), LayoutParams.WRAP_CONTENT);
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The background, vertical stacking and 40 dp side and 20 dp vertical padding are applied
		// to the caller's card, which the caller then fills with its items.
		card.setBackgroundDrawable(TaskResult.createDialogBackground());
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(TaskResult.dip2px(40, context), TaskResult.dip2px(20, context),
				TaskResult.dip2px(40, context), TaskResult.dip2px(20, context));
		card.setLayoutParams(params);
		layout.addView(card);
		return layout;
	}

	private static EditText createInput(String hint, int inputType, Context context) {
		EditText input = new EditText(context);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 10 dp above each input separates it from the item before it.
		itemParams.topMargin = TaskResult.dip2px(10, context);
		input.setSingleLine(true);
		input.setInputType(inputType);
		input.setTextSize(TaskResult.scaleTextSize(7, context));
		input.setHint(TaskResult.getString(context, hint));
		input.setLayoutParams(itemParams);
		return input;
	}

	/** The card's bold heading line. */
	static TextView createLabel(String text, Context context) {
		TextView label = new TextView(context);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred horizontally with 10 dp below, in dark grey, at scaled size 9, made bold through
		// fake bold rather than a bold typeface.
		itemParams.gravity = Gravity.CENTER_HORIZONTAL;
		itemParams.bottomMargin = TaskResult.dip2px(10, context);
		label.setTextColor(Color.parseColor("#333333"));
		label.setTextSize(TaskResult.scaleTextSize(9, context));
		label.getPaint().setFakeBoldText(true);
		label.setText(text);
		label.setLayoutParams(itemParams);
		return label;
	}

	/** A wide blue button with the named string, as SafetyView's. */
	static Button createButton(String name, int topMargin, Context context) {
		Button button = new Button(context);
		// The button is full width at a fixed 42 dp height; topMargin is given in dp and converted
		// here, which is why callers pass values such as 20 or 10.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TaskResult.dip2px(42, context));
		itemParams.topMargin = TaskResult.dip2px(topMargin, context);
		button.setTextSize(TaskResult.scaleTextSize(9, context));
		button.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		button.setTextColor(Color.WHITE);
		button.getPaint().setFakeBoldText(true);
		button.setGravity(Gravity.CENTER);
		button.setText(TaskResult.getString(context, name));
		button.setLayoutParams(itemParams);
		return button;
	}

	/**
	 * Removing an absent listener does nothing, so a second call is harmless.
	 */
	@Override
	protected final void onDestroy() {
		// Without this removal the listener would keep hearing logins after the view is gone, and
		// its success path would clear the navigator again.
		LoginManager.removeLoginListener(this.loginListener);
	}
}
