/*
 * Every transition ignores its view argument and reads the navigator's viewStack instead,
 * attaching its last element; the pop and resume cases also decide when the navigator is cleared.
 */
package com.privilin.loginplugin.animation;

import android.view.View;

import com.privilin.loginplugin.views.base.ViewNavigator;

/**
 * Shows the navigator's stack top after each stack change. There is no animation: the new top is
 * attached at once. The given view is the content that was on top when the change was asked for.
 * Built in a ViewNavigator field initializer, so the constructor only keeps the navigator.
 */
public final class ViewTransitioner {
	private ViewNavigator navigator;

	public ViewTransitioner(ViewNavigator navigator) {
		this.navigator = navigator;
	}

	public final void transitionPush(View view) {
		attachTop();
	}

	public final void transitionPushInstant(View view) {
		attachTop();
	}

	/**
	 * A pop that leaves the stack empty clears the navigator, which closes its screen.
	 */
	public final void transitionPop(View view) {
		// Checked first because attachTop reads lastElement, and an empty stack has no element to
		// give.
		if (this.navigator.viewStack.isEmpty()) {
			this.navigator.clearView();
		} else {
			attachTop();
		}
	}

	public final void transitionReplace(View view) {
		attachTop();
	}

	/**
	 * Ends with clearView, which closes the screen.
	 */
	public final void transitionResumeTop(View view) {
		attachTop();
		// clearView runs after the attach, so the top is attached just before the navigator is
		// cleared; when the navigator is a LoginViewNavigator, that also finishes its activity.
		this.navigator.clearView();
	}

	private void attachTop() {
		this.navigator.attachView(this.navigator.viewStack.lastElement());
	}
}
