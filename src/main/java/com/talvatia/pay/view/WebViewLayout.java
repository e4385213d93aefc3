/*
 * FrameLayout holding one FyWebView that fills it; tests reach the WebView as the content view's
 * first child through getWebView.
 */
package com.talvatia.pay.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * @Description:动态布局，一个铺满的FyWebView
 */
public class WebViewLayout extends FrameLayout {

	private final FyWebView mWebView;

	public WebViewLayout(Context context) {
		super(context);
		mWebView = new FyWebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public FyWebView getWebView() {
		return mWebView;
	}
}
