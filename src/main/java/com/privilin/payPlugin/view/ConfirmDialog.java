/*
 * The constructor creates and shows an AlertDialog, then replaces its window content with a
 * vertical card holding the message, the password field and a row with the confirm and cancel
 * buttons. Callers set the message and click listeners, choose which parts stay visible with
 * setSingleButton, resetView, showForceUpdateButton or showOptionalUpdateButton, and read the
 * password with getPassword. Nothing closes the dialog on its own: it is not cancelable and the
 * buttons have no default action, so a click listener must call dismiss.
 */
package com.privilin.payPlugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;

/**
 * A modal dialog built in code: a message, a password input and a confirm and a cancel button.
 * Constructing it already shows it. The password input shows by default; only the pay password
 * dialog keeps it, the plain message dialogs hide it with setSingleButton or resetView.
 */
public final class ConfirmDialog {
	private TextView messageText; // 消息显示组件
	private EditText passwordInput; // 密码输入框
	private Button confirmButton; // 确认按钮
	private Button cancelButton; // 取消按钮
	private AlertDialog dialog;
	private Context context;

	public ConfirmDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// An outside touch does not close it; only its buttons and dismiss do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Shown before the content is set, because AlertDialog installs its own layout when first
		// shown. Setting the view afterwards keeps the custom layout from being replaced.
		dialog.show();
		// AlertDialog keeps the soft keyboard away from a window without its own text input;
		// the password input needs it.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		LinearLayout content = new LinearLayout(context);
		// The content fills the window, with 10 dp side margins requested on the left and right.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = TaskResult.dip2px(10, context);
		lp.rightMargin = TaskResult.dip2px(10, context);
		content.setBackgroundDrawable(TaskResult.createDialogBackground()); // 设置背景
		content.setGravity(Gravity.CENTER);
		content.setOrientation(LinearLayout.VERTICAL);
		// 10 dp of padding on every side; dip2px converts dp to pixels for this screen.
		content.setPadding(TaskResult.dip2px(10, context), TaskResult.dip2px(10, context),
				TaskResult.dip2px(10, context), TaskResult.dip2px(10, context));
		content.setLayoutParams(lp);
		messageText = new TextView(context);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Opaque dark grey, the same #333333 that LoginView's labels use.
		messageText.setTextColor(0xFF333333);
		messageText.setTextSize(TaskResult.scaleTextSize(8, context));
		messageText.setGravity(Gravity.CENTER);
		messageText.setLayoutParams(messageParams);
		passwordInput = new EditText(context);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		inputParams.topMargin = TaskResult.dip2px(10, context);
		passwordInput.setSingleLine(true);
		// The password variation masks the input; the hint is fixed text here and is not looked up
		// by name.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setTextSize(TaskResult.scaleTextSize(7, context));
		passwordInput.setHint("请输入支付密码");
		passwordInput.setLayoutParams(inputParams);
		LinearLayout buttonContainer = new LinearLayout(context);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRowParams.topMargin = TaskResult.dip2px(10, context);
		buttonContainer.setGravity(Gravity.CENTER);
		buttonContainer.setLayoutParams(buttonRowParams);
		confirmButton = createButton(context, "确定", 0xFF4699E6, 0xFF4EA5F6);
		// createButton gives cancel LinearLayout params, so the next line can cast them and add
		// the 20 dp left margin that separates the two buttons.
		cancelButton = createButton(context, "取消", 0xFF999999, 0xFFAAAAAA);
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).leftMargin = TaskResult.dip2px(20, context);
		buttonContainer.addView(confirmButton);
		buttonContainer.addView(cancelButton);
		content.addView(messageText);
		content.addView(passwordInput);
		content.addView(buttonContainer);
		dialog.getWindow().setContentView(content);
	}

	/**
	 * The button is white, bold and a fixed 84 by 42 dp, and its background switches between the
	 * normal and pressed colours; the LinearLayout params it returns with are what the
	 * constructor's cast relies on.
	 */
	private static Button createButton(Context context, String text, int normal, int pressed) {
		Button button = new Button(context);
		button.setBackgroundDrawable(TaskResult.createButtonBackground(normal, pressed));
		button.setText(text);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(TaskResult.scaleTextSize(8, context));
		button.getPaint().setFakeBoldText(true);
		button.setLayoutParams(new LinearLayout.LayoutParams(TaskResult.dip2px(84, context), TaskResult.dip2px(42, context)));
		return button;
	}

	/**
	 * 设置提示消息
	 * @param msg 提示消息内容
	 */
	public final void setMessage(String msg) {
		messageText.setText(msg);
	}

	/**
	 * 设置确认按钮的点击监听器
	 * @param l 点击事件监听器
	 */
	public final void setConfirmListener(View.OnClickListener l) {
		confirmButton.setOnClickListener(l);
	}

	/**
	 * 设置取消按钮的点击监听器
	 * @param l 点击事件监听器
	 */
	public final void setCancelListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}

	/**
	 * 纯消息对话框：隐藏密码输入框（充值提示用）
	 */
	public final void setSingleButton() {
		// Only the input is hidden; the buttons keep their current visibility, which is both
		// visible unless changed.
		passwordInput.setVisibility(View.GONE);
	}

	/**
	 * 纯消息对话框：隐藏密码输入框，显示两个按钮（更新提示用）
	 */
	public final void resetView() {
		passwordInput.setVisibility(View.GONE);
		// Both buttons become visible again, undoing an earlier showForceUpdateButton.
		showOptionalUpdateButton();
	}

	/**
	 * 强制更新：只显示确认按钮
	 */
	public final void showForceUpdateButton() {
		confirmButton.setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE takes cancel out of the row's layout, so confirm stands
		// alone, centred by the row's gravity.
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * 可选更新：显示确认和取消按钮
	 */
	public final void showOptionalUpdateButton() {
		confirmButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始检测密码输入：先收起软键盘
	 */
	public final void startPasswordCheck() {
		TaskResult.releaseView(passwordInput);
	}

	/**
	 * 获取输入的密码
	 * @return 密码
	 */
	public final String getPassword() {
		// Returns the raw text, possibly empty; the field keeps it until resetPasswordInput clears
		// it.
		return passwordInput.getText().toString();
	}

	/**
	 * 清空密码输入框
	 */
	public final void resetPasswordInput() {
		passwordInput.setText("");
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		// Needed only after a dismiss, since the constructor already showed the dialog; the same
		// views are reused, so the last message and typed password remain unless reset.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	public final void dismiss() {
		// show and dismiss both check isShowing, so a repeated call does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取当前对话框中的上下文环境
	 * @return 上下文对象
	 */
	public final Context getContext() {
		// Returns the context given to the constructor, not the dialog's own.
		return context;
	}
}
