/*
 * WebViewClient for ZHWebControlActivity that aborts any page load with a certificate error and
 * keeps each link navigation inside the same WebView. On each navigation it retitles the
 * activity's title bar from the new URL.
 */
package com.privilin.loginplugin.activities;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebControlViewClient extends WebViewClient {
	private ZHWebControlActivity activity;
	
	WebControlViewClient(ZHWebControlActivity webControlActivity) {
		this.activity = webControlActivity;
	}
	
	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
		view.loadUrl(urlStr);
		String title = ZHWebControlActivity.extractTitle(urlStr);
		// extractTitle returns an empty string when the URL has no zhtitle parameter, so the title
		// falls back to the one the activity was opened with.
		if (!title.equals("")) {
			this.activity.titleView.setText(title);
		} else {
			this.activity.titleView.setText(activity.defaultTitle);
		}
		
		return true;
	}
}
