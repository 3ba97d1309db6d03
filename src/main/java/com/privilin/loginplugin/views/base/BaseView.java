/*
 * Base for the screens kept on a ViewNavigator's stack: each builds its widget tree once in
 * createView, called from the constructor, and keeps the navigator and context for its handlers.
 */
package com.privilin.loginplugin.views.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseView {
	public ViewNavigator navigator;
	public Context context;
	public View contentView;

	public BaseView(ViewNavigator navigator, Activity context) {
		this.navigator = navigator;
		this.context = context;
		// createView runs before any subclass constructor body or field initializer, so it must
		// not rely on subclass fields set there.
		this.contentView = createView(navigator, context);
	}

	public BaseView(ViewNavigator navigator, Context context) {
		this.navigator = navigator;
		this.context = context;
		this.contentView = createView(navigator, context);
	}

	protected abstract View createView(ViewNavigator navigator,
			Context context);

	protected abstract void onDestroy();

	public void onResume() {
	}

	public boolean onBackPressed() {
		close();
		return false;
	}

	public final void close() {
		if (this.navigator != null)
			this.navigator.popView(this);
		onDestroy();
	}

	public final View getContentView() {
		return this.contentView;
	}
}
