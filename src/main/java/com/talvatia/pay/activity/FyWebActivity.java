/*
 * Hosts the local HTML payment pages in a web view and links them to native code through JsPlugin.
 * Only URLs inside the local root path are loaded; anything else closes the activity at once. The
 * pages report through the JSCallBack methods, which pass success or cancellation to
 * FyPay.fyPayCallBack and close the activity. Native code calls back into the page with the
 * loadJsFunction overloads.
 */
package com.talvatia.pay.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvatia.pay.FyPay;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.plugin.JsPlugin;
import com.talvatia.pay.util.DialogUtils;
import com.talvatia.pay.util.ZipUtil;
import com.talvatia.pay.view.FyWebView;
import com.talvatia.pay.view.WebViewLayout;

/**
 * @Description:所有Web页面通信
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
@SuppressLint("NewApi")
public final class FyWebActivity extends FyBaseActivity implements
		JsPlugin.JSCallBack {

	/**
	 * URL
	 * */
	public static final String KEY_URL = "key_url";

	private FyWebView webView;
	private JsPlugin jsInterface;
	private WebViewLayout layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 动态布局
		layout = new WebViewLayout(this);
		setContentView(layout);
		initWebView();
	}

	protected void onResume() {
		super.onResume();
		// Checked on every resume, so losing the network while the page is in the background
		// closes it when the user comes back.
		if (!checkNetwork()) {
			finish(); // 网络不可用，退出页面返回主界面
		}
	}

	private void initWebView() {
		webView = layout.getWebView();
		// The URL comes from the KEY_URL extra that FyPay puts when it starts this activity.
		String url = getIntent().getExtras().getString(KEY_URL);
		if (!isLocalPage(url)) {
			finish();
			return;
		}
		WebSettings webSettings = webView.getSettings();
		// 允许本地页面访问其他本地文件
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This activity is the plugin's callback, so calls from page scripts arrive in paySuccess,
		// exit and giveUpPay below.
		jsInterface = new JsPlugin(this);
		jsInterface.setJsCallBack(this);
		//添加JS界面
		webView.addJavascriptInterface(jsInterface, JsPlugin.jsInterfaceName);
		// 加载需要显示的网页
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();// 证书无效时拒绝加载
			}
		});
	}

	/**
	 * 判断URL是否为本地支付页面目录下的页面
	 */
	private boolean isLocalPage(String url) {
		if (url == null) {
			return false;
		}
		String prefix = "file:///" + ZipUtil.getRootPath(this);
		if (!url.startsWith(prefix)) {
			return false;
		}
		// The remainder is percent-decoded before the check, so a path such as "a/%2E%2E/b.html"
		// decodes to "a/../b.html" and is rejected; any "..", even within a file name, fails.
		String path = Uri.decode(url.substring(prefix.length()));
		return !path.contains("..");
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the activity here; the page's PageManager.back decides, and true
		// stops the system's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadJsFunction("PageManager.back");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 调用 JS function
	 * 
	 * @param functionName
	 *            function名称
	 */
	public void loadJsFunction(String functionName) {
		webView.loadUrl("javascript:" + functionName + "()");
	}
	
	
	/**
	 * 调用带boolean参数的 JS function
	 * */
	public void loadJsFunction(String functionName , boolean flag) {
		// The boolean is written as true or false, giving for example fn(true).
		webView.loadUrl("javascript:" + functionName + "(" + flag + ")");
	}

	
	public void loadJsFunction(String functionName , String str) {
		// 转义以免参数跳出JS字符串
		String escaped = str == null ? null : str.replace("\\", "\\\\").replace("'", "\\'");
		// For an argument O'Neil the call becomes fn('O\'Neil'); a null argument is passed as the
		// string 'null'.
		webView.loadUrl("javascript:" + functionName + "('"+escaped+"')");
	}
	

	/**
	 * 加载url
	 * 
	 * @param url
	 *            加载的URL
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void giveUpPay() {
		super.giveUpPay();
	}

	@Override
	public void paySuccess() {
		if (FyPay.fyPayCallBack != null) {
			FyPay.fyPayCallBack.onPayComplete(FyPay.RSP_CODE_SUCCESS,
					FyPay.RSP_DESC_SUCCESS, OrderBean.getInstance()
							.getmBundle());
		}
		finish();
	}

	@Override
	public void exit(String msg) {
		// A null or blank message closes the page at once; otherwise the message is shown in a
		// dialog and the page closes when the button is pressed.
		if(msg==null||msg.trim().length()==0){
			finish();
		}else{
			DialogUtils.showDialog(this, msg, "支付失败",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						finish();
					}
				});
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void paySuccess(String data) {
		finish();
	}

}
