/*
 * Each test opens an activity from an intent and swaps its WebView for an HtmlUnit copy of the
 * same page file. It then drives clicks, the native keypad and dialogs, and asserts on page text,
 * stored results and whether the activity finishes. A PayServer rule serves the requests. pump
 * must follow every action so that both sides settle before asserting.
 */
package com.talvatia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.activity.RequestOrder;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.plugin.JsPlugin;
import com.talvatia.pay.util.AppConfig;
import com.talvatia.pay.util.ZipUtil;
import com.talvatia.pay.view.WebViewLayout;

import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import payserver.PayServer;

/** 页面在HtmlUnit里运行；页面的fypay只记下调用，pump交给真的JsPlugin，再在页面执行它的回调 **/
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Injected right after <head> so that the fypay object and the calls queue exist before any
	 * page script runs; each function pushes [name, ...args] onto calls.
	 */
	private static final String BRIDGE = "<script>var calls = [], fypay = {};"
			+ "['getOrderBaseInfo', 'encry', 'getCmtInfo', 'getRSA', 'showKeyBoard', 'giveUpPay', 'paySuccess', 'exit']"
			+ ".forEach(function (n) { fypay[n] = function () { calls.push([n].concat([].slice.call(arguments))); }; });"
			+ "</script>";

	@Rule
	public final TestSupport.PayServerRule payServer = new TestSupport.PayServerRule();
	private final Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
	private FyWebActivity activity;
	private ShadowWebView webView;
	private HtmlPage page;
	private String lastRun;
	private final List<String> cardPays = new ArrayList<String>();

	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(FyWebActivity.class, intent).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		webView = shadowOf(((WebViewLayout) content.getChildAt(0)).getWebView());
		// The initial page URL is kept as lastRun so that pump does not try to run it as
		// JavaScript.
		lastRun = webView.getLastLoadedUrl();
		String name = lastRun.substring(lastRun.lastIndexOf('/') + 1);
		// The page is read from the installed directory by the file name the activity loaded, so
		// the test runs exactly that file.
		String html = new String(Files.readAllBytes(Paths.get(ZipUtil.getRootPath(activity), name)),
				StandardCharsets.UTF_8).replace("<head>", "<head>" + BRIDGE);
		Path file = Files.createTempFile(activity.getCacheDir().toPath(), "page", ".html");
		Files.write(file, html.getBytes(StandardCharsets.UTF_8));
		WebClient client = new WebClient();
		client.setWebConnection(new UrlConnection());
		page = client.getPage(file.toUri().toURL());
		pump();
	}

	/** android-all的旧org.apache.http与HtmlUnit的httpclient冲突，页面的请求改用java.net发出 **/
	private static final class UrlConnection implements WebConnection {

		@Override
		public WebResponse getResponse(WebRequest request) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) request.getUrl().openConnection();
			conn.setRequestMethod(request.getHttpMethod().name());
			request.getAdditionalHeaders().forEach(conn::setRequestProperty);
			if (request.getRequestBody() != null) {
				conn.setDoOutput(true);
				conn.getOutputStream().write(request.getRequestBody().getBytes(StandardCharsets.UTF_8));
			}
			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			conn.getHeaderFields().forEach((name, values) -> {
				// HttpURLConnection lists the status line under a null key, which is skipped; only
				// the first value of each header is kept.
				if (name != null) {
					headers.add(new NameValuePair(name, values.get(0)));
				}
			});
			byte[] body = conn.getInputStream().readAllBytes();
			return new WebResponse(new WebResponseData(body, conn.getResponseCode(),
					conn.getResponseMessage(), headers), request, 0);
		}

		@Override
		public void close() {
		}
	}

	private void pump() throws Exception {
		// Stops only after two rounds in a row with no work, since one round's callbacks can post
		// tasks or timers that show up only in the next.
		for (int quiet = 0; quiet < 2;) {
			// Runs tasks posted to the main looper, such as HTTP callbacks from HttpClient.
			shadowOf(Looper.getMainLooper()).idle();
			String js = webView.getLastLoadedUrl();
			// Compared by reference, so a later load with the same text in a new String object
			// still counts as new.
			boolean busy = js != lastRun;
			if (busy) {
				lastRun = js;
				if (js.startsWith("javascript:payOrder.payWithBankCard")) {
					cardPays.add(js);
				}
				// Every load after the initial page must start with javascript:, which is stripped
				// before running it in HtmlUnit.
				page.executeJavaScript(js.substring("javascript:".length()));
			}
			// One queued page call is handled per round, which keeps the page's call order.
			Object call = page.executeJavaScript("calls.shift()").getJavaScriptResult();
			if (call instanceof List) {
				busy = true;
				// All arguments become Strings, so the JsPlugin method is looked up by name with
				// String parameters only; ['encry', 'a', 'b'] finds encry(String, String) and
				// passes a and b.
				Object[] args = ((List<?>) call).stream().map(String::valueOf).toArray();
				Class<?>[] types = new Class<?>[args.length - 1];
				Arrays.fill(types, String.class);
				JsPlugin.class.getMethod((String) args[0], types).invoke(
						webView.getJavascriptInterface("fypay"), Arrays.copyOfRange(args, 1, args.length));
			}
			quiet = busy ? 0 : quiet + 1;
			// Lets HtmlUnit timers and background requests started by the page finish, waiting up
			// to 5 seconds.
			page.getWebClient().waitForBackgroundJavaScript(5000);
		}
	}

	private String text(String id) {
		return page.getElementById(id).getTextContent();
	}

	private void clickDialog() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
	}

	@Test
	public void paymentPageTakesThePasswordAndPaysThroughTheServer() throws Exception {
		FyPay.setDev(true);
		FyPay.init(merchant);
		TestSupport.putMerchantValues(merchant);
		new RequestOrder(merchant).Request();
		// The payment page starts asynchronously after Request, so the test waits until an
		// activity start is recorded.
		TestSupport.waitFor(() -> shadowOf(merchant).peekNextStartedActivity() != null);
		open(shadowOf(merchant).getNextStartedActivity());
		String orderNo = OrderBean.getInstance().getmBundle().getString(FyPay.KEY_ORDER_NO);
		assertEquals(orderNo, text("orderNo"));
		assertEquals("10.00", text("money"));

		page.getElementById("pwd").click();
		pump();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The keypad is the decor view's last child, since it was added last.
		ViewGroup keyboard = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		// Buttons are found by label, so the shuffled layout doesn't matter; 确定 confirms and ends
		// the input.
		for (String key : new String[] { "1", "2", "3", "4", "5", "6", "确定" }) {
			for (int row = 0; row < keyboard.getChildCount(); row++) {
				ViewGroup line = (ViewGroup) keyboard.getChildAt(row);
				for (int i = 0; i < line.getChildCount(); i++) {
					Button button = (Button) line.getChildAt(i);
					if (key.equals(button.getText().toString())) {
						button.performClick();
					}
				}
			}
		}
		pump();
		assertEquals("123456", ((HtmlInput) page.getElementById("pwd")).getValue());

		// The first attempt comes before the server marks the order paid, so a failure dialog is
		// expected and the page stays open.
		page.getElementById("pay").click();
		pump();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("订单未支付"));
		assertFalse(activity.isFinishing());

		PayServer.setPaid(orderNo);
		// The retry calls the page's pay function directly instead of clicking.
		page.executeJavaScript("payOrder.pay()");
		pump();
		// A successful result is stored under sdk_data and contains the code 0000.
		assertTrue(AppConfig.getData(activity, "sdk_data").contains("\"0000\""));
		assertEquals(cardPays.get(0), cardPays.get(1)); // 第二次的设备指纹与第一次相同
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOnThePaymentPageGivesUpThePayment() throws Exception {
		// A one-element array lets the lambda record the result code.
		String[] result = new String[1];
		FyPay.init(merchant);
		FyPay.pay(merchant, new Bundle(), (code, desc, extra) -> result[0] = code);
		open(shadowOf(merchant).getNextStartedActivity());
		page.getElementById("cancel").click();
		pump();
		// Cancel asks for confirmation, and only the positive button gives up the payment.
		clickDialog();
		assertEquals(FyPay.RSP_CODE_CANCEL, result[0]);
		assertEquals(FyPay.RSP_CODE_CANCEL, AppConfig.getData(activity, "rsp_code"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardPageShowsTheCardAndBackLeaves() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString(FyPay.KEY_BANK_NAME, "中国农业银行");
		bundle.putString(FyPay.KEY_CARD_NO, "6228480000001234");
		FyPay.init(merchant);
		FyPay.toCardManager(merchant, bundle);
		open(shadowOf(merchant).getNextStartedActivity());
		assertEquals("中国农业银行", text("bank"));
		// Only the last four digits of the card number are shown.
		assertEquals("**** 1234", text("card"));
		page.getElementById("back").click();
		pump();
		assertTrue(activity.isFinishing());
	}
}
