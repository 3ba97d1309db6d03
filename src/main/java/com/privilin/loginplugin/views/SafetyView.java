/*
 * Builds a dialog card with a safety icon, notice texts, a bind button, a later button and a close
 * icon, and handles all their taps in one listener. BaseView's constructor calls createView, which
 * creates the widgets and keeps the three buttons in fields that onClick uses. The bind button
 * opens ZHWebControlActivity on a fixed page and ignores taps that come less than a second after
 * the previous one. The close and later buttons stop taking taps and ask the navigator to resume
 * its top view. Before that, later passes the current user's uid to the user record and saves it
 * on a RecordSaveThread.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public final class SafetyView extends BaseView implements View.OnClickListener {
	private RelativeLayout layout;
	/**
	 * View ids that onClick compares against; the single listener tells the three buttons apart
	 * only by these.
	 */
	private static final int ID_BIND_BUTTON = 1048577;
	private static final int ID_CLOSE_BUTTON = 1048578;
	private static final int ID_LATER_BUTTON = 1048579;
	private ImageView closeButton;
	private Button bindButton;
	private Button laterButton;
	private ResourceLoader resources;
	/**
	 * Time in ms of the last bind tap, whether it was ignored or not; it starts at 0, so the first
	 * tap always passes the one-second check.
	 */
	private long time;

	public SafetyView(ViewNavigator navigator, Context context) {
		super(navigator, context);
	}

	@Override
	protected final View createView(ViewNavigator navigator, Context context) {
		// Loaded first, because the icon, divider and close images below are all fetched from it
		// by file name.
		resources = ResourceLoader.getInstance(context);
		// 10dp of padding on every side of the full-screen root, converted to pixels for this
		// display.
		int padding = TaskResult.dip2px(10, context);
		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams itemParams;

		this.layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.layout.setPadding(padding, padding, padding, padding);
		// Centers the card inside the root when the card is narrower or shorter than the screen.
		this.layout.setGravity(Gravity.CENTER);
		this.layout.setLayoutParams(params);

		RelativeLayout card = new RelativeLayout(context);
		// In portrait the card fills the width and wraps its height. Otherwise it is 390dp wide and
		// fills the height.
		if (LoginManager.ScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			params = new RelativeLayout.LayoutParams(TaskResult.dip2px(390, context), LayoutParams.MATCH_PARENT);
		}
		card.setBackgroundDrawable(TaskResult.createDialogBackground());
		card.setLayoutParams(params);
		this.layout.addView(card);

		// Vertical column for the content, centered in the card, with 40dp side padding and 20dp
		// below the last button.
		LinearLayout column = new LinearLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		column.setPadding(TaskResult.dip2px(40, context), 0, TaskResult.dip2px(40, context), TaskResult.dip2px(20, context));
		column.setOrientation(LinearLayout.VERTICAL);
		column.setLayoutParams(params);

		// Horizontal row that holds the icon, notice text and level text, centered as a group.
		LinearLayout noticeRow = new LinearLayout(context);
		LinearLayout.LayoutParams noticeRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		noticeRowParams.topMargin = TaskResult.dip2px(10, context);
		noticeRowParams.bottomMargin = TaskResult.dip2px(10, context);
		noticeRow.setGravity(Gravity.CENTER);
		noticeRow.setOrientation(LinearLayout.HORIZONTAL);
		noticeRow.setLayoutParams(noticeRowParams);


		ImageView safetyIcon = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.topMargin = TaskResult.dip2px(25, context);
		iconParams.bottomMargin = TaskResult.dip2px(10, context);
		safetyIcon.setImageDrawable(this.resources.getDrawable("zh_safety_icon.png"));
		safetyIcon.setLayoutParams(iconParams);

		TextView noticeText = new TextView(context);
		// Each view gets its own params object, because setLayoutParams keeps the reference and a
		// shared object would let later margin edits move earlier views.
		itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams.bottomMargin = TaskResult.dip2px(10, context);
		itemParams.topMargin = TaskResult.dip2px(25, context);
		itemParams.leftMargin = TaskResult.dip2px(10, context);
		noticeText.setTextColor(Color.parseColor("#333333"));
		noticeText.setTextSize(TaskResult.scaleTextSize(9, context));
		noticeText.getPaint().setFakeBoldText(true);
		noticeText.setText(TaskResult.getString(context, "zh_safety_notice"));
		noticeText.setLayoutParams(itemParams);

		TextView levelText = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A different color from the notice text, and no margins, so it follows that text
		// directly.
		levelText.setTextColor(Color.parseColor("#E90101"));
		levelText.setTextSize(TaskResult.scaleTextSize(9, context));
		levelText.getPaint().setFakeBoldText(true);
		levelText.setText(TaskResult.getString(context, "zh_safety_low"));
		levelText.setLayoutParams(itemParams);


		noticeRow.addView(safetyIcon);
		noticeRow.addView(noticeText);
		noticeRow.addView(levelText);


		// Full-width divider image under the notice row.
		ImageView imageLine = new ImageView(context);
		itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		itemParams.topMargin = TaskResult.dip2px(10, context);
		imageLine.setImageDrawable(this.resources.getDrawable("zh_hm_line.png"));
		imageLine.setLayoutParams(itemParams);


		TextView unsafeText = new TextView(context);
		itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams.topMargin = TaskResult.dip2px(20, context);
		itemParams.leftMargin = TaskResult.dip2px(10, context);
		itemParams.rightMargin = TaskResult.dip2px(10, context);
		unsafeText.setTextColor(Color.parseColor("#999999"));
		// Smaller text (6 before scaling) than the 9 used for the other texts and the buttons.
		unsafeText.setTextSize(TaskResult.scaleTextSize(6, context));
		unsafeText.getPaint().setFakeBoldText(true);
		unsafeText.setText(TaskResult.getString(context, "zh_safety_unsafe"));
		unsafeText.setLayoutParams(itemParams);


		this.bindButton = new Button(context);
		// onClick matches on this id; without it a tap would fall through every branch.
		this.bindButton.setId(ID_BIND_BUTTON);
		LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TaskResult.dip2px(42, context));
		bindParams.topMargin = TaskResult.dip2px(20, context);
		this.bindButton.setTextSize(TaskResult.scaleTextSize(9, context));
		// Same background colors and 42dp height as the later button; bind has 20dp above it,
		// later only 10dp.
		this.bindButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.bindButton.setTextColor(Color.WHITE);
		this.bindButton.getPaint().setFakeBoldText(true);
		this.bindButton.setGravity(Gravity.CENTER);
		this.bindButton.setText(TaskResult.getString(context, "zh_safety_bindNow"));
		this.bindButton.setLayoutParams(bindParams);

		this.laterButton = new Button(context);
		this.laterButton.setId(ID_LATER_BUTTON);
		LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, TaskResult.dip2px(42, context));
		laterParams.topMargin = TaskResult.dip2px(10, context);
		this.laterButton.setTextSize(TaskResult.scaleTextSize(9, context));
		this.laterButton.setBackgroundDrawable(TaskResult.createButtonBackground(-12150298, -11622922));
		this.laterButton.setTextColor(Color.WHITE);
		this.laterButton.getPaint().setFakeBoldText(true);
		this.laterButton.setGravity(Gravity.CENTER);
		this.laterButton.setText(TaskResult.getString(context, "zh_safety_later"));
		this.laterButton.setLayoutParams(laterParams);


		// The order of addView calls sets the top-to-bottom order in the column.
		column.addView(noticeRow);
		column.addView(imageLine);
		column.addView(unsafeText);
		column.addView(this.bindButton);
		column.addView(this.laterButton);


		// The field is typed ImageView but holds an ImageButton, a 30dp square pinned to the
		// card's top-right corner with 15dp margins.
		this.closeButton = new ImageButton(context);
		this.closeButton.setId(ID_CLOSE_BUTTON);
		params = new RelativeLayout.LayoutParams(TaskResult.dip2px(30, context), TaskResult.dip2px(30, context));
		params.topMargin = TaskResult.dip2px(15, context);
		params.rightMargin = TaskResult.dip2px(15, context);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Transparent, so only the selector image shows.
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);
		this.closeButton.setPadding(TaskResult.dip2px(2, context), TaskResult.dip2px(2, context),
				TaskResult.dip2px(2, context), TaskResult.dip2px(2, context));
		this.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The selector shows the press image while the button is pressed and the normal image
		// otherwise.
		this.closeButton.setImageDrawable(TaskResult.createPressedSelector(this.resources.getDrawable("zh_close_normal.png"),
				this.resources.getDrawable("zh_close_press.png")));
		this.closeButton.setLayoutParams(params);

		// The column is added before the close button, so RelativeLayout draws the button above
		// the content wherever they overlap.
		card.addView(column);

		card.addView(this.closeButton);

		// One listener for all three buttons; onClick branches on the view id.
		this.bindButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.laterButton.setOnClickListener(this);
		// The root, not the card, becomes BaseView's contentView.
		return this.layout;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == ID_BIND_BUTTON) {
			// ignore repeated taps within one second
			if (System.currentTimeMillis() - this.time < 1000L) {
				// The timestamp is reset even on ignored taps, so steady tapping stays ignored:
				// with taps at 1000, 1600 and 2300 ms, the first passes, the second resets the
				// time to 1600, and the third, only 700 ms later, is ignored too.
				this.time = System.currentTimeMillis();

				return;
			}
			this.time = System.currentTimeMillis();

			Intent intent = new Intent(this.context, ZHWebControlActivity.class);
			// Android rejects starting an activity from a non-Activity Context unless this flag is
			// set, and the stored context is only typed as Context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The page address and a title string go to the activity as extras named url and
			// default_title.
			intent.putExtra("url", "https://api.loginservice.example/index.php?m=web_view&a=login");
			intent.putExtra("default_title", TaskResult.getString(this.context, "zh_safety_secureManage"));
			this.context.startActivity(intent);
		} else {
			if (v.getId() == ID_CLOSE_BUTTON) {
				// Disabled before resuming, so a second tap cannot call resumeTop again.
				this.closeButton.setEnabled(false);
				// resumeTop does not remove this view from the stack; it only runs the
				// transitioner on whichever view is on top.
				this.navigator.resumeTop();
			} else {
				if (v.getId() == ID_LATER_BUTTON) {
					ZHUserInfo info = LoginManager.getCurrentUser();
					ZHUserRecord record = LoginManager.getUserRecord();
					// The uid is recorded only when getCurrentUser returns a user with a non-null
					// uid; otherwise nothing is saved, but the top view is still resumed.
					if ((info != null) && (info.uid != null)) {
						record.addUserToAskedNames(info.uid);
						// Saving runs on its own thread so the tap handler returns at once.
						new RecordSaveThread(record).start();
					}
					// Unlike close, this uses setClickable(false) to stop further taps.
					this.laterButton.setClickable(false);
					this.navigator.resumeTop();
				}
			}
		}
	}

	/**
	 * Left empty; a save thread started by the later button is not held by this view and keeps
	 * running.
	 */
	@Override
	protected final void onDestroy() {
	}
}
