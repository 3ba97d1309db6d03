/*
 * Builds a pay-order screen entirely in code, lets the user pick a payment method, and hands the
 * payment to PayManager. onCreate first reads the price, target name and product name from
 * PayManager once, then registers this activity as its listener and the handler as its callback.
 * It then builds the dialogs and the view tree and asks ActivityManager for a notice, which
 * arrives in onGetSuccess. The chosen method lives only in the string tags of the three method
 * buttons: onClick writes the tags and reads them back when pay-now is pressed. Pay outcomes come
 * back through onActivityResult or through onPaySuccess and onPayFailed, and onDestroy unregisters
 * the listener.
 */
package com.privilin.payPlugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.resources.ResourceLoader;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.payPlugin.callback.OnGetActivityListener;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.manager.ActivityManager;
import com.privilin.payPlugin.manager.PayManager;
import com.privilin.payPlugin.manager.RechargeManager;
import com.privilin.payPlugin.view.ConfirmDialog;
import com.privilin.payPlugin.view.LoadingDialog;

/**
 * One instance serves three roles: click listener for every button it creates, the notice callback
 * passed to ActivityManager.getActivity, and the pay listener added to PayManager.
 */
public class ZHPayActivity extends Activity implements View.OnClickListener,
		OnGetActivityListener,OnPayListener {
	/**
	 * Shared manager from PayPlugin; onCreate gives it this activity's handler and listener, and
	 * onDestroy removes the listener again.
	 */
	PayManager payManager ;
	/**
	 * Used here only by the recharge button, which passes this activity to openRecharge.
	 */
	RechargeManager rechargeLauncher ;

	private ImageButton closeButton;
	private Button rechargeButton;
	/**
	 * The tag is "zh_ali_press" when Alipay is chosen and "zh_ali_normal" otherwise; the hm and
	 * union buttons use the same press/normal pattern, and every selection branch in onClick
	 * leaves exactly one of the three pressed.
	 */
	private Button aliPayButton;
	private Button unionPayButton;
	private Button payNowButton;
	private Button hmPayButton;
	private Button refreshButton;

	private TextView orderTitleView;
	private TextView rechargeToView;
	private TextView hmAccountView;

	private TextView hmAmountView;
	private TextView requestAmountView;

	private LinearLayout rootLayout;

	/**
	 * Shows the current user's Privilin money as plain text; it is set in onCreate, onResume and
	 * onPaySuccess.
	 */
	TextView balanceView;
	
	/**
	 * Read from PayManager once in onCreate, so later changes in PayManager do not reach this
	 * screen.
	 */
	private String rechargeTarget;
	/**
	 * Holds only the number from String.valueOf(getGoodPrice()), because onClick parses it back
	 * with Float.parseFloat; the unit suffixes are added in the views, not here.
	 */
	private String amountText;
	private String productName;
	
	private ResourceLoader resourceLoader;

	/**
	 * Starts as GONE and becomes visible only when onGetSuccess delivers a non-empty title.
	 */
	private TextView noticeView;
	
	private ActivityManager activityManager;
	
	
	/**
	 * Created with the activity; PayManager receives it as its callback handler, and onClick posts
	 * message 102 to it directly.
	 */
	private Handler handler = new PayHandler(this);

	/**
	 * Starts hidden; the pay callbacks reuse it to show the result text with its button.
	 */
	LoadingDialog progressDialog ;
	/**
	 * The Privilin branch of pay-now shows this dialog when the balance comparison is false; its
	 * message is the user's uid.
	 */
	ConfirmDialog insufficientBalanceDialog;
	/**
	 * Single-button dialog carrying the recharge prompt; its confirm and cancel listeners are set
	 * in onCreate.
	 */
	ConfirmDialog rechargeConfirmDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without an Intent there is no error code or pay result to read, so nothing is done.
		if (data == null) {
			return;
		}

		// For request 1001, only a returned errorCode equal to the session-invalid code matters (0
		// is used if the extra is missing); PayManager gets the login result and the screen
		// closes.
		if (requestCode == 1001) {
			int errorCode = data.getIntExtra("errorCode", 0);
			if (errorCode == ErrorCodes.sessionInvalidCode) {
				payManager.handleLoginResult(errorCode);
				finish();
			}

		} else if (requestCode != 1000) {
			// Every other request code except 1000 is treated as a payment result and passed whole
			// to PayManager; results for 1000 are ignored.
			payManager.handlePayResult(data);
		}

	}

	@Override
	public void onClick(View view) {
		// The IDs tested here are the ones given to the buttons in onCreate, so both places must
		// change together. For pay-now, the method is read from the button tags: the Privilin tag is
		// checked first, then Alipay, then UnionPay.
		if (view.getId() == 1048580) {
			if (hmPayButton.getTag().equals("zh_hm_press")) {
				// Compares the user's money with the price parsed from amountText. Money 5.0
				// against a price of 6.0 sets the flag true and posts message 102; money 10.0
				// leaves it false and opens the dialog. A price text that is not a number throws
				// here.
				boolean insufficientBalance = LoginManager.getCurrentUser().getPrivilinMoney() < Float
						.parseFloat(amountText);
				if (!insufficientBalance) {
					insufficientBalanceDialog.show();
				} else {
					
					handler.sendEmptyMessage(102); 

				}

			} else if (aliPayButton.getTag().equals("zh_ali_press")) {

				// The Alipay branch passes LoginManager.loginType as the pay type; if payByType
				// returns false, the activity finishes.
				if(!payManager.payByType(LoginManager.loginType)){
					finish();
				}
			} else if (unionPayButton.getTag().equals("zh_yinlian_press")) {

				// The UnionPay branch passes LoginManager.payType; a false return likewise
				// finishes the activity.
				if(!payManager.payByType(LoginManager. payType)){
					finish();
				}
			}

		} else if (view.getId() == 1048577) {

			// Disabling the button first means further taps are not handled while the activity is
			// finishing.
			closeButton.setEnabled(false);
			finish();

		} else if (view.getId() == 1048581) {

			rechargeLauncher.openRecharge(this);

		} else if (view.getId() == 1048582) {

			// The refresh button only re-requests user info from PayManager; onResume and
			// onPaySuccess set the balance text from LoginManager.
			payManager.requestUserInfo();

		}
		
		else if (view.getId() == 1048578) {
			// Selects Privilin by swapping all three backgrounds and tags together; each tag
			// string matches its drawable name minus ".png", so the two must stay in step.
			hmPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_hm_press.png"));
			hmPayButton.setTag("zh_hm_press");

			aliPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_ali_normal.png"));
			aliPayButton.setTag("zh_ali_normal");

			unionPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_yinlian_normal.png"));
			unionPayButton.setTag("zh_yinlian_normal");

		} else if (view.getId() == 1048579) {
			// Selects Alipay in the same way, leaving the other two buttons in their normal state.
			hmPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_hm_normal.png"));
			hmPayButton.setTag("zh_hm_normal");

			aliPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_ali_press.png"));
			aliPayButton.setTag("zh_ali_press");

			unionPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_yinlian_normal.png"));
			unionPayButton.setTag("zh_yinlian_normal");

		}else if(view.getId() == 1048583){
			
			// Selects UnionPay; this is the only branch that sets "zh_yinlian_press", which the
			// pay-now check looks for.
			hmPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_hm_normal.png"));
			hmPayButton.setTag("zh_hm_normal");
			
			aliPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_ali_normal.png"));
			aliPayButton.setTag("zh_ali_normal");
			unionPayButton.setBackgroundDrawable(resourceLoader
					.getDrawable("zh_yinlian_press.png"));
			unionPayButton.setTag("zh_yinlian_press");

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same LoginManager.ScreenOrientation value later decides whether the notice goes
		// beside or below the balance.
		setRequestedOrientation(LoginManager.ScreenOrientation);

		resourceLoader = ResourceLoader.getInstance(this);

		// PayManager is given the handler, this activity and the listener before any click can
		// reach payByType or requestUserInfo.
		payManager = PayPlugin.getPayManager();
		rechargeLauncher = PayPlugin.getDataManager();
		activityManager = PayPlugin.getCacheManager();
		payManager.setCallbackHandler(handler);
		payManager.setUnionPayActivity(this);
		// Price, target and product are copied into fields here and used both for the labels and,
		// for the price, in the balance check.
		amountText = String.valueOf(payManager.getGoodPrice());
		rechargeTarget = payManager.getGameName();
		productName = payManager.getGoodName();
		payManager.addListener(this);
		// Each dialog is configured and then dismissed, so all three start hidden until code shows
		// them.
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(TaskResult.getString(this, "zh_pay_doing"));
		progressDialog.setConfirmListener(new PayCancelListener(this));
		progressDialog.dismiss();

		insufficientBalanceDialog = new ConfirmDialog(this);
		// The dialog text is the current user's uid, not a string resource.
		insufficientBalanceDialog.setMessage(LoginManager.getCurrentUser().uid);
		insufficientBalanceDialog.setConfirmListener(new PasswordConfirmListener(this));
		insufficientBalanceDialog.setCancelListener(new PasswordDismissListener(this));
		insufficientBalanceDialog.dismiss();

		rechargeConfirmDialog = new ConfirmDialog(this);
		rechargeConfirmDialog.setMessage(TaskResult
				.getString(this, "zh_pay_ifrecharge"));
		rechargeConfirmDialog.setConfirmListener(new PayStartListener(this));
		rechargeConfirmDialog.setCancelListener(new DialogDismissListener(this));
		rechargeConfirmDialog.setSingleButton();
		rechargeConfirmDialog.dismiss();

		// These LayoutParams objects are shared by many views below, so changing one affects every
		// view that holds it.
		LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams aliPayContentParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams fillParent = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The tree is rootLayout, holding a ScrollView, holding one vertical contentLayout that
		// receives every section in order.
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(fullParams);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setBackgroundDrawable(TaskResult.getBackgroundDrawable());
		scrollView.setLayoutParams(fullParams);

		rootLayout.addView(scrollView);

		LinearLayout contentLayout = new LinearLayout(this);
		// FrameLayout params are used because a ScrollView lays out its single child as a
		// FrameLayout does.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 25 dp of bottom padding keeps the last divider clear of the scroll edge.
		contentLayout.setPadding(0, 0, 0, TaskResult.dip2px(25, this));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(params);
		scrollView.addView(contentLayout);

		// A 50 dp bar with the title centred and the close button pinned right and vertically
		// centred.
		RelativeLayout titleBar = new RelativeLayout(this);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, TaskResult.dip2px(50, this));

		titleBar.setBackgroundColor(-12549962);
		titleBar.setLayoutParams(titleParam);

		TextView titleView = new TextView(this);

		RelativeLayout.LayoutParams labParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleView.setText(TaskResult.getString(this, "zh_pay_order"));
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TaskResult.scaleTextSize(10, this));
		titleView.setLayoutParams(labParams);

		closeButton = new ImageButton(this);
		// This ID must equal the one tested by the close branch of onClick.
		closeButton.setId(1048577);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				TaskResult.dip2px(15, this), TaskResult.dip2px(15, this));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = TaskResult.dip2px(30, this);

		closeButton.setBackgroundColor(-12549962);
		closeButton.setImageDrawable(resourceLoader
				.getDrawable("zh_close_blue_normal.png"));
		closeButton.setLayoutParams(closeParams);

		titleBar.addView(titleView);
		titleBar.addView(closeButton);

		// The label gets placeholder text here; after setContentView the product name is appended
		// to it.
		orderTitleView = new TextView(this);
		orderTitleView.setText(TaskResult.getString(this, "zh_pay_orderTitle"));
		orderTitleView.setTextColor(-13421773);
		orderTitleView.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		orderTitleView.setLayoutParams(contentParams);

		ImageView orderLine = new ImageView(this);

		orderLine.setBackgroundDrawable(resourceLoader.getDrawable("zh_hm_line.png"));
		orderLine.setLayoutParams(fillParent);

		rechargeToView = new TextView(this);
		rechargeToView.setText(TaskResult.getString(this, "zh_pay_rechargeTo"));
		rechargeToView.setTextColor(-13421773);
		rechargeToView.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		rechargeToView.setLayoutParams(contentParams);

		ImageView rechargeToLine = new ImageView(this);

		rechargeToLine.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_hm_line.png"));
		rechargeToLine.setLayoutParams(fillParent);

		hmAccountView = new TextView(this);
		hmAccountView.setText(TaskResult.getString(this, "zh_pay_hmaccout"));
		hmAccountView.setTextColor(-13421773);
		hmAccountView.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		hmAccountView.setLayoutParams(contentParams);

		ImageView hmAccountLine = new ImageView(this);

		hmAccountLine.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_hm_line.png"));
		hmAccountLine.setLayoutParams(fillParent);

		// One row showing the requested amount, an "or" label and the same amount with the hm
		// suffix.
		LinearLayout amountLayout = new LinearLayout(this);
		amountLayout.setGravity(Gravity.CENTER_VERTICAL);
		amountLayout.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		amountLayout.setLayoutParams(fillParent);

		TextView requestTitle = new TextView(this);
		requestTitle.setText(TaskResult.getString(this, "zh_pay_request"));
		requestTitle.setTextColor(-13421773);
		requestTitle.setLayoutParams(contentParams);

		requestAmountView = new TextView(this);
		requestAmountView.setTextColor(-5946316);
		requestAmountView.setLayoutParams(contentParams);

		TextView orText = new TextView(this);
		orText.setText(TaskResult.getString(this, "zh_pay_or"));
		orText.setTextColor(-13421773);
		orText.setLayoutParams(contentParams);

		hmAmountView = new TextView(this);
		hmAmountView.setTextColor(-5946316);

		hmAmountView.setLayoutParams(contentParams);

		amountLayout.addView(requestTitle);
		amountLayout.addView(requestAmountView);
		amountLayout.addView(orText);
		amountLayout.addView(hmAmountView);

		ImageView separatorLine1 = new ImageView(this);

		separatorLine1.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_hm_line.png"));
		separatorLine1.setLayoutParams(fillParent);

		LinearLayout hmPaySection = new LinearLayout(this);
		hmPaySection.setOrientation(LinearLayout.VERTICAL);
		hmPaySection.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		hmPaySection.setLayoutParams(fillParent);

		TextView hmPayLabel = new TextView(this);
		hmPayLabel.setText(TaskResult.getString(this, "zh_pay_privilin"));
		hmPayLabel.setTextColor(-13421773);
		hmPayLabel.setLayoutParams(contentParams);

		LinearLayout hmPayRow = new LinearLayout(this);
		// The Privilin button, divider and balance sit in one row.
		hmPayRow.setOrientation(LinearLayout.HORIZONTAL);
		hmPayRow.setPadding(0, TaskResult.dip2px(10, this), 0, 0);
		hmPayRow.setGravity(Gravity.CENTER_VERTICAL);
		hmPayRow.setLayoutParams(fillParent);

		hmPayButton = new Button(this);
		// This ID must match the Privilin selection branch in onClick; the button starts with the
		// pressed drawable because Privilin is the default choice.
		hmPayButton.setId(1048578);

		// 84 x 48 dp with a 10 dp right margin; the Alipay and UnionPay buttons reuse this same
		// object.
		LinearLayout.LayoutParams hmBtnParams = new LinearLayout.LayoutParams(
				TaskResult.dip2px(84, this), TaskResult.dip2px(48, this));
		hmBtnParams.rightMargin = TaskResult.dip2px(10, this);

		hmPayButton.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_hm_press.png"));
		hmPayButton.setLayoutParams(hmBtnParams);

		ImageView vertLine = new ImageView(this);
		vertLine.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_vline.png"));
		vertLine.setLayoutParams(contentParams);

		LinearLayout balanceSection = new LinearLayout(this);
		balanceSection.setPadding(TaskResult.dip2px(10, this), 0, 0,
				TaskResult.dip2px(10, this));
		balanceSection.setOrientation(LinearLayout.VERTICAL);
		balanceSection.setGravity(Gravity.CENTER_VERTICAL);
		balanceSection.setLayoutParams(contentParams);

		LinearLayout balanceRow = new LinearLayout(this);
		balanceRow.setOrientation(LinearLayout.HORIZONTAL);
		balanceRow.setGravity(Gravity.CENTER_VERTICAL);
		balanceRow.setPadding(0, 0, 0, TaskResult.dip2px(10, this));
		balanceRow.setLayoutParams(contentParams);

		TextView balanceLabel = new TextView(this);
		balanceLabel.setText(TaskResult.getString(this, "zh_pay_yue"));
		balanceLabel.setTextColor(-13421773);
		balanceLabel.setLayoutParams(contentParams);

		balanceView = new TextView(this);
		balanceView.setTextColor(-5946316);
		balanceView.setLayoutParams(contentParams);

		refreshButton = new Button(this);
		// This ID routes taps to the requestUserInfo branch of onClick.
		refreshButton.setId(1048582);

		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
				TaskResult.dip2px(17, this), TaskResult.dip2px(17, this));
		refreshParams.leftMargin = TaskResult.dip2px(5, this);

		refreshButton.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_btn_refresh.png"));
		refreshButton.setLayoutParams(refreshParams);

		balanceRow.addView(balanceLabel);
		balanceRow.addView(balanceView);
		balanceRow.addView(refreshButton);

		rechargeButton = new Button(this);
		// This ID routes taps to openRecharge in onClick.
		rechargeButton.setId(1048581);

		LinearLayout.LayoutParams rechargeParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, TaskResult.dip2px(32, this));

		rechargeButton
				.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		rechargeButton.setText(TaskResult.getString(this, "zh_pay_recharge"));
		rechargeButton.setTextColor(Color.WHITE);
		rechargeButton.setTextSize(TaskResult.scaleTextSize(6, this));
		rechargeButton.setLayoutParams(rechargeParams);

		balanceSection.addView(balanceRow);
		balanceSection.addView(rechargeButton);

		// Hidden by default, at most two lines and cut with an ellipsis, so a long notice cannot
		// grow the layout.
		noticeView = new TextView(this);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		noticeView.setPadding(TaskResult.dip2px(5, this), 0,
				TaskResult.dip2px(5, this), 0);
		noticeView.setTextColor(-12549962);
		noticeView.setGravity(Gravity.CENTER_VERTICAL);
		noticeView.setMaxLines(2);
		noticeView.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_xuxian.png"));
		noticeView.setVisibility(View.GONE);
		noticeView.setEllipsize(TextUtils.TruncateAt.END);
		noticeView.setLayoutParams(noticeParams);

		// in landscape the notice sits beside the balance, otherwise below it
		if (LoginManager.ScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// The margin is set after setLayoutParams, but the view holds this same object, so it
			// still takes effect.
			noticeParams.leftMargin = TaskResult.dip2px(10, this);
			hmPayRow.addView(hmPayButton);
			hmPayRow.addView(vertLine);
			hmPayRow.addView(balanceSection);
			hmPayRow.addView(noticeView);
			hmPaySection.addView(hmPayLabel);
			hmPaySection.addView(hmPayRow);
		} else {
			// In other orientations the notice becomes the last child of the section, under the
			// row, with a top margin instead.
			noticeParams.topMargin = TaskResult.dip2px(10, this);
			hmPayRow.addView(hmPayButton);
			hmPayRow.addView(vertLine);
			hmPayRow.addView(balanceSection);
			hmPaySection.addView(hmPayLabel);
			hmPaySection.addView(hmPayRow);
			hmPaySection.addView(noticeView);
		}

		LinearLayout otherPaySection = new LinearLayout(this);
		otherPaySection.setOrientation(LinearLayout.VERTICAL);
		otherPaySection.setPadding(TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this), TaskResult.dip2px(10, this),
				TaskResult.dip2px(10, this));
		otherPaySection.setLayoutParams(fillParent);

		TextView otherLabel = new TextView(this);
		otherLabel.setText(TaskResult.getString(this, "zh_pay_other"));
		otherLabel.setPadding(0, 0, 0, TaskResult.dip2px(10, this));
		otherLabel.setTextColor(-13421773);
		otherLabel.setLayoutParams(contentParams);

		LinearLayout otherPayRow = new LinearLayout(this);
		otherPayRow.setOrientation(LinearLayout.HORIZONTAL);
		otherPayRow.setLayoutParams(fillParent);

		aliPayButton = new Button(this);
		// This ID must match the Alipay selection branch in onClick.
		aliPayButton.setId(1048579);

		aliPayButton.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_ali_normal.png"));
		aliPayButton.setLayoutParams(hmBtnParams);
		
		unionPayButton = new Button(this);
		// This ID must match the UnionPay selection branch in onClick.
		unionPayButton.setId(1048583);

		unionPayButton.setBackgroundDrawable(resourceLoader
				.getDrawable("zh_yinlian_normal.png"));
		unionPayButton.setLayoutParams(hmBtnParams);


		otherPayRow.addView(aliPayButton);
		otherPayRow.addView(unionPayButton);
		otherPaySection.addView(otherLabel);
		otherPaySection.addView(otherPayRow);

		LinearLayout payNowSection = new LinearLayout(this);
		LinearLayout.LayoutParams payNowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		payNowSection.setGravity(Gravity.CENTER);
		payNowSection.setLayoutParams(payNowParams);

		payNowButton = new Button(this);
		// This ID routes taps to the pay-now branch, which reads the method tags.
		payNowButton.setId(1048580);

		LinearLayout.LayoutParams payBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, TaskResult.dip2px(42, this));
		payBtnParams.bottomMargin = TaskResult.dip2px(10, this);
		payBtnParams.topMargin = TaskResult.dip2px(10, this);
		payBtnParams.leftMargin = TaskResult.dip2px(50, this);
		payBtnParams.rightMargin = TaskResult.dip2px(50, this);

		payNowButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		payNowButton.setPadding(TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this), TaskResult.dip2px(5, this),
				TaskResult.dip2px(5, this));
		payNowButton.setGravity(Gravity.CENTER);
		payNowButton.setText(TaskResult.getString(this, "zh_pay_now"));
		payNowButton.setTextColor(Color.WHITE);
		payNowButton.setTextSize(TaskResult.scaleTextSize(9, this));
		payNowButton.setLayoutParams(payBtnParams);

		payNowSection.addView(payNowButton);

		ImageView bottomLine = new ImageView(this);

		bottomLine.setBackgroundDrawable(resourceLoader.getDrawable("zh_hm_line.png"));
		bottomLine.setLayoutParams(fillParent);

		// The order of these addView calls is the top-to-bottom order on screen.
		contentLayout.addView(titleBar);
		contentLayout.addView(orderTitleView);
		contentLayout.addView(orderLine);
		contentLayout.addView(rechargeToView);
		contentLayout.addView(rechargeToLine);
		contentLayout.addView(hmAccountView);
		contentLayout.addView(hmAccountLine);
		contentLayout.addView(amountLayout);
		contentLayout.addView(separatorLine1);
		contentLayout.addView(hmPaySection);
		contentLayout.addView(otherPaySection);
		contentLayout.addView(payNowSection);
		contentLayout.addView(bottomLine);

		// All seven buttons share this activity as their listener, and onClick tells them apart by
		// view ID.
		payNowButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		aliPayButton.setOnClickListener(this);
		unionPayButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		hmPayButton.setOnClickListener(this);

		setContentView(rootLayout);

		// Each label is its resource string followed by the value, for example the order title
		// string plus productName.
		orderTitleView.setText(TaskResult.getString(this, "zh_pay_orderTitle")
				+ productName);

		rechargeToView.setText(TaskResult.getString(this, "zh_pay_rechargeTo")
				+ rechargeTarget);

		hmAccountView.setText(TaskResult.getString(this, "zh_pay_hmaccout")
				+ LoginManager.getCurrentUser().uid);

		// Both amount views show the same amountText and differ only in suffix: "6.0" becomes
		// "6.0" plus the hm icon text and "6.0" plus the yuan text.
		hmAmountView.setText(amountText
				+ TaskResult.getString(this, "zh_pay_hmicon"));

		requestAmountView.setText(amountText + TaskResult.getString(this, "zh_pay_yuan"));
		balanceView.setText(LoginManager.getCurrentUser().getPrivilinMoney()+"");
	
		// These initial tags must agree with the initial drawables above, or pay-now would read a
		// different method from the one shown.
		hmPayButton.setTag("zh_hm_press");
		aliPayButton.setTag("zh_ali_normal");
		unionPayButton.setTag("zh_yinlian_normal");

		// Requests the notice for this screen, passing this activity; the answer arrives in
		// onGetSuccess or onGetFailed.
		activityManager.getActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the listener added in onCreate, so PayManager stops calling back into this
		// finished activity.
		payManager.removeListener(this);
	}

	/**
	 * A failed notice request changes nothing, so the notice stays hidden.
	 */
	@Override
	public void onGetFailed(ZHErrorInfo error) {
	}

	@Override
	public void onGetSuccess(String title,String ltitle) {
		// An empty title leaves the notice hidden. A null title would throw here.
		if (!title.equals("")) {
			this.noticeView.setVisibility(View.VISIBLE);
			noticeView.setText(title);
		}
		
	}

	@Override
	public void onPayFailed(ZHPayOrderInfo order, ZHErrorInfo errorInfo) {
		// The dialog is reused for the result: its button is shown and its message becomes the buy
		// text, the product, the failure text and the error's desc.
		progressDialog.showButton();
		progressDialog.show();
		progressDialog.setMessage(TaskResult.getString(this, "zh_pay_buy")
				+ productName + TaskResult.getString(this, "zh_pay_fail")
				+ errorInfo.desc);

	}

	@Override
	public void onPaySuccess(ZHPayOrderInfo order) {
		// The balance is re-read first so the screen shows the amount after payment alongside the
		// success message.
		balanceView.setText(LoginManager.getCurrentUser().getPrivilinMoney() + "");
		progressDialog.showButton();
		progressDialog.show();
		progressDialog.setMessage(TaskResult.getString(this, "zh_pay_buy")
				+ productName + TaskResult.getString(this, "zh_pay_success"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is read again each time the activity returns to the foreground, so changes
		// made in other screens show up.
		balanceView.setText(LoginManager.getCurrentUser().getPrivilinMoney() + "");
	}

}
