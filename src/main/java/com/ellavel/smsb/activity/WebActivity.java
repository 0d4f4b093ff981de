/*
 * Shows one web page in a WebView, choosing the address from the "tag" intent extra. The tags
 * "web" and "www" load fixed pages, and "gg" loads the "url" extra only when it is an http or
 * https address. A loading panel stays up until a page finishes loading. Link clicks stay inside
 * the view under the same scheme check. The back key walks the page history before it reaches the
 * activity.
 */
package com.ellavel.smsb.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;

public class WebActivity extends Activity {

	private WebView webView;
	private LinearLayout loading;
	private String tag;
	private TextView webBack;
	private String wbStr = "http://weibo.com/example_account";
	private String wwwStr = "http://www.news-site.example";
	private String ggUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_layout);
		tag = getIntent().getStringExtra("tag");
		System.out.println("tag---------------:" + tag);
		ggUrl = getIntent().getStringExtra("url");
		loading = (LinearLayout) findViewById(R.id.loading);
		webBack = (TextView) findViewById(R.id.web_back);
		webView = (WebView) findViewById(R.id.web_webview);
		loading.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings(); // 获得浏览器设置
		webSettings.setJavaScriptEnabled(true); // 支持 JavaScript;
		webSettings.setAllowFileAccess(true); // 允许访问文件；
		webSettings.setBuiltInZoomControls(true); // 启用内置缩放;
		webSettings.setDomStorageEnabled(true);// 启用 DOM 存储
		webView.setWebViewClient(new webViewClient());
		// Any other tag, or a "gg" url that fails the check, loads nothing, so onPageFinished
		// never runs and the loading panel stays visible.
		if ("web".equals(tag)) {
			webView.loadUrl(wbStr);
		} else if ("www".equals(tag)) {
			webView.loadUrl(wwwStr);
		} else if ("gg".equals(tag)) {
			if (isWebUrl(ggUrl)) {
				webView.loadUrl(ggUrl);
			}
		}
		webBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Util.activity_Out(WebActivity.this);
			}
		});
	}

	private class webViewClient extends WebViewClient {
		/**
		 * This always returns true, so the system never hands a link to another app. Only http and
		 * https links are then loaded here, and other schemes such as tel: or file: are dropped.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			loading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	};

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; on the first page the key reaches
		// the activity and closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
