package com.privilin.loginplugin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.ZHUserRecord;
import com.privilin.loginplugin.activities.ZHWebControlActivity;
import com.privilin.loginplugin.resources.ResourceLoader;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewNavigator;

/**
 * Dialog with a bind button, a later button and a close button; each tap is routed through onClick
 * by view id.
 */
public final class SafetyView extends BaseView implements View.OnClickListener {
	private RelativeLayout layout;
	/**
	 * These ids are matched in onClick, so the three values must stay distinct.
	 */
	private static final int ID_BIND_BUTTON = 1048577;
	private static final int ID_CLOSE_BUTTON = 1048578;
	private static final int ID_LATER_BUTTON = 1048579;
	private ImageView closeButton;
	private Button bindButton;
	private Button laterButton;
	private ResourceLoader resources;
	/**
	 * Time of the last accepted bind tap. It starts at 0, so the first tap always passes the
	 * one-second check.
	 */
	private long time;

	public SafetyView(ViewNavigator navigator, Context context) {
		super(navigator, context);
	}

	@Override
	protected final View createView(ViewNavigator navigator, Context context) {
		// This runs from the BaseView constructor, before any SafetyView field initializers. A
		// field initializer added here would overwrite these assignments.
		resources = ResourceLoader.getInstance(context);
		int padding = TaskResult.dip2px(10, context);
		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams itemParams;

		this.layout = new RelativeLayout(context);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Gravity 17 is CENTER.
		params = new RelativeLayout.LayoutParams(-1, -1);
		this.layout.setPadding(padding, padding, padding, padding);
		this.layout.setGravity(17);
		this.layout.setLayoutParams(params);

		RelativeLayout linearLayouts = new RelativeLayout(context);
		// When ScreenOrientation is 1 the card fills the width and wraps its height. Otherwise it
		// is 390dp wide and fills the height.
		if (LoginManager.ScreenOrientation == 1) {
			params = new RelativeLayout.LayoutParams(-1, -2);
		} else {
			params = new RelativeLayout.LayoutParams(TaskResult.dip2px(390, context), -1);
		}
		linearLayouts.setBackgroundDrawable(TaskResult.createDialogBackground());
		linearLayouts.setLayoutParams(params);
		this.layout.addView(linearLayouts);

		LinearLayout layoutLeft = new LinearLayout(context);
		params = new RelativeLayout.LayoutParams(-1, -2);
		// Rule 13 is CENTER_IN_PARENT, which centres the content column inside the card.
		params.addRule(13);
		layoutLeft.setPadding(TaskResult.dip2px(40, context), 0, TaskResult.dip2px(40, context), TaskResult.dip2px(20, context));
		layoutLeft.setOrientation(LinearLayout.VERTICAL);
		layoutLeft.setLayoutParams(params);

		LinearLayout layoutTop = new LinearLayout(context);
		LinearLayout.LayoutParams paramsr = new LinearLayout.LayoutParams(
				-1,
				-2);
		paramsr.topMargin = TaskResult.dip2px(10, context);
		paramsr.bottomMargin = TaskResult.dip2px(10, context);
		layoutTop.setGravity(17);
		layoutTop.setOrientation(LinearLayout.HORIZONTAL);
		layoutTop.setLayoutParams(paramsr);


		ImageView imageView1 = new ImageView(context);
		LinearLayout.LayoutParams paramsliogo = new LinearLayout.LayoutParams(-2, -2);
		paramsliogo.topMargin = TaskResult.dip2px(25, context);
		paramsliogo.bottomMargin = TaskResult.dip2px(10, context);
		imageView1.setImageDrawable(this.resources.getDrawable("zh_safety_icon.png"));
		imageView1.setLayoutParams(paramsliogo);

		TextView view1 = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(-2, -2);
		itemParams.bottomMargin = TaskResult.dip2px(10, context);
		itemParams.topMargin = TaskResult.dip2px(25, context);
		itemParams.leftMargin = TaskResult.dip2px(10, context);
		view1.setTextColor(Color.parseColor("#333333"));
		view1.setTextSize(TaskResult.scaleTextSize(9, context));
		view1.getPaint().setFakeBoldText(true);
		view1.setText(TaskResult.getString(context, "zh_safety_notice"));
		view1.setLayoutParams(itemParams);

		TextView textView1 = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(-2, -2);
		textView1.setTextColor(Color.parseColor("#E90101"));
		textView1.setTextSize(TaskResult.scaleTextSize(9, context));
		textView1.getPaint().setFakeBoldText(true);
		textView1.setText(TaskResult.getString(context, "zh_safety_low"));
		textView1.setLayoutParams(itemParams);


		layoutTop.addView(imageView1);
		layoutTop.addView(view1);
		layoutTop.addView(textView1);


		ImageView imageLine = new ImageView(context);
		itemParams = new LinearLayout.LayoutParams(-1,  -2);
		itemParams.topMargin = TaskResult.dip2px(10, context);
		imageLine.setImageDrawable(this.resources.getDrawable("zh_hm_line.png"));
		imageLine.setLayoutParams(itemParams);


		TextView view3 = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(-2, -2);
		itemParams.topMargin = TaskResult.dip2px(20, context);
		itemParams.leftMargin = TaskResult.dip2px(10, context);
		itemParams.rightMargin = TaskResult.dip2px(10, context);
		view3.setTextColor(Color.parseColor("#999999"));
		view3.setTextSize(TaskResult.scaleTextSize(6, context));
		view3.getPaint().setFakeBoldText(true);
		view3.setText(TaskResult.getString(context, "zh_safety_unsafe"));
		view3.setLayoutParams(itemParams);


		this.bindButton = new Button(context);
		this.bindButton.setId(ID_BIND_BUTTON);
		LinearLayout.LayoutParams paramsLogin = new LinearLayout.LayoutParams(-1, TaskResult.dip2px(42, context));
		paramsLogin.topMargin = TaskResult.dip2px(20, context);
		this.bindButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.bindButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		// -1 as a colour int is opaque white.
		this.bindButton.setTextColor(-1);
		this.bindButton.getPaint().setFakeBoldText(true);
		this.bindButton.setGravity(17);
		this.bindButton.setText(TaskResult.getString(context, "zh_safety_bindNow"));
		this.bindButton.setLayoutParams(paramsLogin);

		this.laterButton = new Button(context);
		this.laterButton.setId(ID_LATER_BUTTON);
		LinearLayout.LayoutParams paramsReg = new LinearLayout.LayoutParams(-1, TaskResult.dip2px(42, context));
		paramsReg.topMargin = TaskResult.dip2px(10, context);
		this.laterButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.laterButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.laterButton.setTextColor(-1);
		this.laterButton.getPaint().setFakeBoldText(true);
		this.laterButton.setGravity(17);
		this.laterButton.setText(TaskResult.getString(context, "zh_safety_later"));
		this.laterButton.setLayoutParams(paramsReg);


		layoutLeft.addView(layoutTop);
		layoutLeft.addView(imageLine);
		layoutLeft.addView(view3);
		layoutLeft.addView(this.bindButton);
		layoutLeft.addView(this.laterButton);


		this.closeButton = new ImageButton(context);
		this.closeButton.setId(ID_CLOSE_BUTTON);
		params = new RelativeLayout.LayoutParams(TaskResult.dip2px(30, context), TaskResult.dip2px(30, context));
		params.topMargin = TaskResult.dip2px(15, context);
		params.rightMargin = TaskResult.dip2px(15, context);
		// Rules 11 and 10 pin the close button to the card's top-right corner.
		params.addRule(11);
		params.addRule(10);
		// Colour 0 is fully transparent, so only the selector image shows.
		this.closeButton.setBackgroundColor(0);
		this.closeButton.setPadding(TaskResult.dip2px(2, context), TaskResult.dip2px(2, context),
				TaskResult.dip2px(2, context), TaskResult.dip2px(2, context));
		this.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.closeButton.setImageDrawable(TaskResult.createPressedSelector(this.resources.getDrawable("zh_close_normal.png"),
				this.resources.getDrawable("zh_close_press.png")));
		this.closeButton.setLayoutParams(params);

		linearLayouts.addView(layoutLeft);

		// The close button is added after the content so RelativeLayout draws it on top of the
		// column.
		linearLayouts.addView(this.closeButton);

		this.bindButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.laterButton.setOnClickListener(this);
		return this.layout;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == ID_BIND_BUTTON) {
			// ignore repeated taps within one second
			if (System.currentTimeMillis() - this.time < 1000L) {
				// A rejected tap also resets the timestamp. Taps kept under a second apart are
				// therefore all ignored until a one-second pause.
				this.time = System.currentTimeMillis();

				return;
			}
			this.time = System.currentTimeMillis();

			Intent intent = new Intent(this.context, ZHWebControlActivity.class);
			// Required because this.context may not be an Activity, and startActivity from such a
			// context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", "https://api.loginservice.example/index.php?m=web_view&a=login");
			intent.putExtra("default_title", TaskResult.getString(this.context, "zh_safety_secureManage"));
			this.context.startActivity(intent);
		} else {
			if (v.getId() == ID_CLOSE_BUTTON) {
				// Disabled so a second tap cannot call resumeTop again.
				this.closeButton.setEnabled(false);
				this.navigator.resumeTop();
			} else {
				if (v.getId() == ID_LATER_BUTTON) {
					ZHUserInfo info = LoginManager.getCurrentUser();
					ZHUserRecord record = LoginManager.getUserRecord();
					// Only a user with a uid is recorded as asked. The view closes either way.
					if ((info != null) && (info.uid != null)) {
						record.addUserToAskedNames(info.uid);
						// Writing to disk runs on its own thread. The uid is added on this thread
						// first.
						new RecordSaveThread(record).start();
					}
					// Stops a repeat tap from queuing a second resumeTop.
					this.laterButton.setClickable(false);
					this.navigator.resumeTop();
				}
			}
		}
	}

	/**
	 * There are no resources to release. Note that close() can call this twice.
	 */
	@Override
	protected final void onDestroy() {
	}
}
