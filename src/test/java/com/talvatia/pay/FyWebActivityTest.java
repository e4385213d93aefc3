/*
 * Robolectric tests of the page activity started by FyPay.pay. They check which URL it loads, the
 * JavaScript bridge it installs and its refusal of paths outside the page directory. They also
 * check how it reacts to Back and to losing the network.
 */
package com.talvatia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.plugin.JsPlugin;
import com.talvatia.pay.util.ZipUtil;
import com.talvatia.pay.view.WebViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FyWebActivityTest {

	private final Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();

	private ActivityController<FyWebActivity> controller;
	private WebView view;
	private ShadowWebView webView;

	@Before
	public void setUp() {
		FyPay.init(merchant);
	}

	/** 按FyPay.pay打开支付页面，url不为空时换成它 **/
	private FyWebActivity open(String url) {
		// The intent is taken from the pay call rather than built by hand, so it carries whatever
		// extras FyPay sets.
		FyPay.pay(merchant, new Bundle(), (code, desc, extra) -> { });
		Intent intent = shadowOf(merchant).getNextStartedActivity();
		if (url != null) {
			intent.putExtra(FyWebActivity.KEY_URL, url);
		}
		controller = Robolectric.buildActivity(FyWebActivity.class, intent).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The activity's content view holds a WebViewLayout as its only child.
		view = ((WebViewLayout) content.getChildAt(0)).getWebView();
		webView = shadowOf(view);
		return controller.get();
	}

	@Test
	public void loadsOnlyLocalPagesWithTheBridge() {
		FyWebActivity activity = open(null);
		assertEquals("file:///" + ZipUtil.getRootPath(activity) + "card_setup_debit.html",
				webView.getLastLoadedUrl());
		assertTrue(webView.getJavascriptInterface("fypay") instanceof JsPlugin);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// A file outside the page directory must make the activity finish, and so must one that
		// reaches the directory only through an encoded .. segment.
		assertTrue(open("file:///sdcard/card_setup_debit.html").isFinishing());
		assertTrue(open("file:///" + ZipUtil.getRootPath(activity) + "a/%2E%2E/card_setup_debit.html")
				.isFinishing());
	}

	@Test
	public void backKeyCallsThePageAndLostNetworkCloses() {
		FyWebActivity activity = open(null);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back is consumed by the activity and forwarded to the page's own back handler.
		assertEquals("javascript:PageManager.back()", webView.getLastLoadedUrl());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Resuming with no active network must close the page.
		controller.pause().resume();
		assertTrue(activity.isFinishing());
	}
}
