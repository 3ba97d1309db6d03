/*
 * Shows a web page inside a layout built in code: a title bar holding a centred title and a close
 * button sits above a WebView that fills the rest of the screen. The URL and fallback title come
 * from the intent extras url and default_title. WebControlViewClient uses extractTitle to update
 * titleView as links are followed. The close button finishes the activity through onClick, and
 * onDestroy broadcasts ZH_WEB_CLOSED when the URL given at start matches either the wap_pay or
 * wap_dpay address.
 */
package com.privilin.loginplugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.LoginManager;
import com.privilin.loginplugin.resources.ResourceLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ZHWebControlActivity extends Activity implements
		View.OnClickListener {
	private WebView webView;
	private ResourceLoader resourceManager;
	/**
	 * Package-private so WebControlViewClient can read it as the fallback when a URL carries no
	 * title.
	 */
	String defaultTitle;
	/**
	 * Package-private so WebControlViewClient can change its text after each navigation.
	 */
	TextView titleView;
	private String url;
	private ImageButton closeButton;

	/**
	 * Returns the URL-decoded value of the zhtitle query parameter, or an empty string if none is
	 * found. For example, "page?a=1&zhtitle=Help%20Me" splits into "a=1" and "zhtitle=Help%20Me",
	 * giving "Help Me". Matching uses contains, so a pair such as "xzhtitle=" also matches, and
	 * when several pairs match, the last one wins. If decoding throws, the raw undecoded text is
	 * kept, because it was assigned first.
	 */
	static String extractTitle(String urlStr) {
		String title = "";
		if (urlStr.contains("?")) {
			int i = urlStr.indexOf("?");
			String p = urlStr.substring(i + 1);
			String[] kv = p.split("&");
			for (int idx = 0; idx < kv.length; ++idx) {
				if (kv[idx].contains("zhtitle=")) {
					try {
						title = kv[idx].substring(kv[idx].indexOf("=") + 1);
						title = URLDecoder.decode(title, "utf-8");
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the close button's id is handled; clicks on anything else are ignored.
		case 0x100002:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.defaultTitle = this.getIntent().getStringExtra("default_title");
		setRequestedOrientation(LoginManager.ScreenOrientation);
		resourceManager = ResourceLoader.getInstance(this);
		RelativeLayout webcontent = new RelativeLayout(this);
		webcontent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout titleBar = new RelativeLayout(this);
		// The id lets the WebView's layout rule place it directly below this bar.
		titleBar.setId(0x100001);
		RelativeLayout.LayoutParams titleBarLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, TaskResult.dip2px(50, this));
		titleBar.setBackgroundColor(0xff4080b6);
		titleBar.setLayoutParams(titleBarLP);
		titleView = new TextView(this);
		RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setTextColor(0xffffffff);
		titleView.setText(defaultTitle);
		titleView.setTextSize(TaskResult.scaleTextSize(10, this));
		titleView.setLayoutParams(titleTvLp);
		closeButton = new ImageButton(this);
		closeButton.setId(0x100002);
		RelativeLayout.LayoutParams closeButtonLP = new RelativeLayout.LayoutParams(TaskResult.dip2px(15, this), TaskResult.dip2px(15, this));
		closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLP.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonLP.rightMargin = TaskResult.dip2px(30, this);
		closeButton.setBackgroundDrawable(TaskResult.createPressedSelector(
				resourceManager
						.getDrawable("zh_close_blue_normal.png"),
				resourceManager
						.getDrawable("zh_close_blue_press.png")));
		closeButton.setLayoutParams(closeButtonLP);
		titleBar.addView(titleView);
		titleBar.addView(closeButton);
		webView = new WebView(this);
		RelativeLayout.LayoutParams webViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Without this rule, the WebView would fill the parent from the top and cover the title
		// bar.
		webViewLP.addRule(RelativeLayout.BELOW, 0x100001);
		webView.setLayoutParams(webViewLP);
		webcontent.addView(titleBar);
		webcontent.addView(webView);
		setContentView(webcontent);
		closeButton.setOnClickListener(this);
		// Set before the first load, so link clicks on the initial page go through
		// WebControlViewClient.
		webView.setWebViewClient(new WebControlViewClient(this));
		url = this.getIntent().getStringExtra("url");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(this.url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares the URL given in the intent, not the page showing when the activity closes.
		if (this.url
				.contains("https://api.gamepay.example/wap_pay.php?order_id=")
				|| this.url
						.contains("https://api.gamepay.example/wap_dpay.php?order_id=")) {
			Intent intent = new Intent();
			intent.setAction("ZH_WEB_CLOSED");
			sendBroadcast(intent);
		}
	}
}
