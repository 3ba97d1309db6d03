/*
 * Builds the recharge screen entirely in code, validates the requested amount, and starts payment
 * through the shared RechargeManager with the chosen channel. onCreate registers this activity and
 * its RechargeHandler with the manager, so progress can be posted to the handler, which drives
 * loadingDialog; payment results come back through onActivityResult to handlePayResult.
 * RechargeAmountWatcher guards the amount field, and the channel choice lives in the two channel
 * buttons' tags. errorCode is written by RechargeHandler and returned to the caller by
 * RechargeResultListener. Balance labels read userInfo, fetched once in onCreate, and are
 * refreshed on every resume.
 */
package com.privilin.payPlugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.resources.ResourceLoader;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.payPlugin.callback.OnGetActivityListener;
import com.privilin.payPlugin.manager.ActivityManager;
import com.privilin.payPlugin.manager.RechargeManager;
import com.privilin.payPlugin.view.LoadingDialog;

/*
 * 充值界面（支付宝、银联）；
 */

public class ZHReChargeActivity extends Activity implements
		View.OnClickListener, OnGetActivityListener {
	/**
	 * Passed to setContentView; its only child is the ScrollView that holds the whole form.
	 */
	private LinearLayout rootLayout;// 外层子布局
	private Button aliPayButton;// 支付宝充值按钮
	private Button unionPayButton;// 银联充值按钮
	/**
	 * Package-private so that RechargeAmountWatcher can read it and rewrite it while the user
	 * types.
	 */
	EditText amountInput;// 充值数量输入
	/**
	 * Written in onCreate, in onResume and by RechargeHandler after a successful recharge.
	 */
	TextView balanceText;// 余额
	/**
	 * Kept in step with amountInput by RechargeAmountWatcher, which shows the entered number
	 * followed by 元.
	 */
	TextView rmbAmountText;// 充值所需金额
	private Button submitButton;// 立即充值按钮
	private ImageButton closeButton;// 关闭按钮
	/**
	 * Shared manager from PayPlugin.getDataManager. It is given this activity and handler in
	 * onCreate and is what actually starts payment.
	 */
	private RechargeManager rechargeManager;
	/**
	 * Shared object from PayPlugin.getCacheManager, used once, at the end of onCreate.
	 */
	private ActivityManager activityManager;
	private TextView userNameText;// 用户名显示；
	/**
	 * Current user captured once in onCreate. onResume and RechargeHandler read the balance from
	 * this same object.
	 */
	ZHUserInfo userInfo;
	private ResourceLoader resources;
	/**
	 * Built with RechargeHandler's no-argument Handler constructor during field initialisation, so
	 * it is bound to the looper of the thread that constructs the activity.
	 */
	private Handler handler = new RechargeHandler(this);
	// 弹窗
	LoadingDialog loadingDialog;
	/**
	 * Filled only by onGetSuccess, with its ltitle argument.
	 */
	private TextView orderText;

	/**
	 * 支付回调，处理对应结果；
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its requestCode or resultCode, is handed as raw intent data to
		// rechargeManager.handlePayResult.
		super.onActivityResult(requestCode, resultCode, data);
		rechargeManager.handlePayResult(data);
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
		// errorCode extra.
		finish();
	}

	/**
	 * Last error code from a 105 message, read by RechargeResultListener. It stays 0 if no error
	 * arrived.
	 */
	int errorCode;

	@Override
	public void onClick(View view) {
		// The ids are the constants assigned in onCreate: 1048577 is closeButton, 1048580
		// submitButton, 1048579 aliPayButton and 1048583 unionPayButton. Any other id is ignored.
		if (view.getId() == 1048577) {
			// 关闭按钮
			closeButton.setEnabled(false);
			// The close button is disabled first so that repeated taps are ignored while
			// finishing. As with back, no result is set.
			finish();
		} else if (view.getId() == 1048580) {
			// 立即充值按钮；
			boolean validate = false;
			// An amount is accepted only when 0 < amount ≤ 100000. For example, an empty field
			// shows the zh_recharge_num toast, while 500 passes. The watcher already turns a typed
			// 0 into an empty field.
			String str = amountInput.getText().toString();
			if (str != null && str.length() != 0) {
				float rmb = Float.parseFloat(str);
				if (!(rmb <= 0.0f) && !(rmb > 100000.0f)) {
					validate = true;
				} else {
					Toast.makeText(ZHReChargeActivity.this, TaskResult.getString(ZHReChargeActivity.this, "zh_recharge_num"), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(ZHReChargeActivity.this, TaskResult.getString(ZHReChargeActivity.this, "zh_recharge_num"), Toast.LENGTH_SHORT)
						.show();

			}
			if (validate) {
				// The same text as str is read again and parsed as a float for startPay.
				String amount = amountInput.getText().toString();
				// The channel is chosen by tag, not by background. aliPayButton wins when its tag
				// is zh_ali_press, otherwise unionPayButton is used when its tag is
				// zh_yinlian_press. The third argument is LoginManager.loginType or
				// LoginManager.payType respectively, and if neither tag matches, nothing starts.
				if (aliPayButton.getTag().equals("zh_ali_press")) {
					// 支付宝充值
					rechargeManager.startPay(Float.parseFloat(amount), this,
							LoginManager.loginType);
				} else if (unionPayButton.getTag().equals("zh_yinlian_press")) {
					// 银联充值
					rechargeManager.startPay(Float.parseFloat(amount), this,
							LoginManager.payType);
				}
			}
		} else if (view.getId() == 1048579) {
			// 切换到支付宝充值
			aliPayButton.setBackgroundDrawable(resources.getDrawable("zh_ali_press.png"));
			//设置tag
			aliPayButton.setTag("zh_ali_press");
			// Each switch branch updates both buttons, so only one tag ends in _press at a time,
			// which is what the submit branch relies on.
			unionPayButton.setBackgroundDrawable(resources.getDrawable("zh_yinlian_normal.png"));
			unionPayButton.setTag("zh_yinlian_normal");
		} else if (view.getId() == 1048583) {
			// 切换到银联充值
			aliPayButton.setBackgroundDrawable(resources.getDrawable("zh_ali_normal.png"));
			// Mirror of the branch above, leaving unionPayButton as the only one tagged as
			// pressed.
			aliPayButton.setTag("zh_ali_normal");
			unionPayButton.setBackgroundDrawable(resources.getDrawable("zh_yinlian_press.png"));
			unionPayButton.setTag("zh_yinlian_press");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is fixed from LoginManager.ScreenOrientation before any view is built.
		setRequestedOrientation(LoginManager.ScreenOrientation);
		userInfo = LoginManager.getCurrentUser();
		// setHandler and setActivity run before any payment can start, so progress and results
		// reach this instance and not an earlier screen.
		rechargeManager = PayPlugin.getDataManager();
		activityManager = PayPlugin.getCacheManager();
		rechargeManager.setHandler(handler);
		rechargeManager.setActivity(this);
		// Created up front with a default message and its confirm listener, then dismissed so it
		// stays hidden until RechargeHandler shows it.
		loadingDialog = new LoadingDialog(ZHReChargeActivity.this);
		loadingDialog.setMessage(TaskResult
				.getString(ZHReChargeActivity.this, "zh_recharge_doing"));
		loadingDialog.setConfirmListener(new RechargeResultListener(this));
		loadingDialog.dismiss();
		// The loader must exist before the first getDrawable call below.
		resources = ResourceLoader.getInstance(ZHReChargeActivity.this);
		LayoutParams fullParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams fillParent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams aliPayContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(fullParams);
		
		// Scroll bars are turned off and the shared background from TaskResult is used; the form
		// scrolls when it is taller than the screen.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setBackgroundDrawable(TaskResult.getBackgroundDrawable());
		scrollView.setLayoutParams(fullParams);
		rootLayout.addView(scrollView);
		
		LinearLayout contentLayout = new LinearLayout(this);
		// FrameLayout params are used because the parent is a ScrollView, a FrameLayout subclass.
		// The 25dp bottom padding adds space after the last row.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setPadding(0, 0, 0, TaskResult.dip2px(25, this));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(contentParams);
		scrollView.addView(contentLayout);
		// 设置标题栏
		RelativeLayout title = new RelativeLayout(this);
		// The title bar is 50dp high with a centred title and a 15dp close icon inset 30dp from
		// the right.
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				TaskResult.dip2px(50, this));
		title.setBackgroundColor(0xff4080b6);
		title.setLayoutParams(titleParams);
		TextView titletext = new TextView(this);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titletext.setText(TaskResult
				.getString(this, "zh_recharge_order"));
		titletext.setTextColor(Color.WHITE);
		titletext.setTextSize(TaskResult.scaleTextSize(10, this));
		titletext.setLayoutParams(titleTextParams);

		// 设置关闭按钮
		closeButton = new ImageButton(this);
		// This id selects the close branch in onClick.
		closeButton.setId(1048577);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				TaskResult.dip2px(15, this),
				TaskResult.dip2px(15, this));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = TaskResult.dip2px(30, this);
		// The selector swaps between the normal and press drawables while the button is held.
		closeButton.setBackgroundDrawable(TaskResult.createPressedSelector(resources.getDrawable("zh_close_blue_normal.png"), resources.getDrawable("zh_close_blue_press.png")));
		closeButton.setLayoutParams(closeParams);

		title.addView(titletext);
		title.addView(closeButton);

		TextView rechargePart = new TextView(this);
		rechargePart.setText(TaskResult.getString(this, "zh_recharge_rechargeTo"));
		rechargePart.setTextColor(Color.rgb(51, 51, 51));
		rechargePart.setPadding(TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this));
		rechargePart.setLayoutParams(textParams);

		ImageView rechargeToLine = new ImageView(this);
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rechargeToLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		rechargeToLine.setLayoutParams(lineParams);

		// The uid is appended to this label at the end of onCreate, once userInfo has been read.
		userNameText = new TextView(this);
		userNameText.setText(TaskResult.getString(this, "zh_recharge_userName"));
		userNameText.setTextColor(Color.rgb(51, 51, 51));
		userNameText.setPadding(TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this));
		userNameText.setLayoutParams(textParams);

		ImageView userNameLine = new ImageView(this);
		userNameLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		userNameLine.setLayoutParams(lineParams);

		LinearLayout surplusLayout = new LinearLayout(this);
		LayoutParams surplusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		surplusLayout.setGravity(Gravity.CENTER_VERTICAL);
		surplusLayout.setLayoutParams(surplusParams);

		TextView textHead = new TextView(this);
		textHead.setText(TaskResult.getString(this, "zh_recharge_yue"));
		textHead.setTextColor(Color.rgb(51, 51, 51));
		textHead.setPadding(TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this));
		textHead.setLayoutParams(textParams);

		// Its text is set at the end of onCreate and refreshed in onResume.
		balanceText = new TextView(this);
		balanceText.setTextColor(Color.rgb(165, 68, 52));
		balanceText.setLayoutParams(textParams);

		surplusLayout.addView(textHead);
		surplusLayout.addView(balanceText);
		ImageView balanceLine = new ImageView(this);
	
		balanceLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		balanceLine.setLayoutParams(lineParams);

		LinearLayout fillLayout = new LinearLayout(this);
		fillLayout.setGravity(Gravity.CENTER_VERTICAL);
		fillLayout.setPadding(TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), 0);
		fillLayout.setLayoutParams(fillParent);

		TextView textFill = new TextView(this);
		textFill.setText(TaskResult.getString(this, "zh_recharge_rechargeHm"));
		textFill.setTextColor(Color.rgb(51, 51, 51));
		textFill.setLayoutParams(textParams);

		// Weight 1 lets the field take the width left between its two labels. The numeric input
		// type keeps the text parseable by the watcher's parseInt.
		amountInput = new EditText(this);
		LayoutParams hmInputParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		hmInputParams.weight = 1f;
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountInput.setTextSize(TaskResult.scaleTextSize(6, this));
		amountInput.setHint(TaskResult.getString(this, "zh_recharge_hint"));
		amountInput.setLayoutParams(hmInputParams);

		TextView geText = new TextView(this);
		geText.setText(TaskResult.getString(this, "zh_recharge_ge"));
		geText.setTextColor(Color.rgb(51, 51, 51));
		geText.setLayoutParams(textParams);
		fillLayout.addView(textFill);
		fillLayout.addView(amountInput);
		fillLayout.addView(geText);
		
		LinearLayout orderLayout = new LinearLayout(this);
		LayoutParams orderLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		orderLayout.setPadding(TaskResult.dip2px(10, this),0,0,0);
		orderLayout.setLayoutParams(orderLayoutParams);
		
		
		TextView orderName = new TextView(this);
		orderName.setText(TaskResult.getString(this, "zh_recharge_rechargeHm"));
		orderName.setTextColor(Color.rgb(51, 51, 51));
		orderName.setLayoutParams(textParams);
		// It is INVISIBLE rather than GONE so it still takes up the width of the same label as the
		// amount row, which lines orderText up under amountInput.
		orderName.setVisibility(View.INVISIBLE);
		
		orderText = new TextView(this);
		LayoutParams orderTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 5dp bottom margin separates the order text from orderLine.
		orderTextParams.bottomMargin = TaskResult.dip2px(5, this);
		orderText.setGravity(Gravity.CENTER_VERTICAL);
		orderText.setTextColor(Color.rgb(165, 68, 52));
		orderText.setLayoutParams(orderTextParams);
		
		orderLayout.addView(orderName);
		orderLayout.addView(orderText);

		ImageView orderLine = new ImageView(this);
		orderLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		orderLine.setLayoutParams(lineParams);

		LinearLayout rechargeLayout = new LinearLayout(this);
		rechargeLayout.setGravity(Gravity.CENTER_VERTICAL);
		rechargeLayout.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		rechargeLayout.setLayoutParams(fillParent);

		TextView textRecharge = new TextView(this);
		textRecharge.setText(TaskResult.getString(this, "zh_recharge_needRMB"));
		textRecharge.setTextColor(Color.rgb(51, 51, 51));
		textRecharge.setLayoutParams(textParams);

		// Shown in red; it starts at 0 and then follows the amount field.
		rmbAmountText = new TextView(this);
		rmbAmountText.setTextColor(Color.rgb(233, 1, 1));
		rmbAmountText.setLayoutParams(textParams);

		TextView lvText = new TextView(this);
		lvText.setText(TaskResult.getString(this, "zh_recharge_lv"));
		lvText.setTextColor(Color.rgb(51, 51, 51));
		lvText.setLayoutParams(textParams);
		rechargeLayout.addView(textRecharge);
		rechargeLayout.addView(rmbAmountText);
		rechargeLayout.addView(lvText);

		ImageView rmbLine = new ImageView(this);
		rmbLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		rmbLine.setLayoutParams(lineParams);

		TextView typeText = new TextView(this);
		typeText.setText(TaskResult.getString(this, "zh_recharge_type"));
		typeText.setTextColor(Color.rgb(51, 51, 51));
		typeText.setPadding(TaskResult.dip2px(10, this), TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this), TaskResult.dip2px(5, this));
		typeText.setLayoutParams(textParams);

		LinearLayout typeLayout = new LinearLayout(this);
		typeLayout.setOrientation(LinearLayout.HORIZONTAL);
		typeLayout.setLayoutParams(fillParent);
		// 两个支付方式按钮共用同一布局参数
		LayoutParams aliParams = new LayoutParams(
				TaskResult.dip2px(84, this),
				TaskResult.dip2px(48, this));
		// aliParams is shared, so both channel buttons are 84 by 48dp and each gets a 10dp left
		// margin, which also spaces them apart.
		aliParams.leftMargin = TaskResult.dip2px(10, this);
		aliPayButton = new Button(this);
		aliPayButton.setId(1048579);
		// The initial backgrounds show aliPayButton as selected, matching the tags set at the end
		// of onCreate.
		aliPayButton.setBackgroundDrawable(resources.getDrawable("zh_ali_press.png"));
		aliPayButton.setLayoutParams(aliParams);

		unionPayButton = new Button(this);
		unionPayButton.setId(1048583);
		unionPayButton.setBackgroundDrawable(resources.getDrawable("zh_yinlian_normal.png"));
		unionPayButton.setLayoutParams(aliParams);
		typeLayout.addView(aliPayButton);
		typeLayout.addView(unionPayButton);

		LinearLayout submitLayout = new LinearLayout(this);
		LayoutParams callParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		submitLayout.setGravity(Gravity.CENTER);
		submitLayout.setLayoutParams(callParams);

		submitButton = new Button(this);
		// This id selects the submit branch in onClick.
		submitButton.setId(1048580);
		LayoutParams submitParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				TaskResult.dip2px(42, this));
		submitParams.bottomMargin = TaskResult
				.dip2px(10, this);
		submitParams.topMargin = TaskResult.dip2px(10, this);
		submitParams.leftMargin = TaskResult.dip2px(50, this);
		submitParams.rightMargin = TaskResult.dip2px(50, this);
		// The background is built from the two given colours.
		submitButton.setBackgroundDrawable(TaskResult.createButtonBackground(0xff4699e6, 0xff4ea5f6));
		submitButton.setPadding(TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this));
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setText(TaskResult.getString(this, "zh_recharge_now"));
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(TaskResult.scaleTextSize(9, this));
		submitButton.setLayoutParams(submitParams);
		submitLayout.addView(submitButton);

		ImageView bottomLine = new ImageView(this);
		bottomLine.setBackgroundDrawable(resources.getDrawable("zh_hm_line.png"));
		// The order of these addView calls is the top-to-bottom order of the rows on screen.
		contentLayout.addView(title);
		contentLayout.addView(rechargePart);
		contentLayout.addView(rechargeToLine);
		contentLayout.addView(userNameText);
		contentLayout.addView(userNameLine);
		contentLayout.addView(surplusLayout);
		contentLayout.addView(balanceLine);
		contentLayout.addView(fillLayout);
		contentLayout.addView(orderLayout);
		contentLayout.addView(orderLine);
		contentLayout.addView(rechargeLayout);
		contentLayout.addView(rmbLine);
		contentLayout.addView(typeText);
		contentLayout.addView(typeLayout);
		contentLayout.addView(submitLayout);
		contentLayout.addView(bottomLine);
		// Texts that depend on userInfo are filled in only after the whole tree is built.
		balanceText.setText(userInfo.getPrivilinMoney() + "");
		// Starts as 0 plus the zh_recharge_yuan string; the first edit replaces it with the
		// watcher's number followed by 元.
		rmbAmountText.setText(0 + TaskResult.getString(this, "zh_recharge_yuan"));
		userNameText.setText(TaskResult
				.getString(this, "zh_recharge_userName") + userInfo.uid);
		// Only closeButton, submitButton and the two channel buttons are routed to onClick.
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// 输入监听
		amountInput.addTextChangedListener(new RechargeAmountWatcher(this));
		// 监听单选按钮事件
		aliPayButton.setTag("zh_ali_press");
		// The initial tags mirror the backgrounds chosen above, so a submit without switching uses
		// aliPayButton's channel.
		unionPayButton.setTag("zh_yinlian_normal");
		aliPayButton.setOnClickListener(this);
		unionPayButton.setOnClickListener(this);
		setContentView(rootLayout);
		// Called last, after every view exists, so orderText is already built whenever
		// onGetSuccess runs for this activity.
		activityManager.getActivity(this);

	}

	@Override
	public void onDestroy() {
		// Only the framework teardown runs; nothing is unregistered from rechargeManager here.
		super.onDestroy();

	}

	/**
	 * On failure nothing is displayed and orderText keeps its previous text.
	 */
	@Override
	public void onGetFailed(ZHErrorInfo errorInfo) {

	}

	/**
	 * The title argument is not used; only ltitle reaches the screen.
	 */
	@Override
	public void onGetSuccess(String title, String ltitle) {
		// ltitle is shown as received.
		orderText.setText(ltitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and on every return to the screen, re-reading the balance from
		// the same userInfo object.
		balanceText.setText(userInfo.getPrivilinMoney() + "");
	}
}
