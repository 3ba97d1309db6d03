/*
 * Builds a loading dialog in code: a spinner with a message line above a confirm button row that
 * starts hidden. The dialog opens as soon as it is constructed and cannot be cancelled by the
 * user, so callers close it with dismiss. show and dismiss check isShowing first, so repeated
 * calls are harmless.
 */
package com.privilin.payPlugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.resources.ResourceLoader;

public final class LoadingDialog {
	private TextView messageText; // 消息显示组件
	private LinearLayout buttonContainer; // 布局中用于容纳按钮的容器组件
	private Button confirmButton; // 确认按钮
	private AlertDialog dialog;
	private Context context;

	/**
	 * Must be called on a thread that can show UI, since the dialog is shown here.
	 */
	public LoadingDialog(Context context) {
		this.context = context;
		ResourceLoader.getInstance(context);
		dialog = new AlertDialog.Builder(context).create();
		// Neither back nor an outside tap closes it; the owner must call dismiss, for example from
		// the confirm listener.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// show runs before getWindow().setContentView so that the custom layout replaces the one
		// AlertDialog installs when it is first shown.
		dialog.show();
		LinearLayout content = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins and paddings go through dip2px so they keep the same physical size across screen
		// densities.
		lp.leftMargin = TaskResult.dip2px(10, context);
		lp.rightMargin = TaskResult.dip2px(10, context);
		content.setBackgroundDrawable(TaskResult.createDialogBackground()); // 设置背景
		content.setGravity(Gravity.CENTER);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(0, TaskResult.dip2px(10, context), 0, TaskResult.dip2px(10, context));
		content.setLayoutParams(lp);
		LinearLayout messageRow = new LinearLayout(context);
		LinearLayout.LayoutParams messageRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageRow.setGravity(Gravity.CENTER);
		messageRow.setPadding(TaskResult.dip2px(10, context), 0, TaskResult.dip2px(10, context), 0);
		messageRow.setLayoutParams(messageRowParams);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(TaskResult.dip2px(30, context), TaskResult.dip2px(30, context)));
		messageText = new TextView(context);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageText.setTextColor(0xFF333333);
		messageText.setTextSize(TaskResult.scaleTextSize(8, context));
		messageText.setPadding(TaskResult.dip2px(10, context), 0, 0, 0);
		messageText.setLayoutParams(messageParams);
		messageRow.addView(progressBar);
		messageRow.addView(messageText);
		buttonContainer = new LinearLayout(context);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRowParams.topMargin = TaskResult.dip2px(10, context);
		buttonContainer.setGravity(Gravity.CENTER);
		// Starts GONE, so only the spinner and message show until showButton is called.
		buttonContainer.setVisibility(View.GONE);
		buttonContainer.setLayoutParams(buttonRowParams);
		confirmButton = new Button(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(TaskResult.dip2px(84, context), TaskResult.dip2px(42, context));
		confirmButton.setBackgroundDrawable(TaskResult.createButtonBackground(0xFF4699E6, 0xFF4EA5F6));
		confirmButton.setText("确定");
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setTextSize(TaskResult.scaleTextSize(8, context));
		// Fake bold makes the Paint draw the label heavier without needing a bold typeface.
		confirmButton.getPaint().setFakeBoldText(true);
		confirmButton.setLayoutParams(buttonParams);
		buttonContainer.addView(confirmButton);
		content.addView(messageRow);
		content.addView(buttonContainer);
		dialog.getWindow().setContentView(content);
	}

	/**
	 * 使button容器可见
	 */
	public final void showButton() {
		buttonContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏button容器
	 */
	public final void hideButton() {
		buttonContainer.setVisibility(View.GONE);
	}

	/**
	 * 隐藏消息显示组件
	 */
	public final void hideMessage() {
		messageText.setVisibility(View.GONE);
	}

	/**
	 * 设置确认按钮的点击监听器
	 * @param l 点击事件监听器
	 */
	public final void setConfirmListener(View.OnClickListener l) {
		// The listener is not wrapped, so clicking does not close the dialog unless the listener
		// calls dismiss.
		confirmButton.setOnClickListener(l);
	}

	/**
	 * 关闭对话框
	 */
	public final void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取当前对话框中的上下文环境
	 * @return 上下文对象
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * 设置提示消息
	 * @param msg 提示消息内容
	 */
	public final void setMessage(String msg) {
		messageText.setText(msg);
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
