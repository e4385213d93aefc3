/*
 * WebView for the payment pages that turns on JavaScript and DOM storage at construction, so every
 * instance has both.
 */
package com.talvatia.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * @Description:支付页面的WebView，打开JavaScript和DOM存储
 */
public class FyWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public FyWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
