/*
 * Keeps a stack of BaseView screens and a FrameLayout container showing one of them, and hands the
 * animation of each push, pop, replace or resume to a ViewTransitioner built with this navigator.
 * The stack-changing methods are synchronized on the navigator. destroy empties the container and
 * calls onDestroy on each stacked view, and clearView then runs the onCleared hook.
 */
package com.privilin.loginplugin.views.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.animation.ViewTransitioner;

import java.util.Iterator;
import java.util.Stack;

public abstract class ViewNavigator {
	public Stack<BaseView> viewStack = new Stack<BaseView>();

	public boolean transitionEnabled = true;

	public ViewGroup container = null;

	private ViewTransitioner transitioner = new ViewTransitioner(this);

	public ViewNavigator(Context context) {
		if (this.container == null)
			this.container = new FrameLayout(context);
	}

	public final synchronized void popView(BaseView view) {
		if (!(this.viewStack.isEmpty())) {
			// Read before the removal, so the transition gets the content of the view that was on
			// top when the call began.
			BaseView prevView = this.viewStack.lastElement();
			this.viewStack.remove(view);
			view.onDestroy();
			this.transitioner.transitionPop(prevView.getContentView());
		}
	}

	public final synchronized void replaceView(BaseView oldView, BaseView newView) {
		if (!(this.viewStack.isEmpty())) {
			BaseView prevView = this.viewStack.lastElement();
			this.viewStack.remove(oldView);
			oldView.onDestroy();
			// add appends at the end, so newView becomes the top of the stack.
			this.viewStack.add(newView);
			this.transitioner.transitionReplace(prevView.getContentView());
		}
	}

	public final synchronized void pushView(BaseView nextView, boolean animated) {
		BaseView previousView;
		this.viewStack.push(nextView);
		if (animated) {
			this.transitioner.transitionPush(nextView.getContentView());
			attachView(nextView);
		} else {
			// The instant path needs at least one view below nextView; with only nextView on the
			// stack, elementAt(-1) throws ArrayIndexOutOfBoundsException.
			previousView = this.viewStack
					.elementAt(this.viewStack.size() - 2);
			this.transitioner.transitionPushInstant(previousView.getContentView());
		}
	}

	protected void onCleared() {
	}

	public final synchronized void resumeTop() {
		if (!(this.viewStack.isEmpty())) {
			BaseView curView = this.viewStack.lastElement();
			this.transitioner.transitionResumeTop(curView.getContentView());
		}
	}

	/**
	 * The container holds a single child at index 0. The old child is released, set GONE and
	 * removed before the new one is added. Attaching the same view again does nothing.
	 */
	public final void attachView(BaseView view) {
		View contentView = view.getContentView();
		View rootView = this.container.getChildAt(0);
		if (rootView != contentView) {
			if (rootView != null) {
				TaskResult.releaseView(rootView);
				rootView.setVisibility(View.GONE);
				this.container.removeView(rootView);
			}
			this.container.addView(contentView);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	public final void clearView() {
		destroy();
		onCleared();
	}

	public final synchronized void destroy() {
		this.container.removeAllViews();
		// The Stack iterates from bottom to top, so the oldest view is destroyed first.
		Iterator<BaseView> iterator = this.viewStack.iterator();
		while (iterator.hasNext()) {
			BaseView view = iterator.next();
			view.onDestroy();
		}
	}
}
