/*
 * ViewPager whose swiping is off until setScrollable(true); while off, both touch handlers return
 * false, so pages change only from code and touches go to the child views.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZHViewPagerExt extends ViewPager {

	private boolean scrollable = false;

	public ZHViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZHViewPagerExt(Context context) {
		super(context);
	}

	public boolean isScrollable() {
		return scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the event with the children, so their clicks still work.
		if (scrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
