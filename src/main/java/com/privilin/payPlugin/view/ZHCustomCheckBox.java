/*
 * Checkbox that replaces the platform's measuring and drawing: onMeasure sizes the view from the
 * icon, the text and the padding and stores the content width, and onDraw uses that width and the
 * gravity to place the icon with the text right after it. onDraw never calls the superclass, so
 * only the background, icon and text appear. setButtonDrawable keeps its own reference to the icon
 * for both passes.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ZHCustomCheckBox extends CheckBox {
	private Drawable buttonDrawable;
	/**
	 * Set in onMeasure to the icon width, plus, when there is text, the text width and left
	 * padding. onDraw uses it for horizontal centring and right alignment.
	 */
	private int drawableWidth = 0;

	public ZHCustomCheckBox(Context context) {
		super(context);
	}

	public ZHCustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZHCustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] drawableState = getDrawableState();
		Drawable background = getBackground();
		int width = getWidth();
		int height = getHeight();
		int drawWidth = drawableWidth;
		int x = 0;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int gravity = getGravity();
		// Horizontal and vertical gravity are split so the icon and text can be positioned on each
		// axis separately.
		int gravityH = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int gravityV = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		String text = getText().toString();
		TextPaint textPaint = getPaint();
		textPaint.setColor(getTextColors().getColorForState(drawableState, 0xFF000000));
		int textWidth = (text == null || text.length() == 0) ? 0 : (int) Layout.getDesiredWidth(text, textPaint);
		switch (gravityH) {
		case Gravity.CENTER_HORIZONTAL:
			// Example: width 200 and drawableWidth 80 give x = 60, centring icon and text as one
			// block.
			x = (width - drawWidth) >> 1;
			break;
		case Gravity.RIGHT:
			x = width - paddingRight - drawWidth;
			break;
		case Gravity.LEFT:
			x = 0;
			break;
		// Other horizontal values, such as START, leave x at 0.
		default:
			break;
		}
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		if (buttonDrawable != null) {
			buttonDrawable.setState(drawableState);
			int w = buttonDrawable.getIntrinsicWidth();
			int h = buttonDrawable.getIntrinsicHeight();
			switch (gravityV) {
			case Gravity.CENTER_VERTICAL:
				buttonDrawable.setBounds(x, (height - h) >> 1, x + w, ((height - h) >> 1) + h);
				break;
			case Gravity.TOP:
				buttonDrawable.setBounds(x, paddingTop, x + w, paddingTop + h);
				break;
			case Gravity.BOTTOM:
				buttonDrawable.setBounds(x, height - paddingBottom - h, x + w, height - paddingBottom);
				break;
			default:
				break;
			}
			buttonDrawable.draw(canvas);
			// Text starts after the icon plus paddingLeft, so the left padding works as the gap
			// between icon and text: x 60, icon 32, padding 8 puts the text at 100.
			x = x + w + paddingLeft;
		}
		if (textWidth > 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			float y = 0;
			switch (gravityV) {
			case Gravity.CENTER_VERTICAL:
				// Puts the baseline at the text box's bottom minus descent: height 60, textHeight
				// 20, descent 5 gives y = 20 + 20 - 5 = 35.
				y = textHeight + (height - textHeight) / 2 - fm.descent;
				break;
			case Gravity.TOP:
				y = paddingTop + textHeight - fm.descent;
				break;
			case Gravity.BOTTOM:
				y = height - paddingBottom - fm.descent;
				break;
			default:
				break;
			}
			canvas.drawText(text, x, y, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		int width = 0;
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		ViewGroup.LayoutParams lp = getLayoutParams();
		// -1 marks a width that still has to be computed from the content
		if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.width > 0) {
			width = getMeasuredWidth();
		} else if (lp instanceof LinearLayout.LayoutParams) {
			float weight = ((LinearLayout.LayoutParams) lp).weight;
			if (weight != 0)
				width = getMeasuredWidth();
			else
				width = -1;
		} else {
			width = -1;
		}
		int iconWidth = buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicWidth();
		String text = getText().toString();
		TextPaint textPaint = getPaint();
		textPaint.setTextSize(getTextSize());
		if (text != null && text.length() != 0) {
			textPaint.measureText(text);
		}
		int textWidth = (int) FloatMath.ceil(Layout.getDesiredWidth(text, textPaint));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Example: text 50, paddingLeft 8, icon 32 gives width 90; with no text only the icon
		// width is used.
		if (width == -1) {
			if (textWidth != 0) {
				width = textWidth + getPaddingLeft() + iconWidth;
			} else {
				width = iconWidth;
			}
		}
		// Recorded in every width mode, because onDraw centres and right-aligns by content width,
		// not view width.
		drawableWidth = iconWidth;
		if (textWidth > 0) {
			drawableWidth = textWidth + getPaddingLeft() + iconWidth;
		}
		int iconHeight = 0;
		if (buttonDrawable != null) {
			iconHeight = buttonDrawable.getIntrinsicHeight();
		}
		// Height is the taller of text and icon plus vertical padding: icon 32, text 20, padding 4
		// and 4 gives 40.
		if (textHeight < iconHeight) {
			height = iconHeight + paddingTop + paddingBottom;
		} else {
			height = textHeight + paddingTop + paddingBottom;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		// buttonDrawable has no initializer, so an icon set while the CheckBox constructor runs
		// stays in place; giving the field an initializer would clear it.
		this.buttonDrawable = d;
		super.setButtonDrawable(d);
	}
}
