/*
 * Shows a page in a WebView, with the header text and the address taken from the title and url
 * intent extras.
 */
package com.mc.youyuanhui.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mc.youyuanhui.R;

/**
 * 网页：标题 title，地址 url
 */
public class WebViewActivity extends BaseActivity {

	TextView tvPageTitle;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
