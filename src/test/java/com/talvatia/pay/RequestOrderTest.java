package com.talvatia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.activity.RequestOrder;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.util.AppConfig;
import com.talvatia.pay.util.IdcardUtils;
import com.talvatia.pay.util.ZipUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class RequestOrderTest {

	/**
	 * A new HttpServer per test, so the handler swapped in by tamperedReplyIsRefused does not
	 * carry over to the next test.
	 */
	@Rule
	public final TestSupport.PayServerRule payServer = new TestSupport.PayServerRule();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FyPay.setDev(true);
		FyPay.init(activity);
		// Every test starts from the full valid merchant set, and single tests then overwrite one
		// key.
		TestSupport.putMerchantValues(activity);
	}

	@Test
	public void goodRequestOpensThePaymentPageWithTheIssuedOrder() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("old", "value");
		FyPay.getInstance().setXmlNodeData(null); // 还没有下单
		FyPay.getInstance().initBundle(bundle);
		// Before any order exists, initBundle leaves the caller's bundle untouched; once an order
		// has been issued, the same call empties it, as checked further down.
		assertEquals("value", bundle.getString("old"));

		new RequestOrder(activity).Request();
		// Request works off the main thread, so the result is polled for instead of read at once.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("file:///" + ZipUtil.getRootPath(activity) + "card_setup_debit.html",
				shadowOf(activity).getNextStartedActivity().getStringExtra(FyWebActivity.KEY_URL));
		Bundle order = OrderBean.getInstance().getmBundle();
		assertTrue(order.getString(FyPay.KEY_ORDER_NO).matches("\\d{15,}"));
		assertEquals("中国农业银行", order.getString(FyPay.KEY_BANK_NAME));

		FyPay.getInstance().initBundle(bundle);
		assertTrue(bundle.isEmpty());
		// getOrderInfo gives JSON that joins the issued order number with the stored merchant
		// values.
		JSONObject info = new JSONObject(FyPay.getInstance().getOrderInfo());
		assertEquals(order.getString(FyPay.KEY_ORDER_NO), info.getString(FyPay.KEY_ORDER_NO));
		assertEquals("张三", info.getString("name"));
		assertEquals("1000", info.getString("money"));
		assertEquals("6228480000001234", info.getString("cardno"));
		assertEquals("11010519491231002X", info.getString("idCard"));
		assertEquals("0", info.getString("idcardtype"));
	}

	@Test
	public void eachBadValueShowsItsToastAndSendsNothing() {
		// Each row holds the AppConfig key, one bad value for it, and the toast expected for that
		// key.
		String[][] cases = { { "mchnt_cd", "", "请输入正确的商户号" },
				{ "mchnt_order_id", "<script>", "请输入正确的订单号" },
				{ "mchnt_amt", "10.00", "请输入正确的金额" },
				{ "mchnt_user_name", "张3", "请输入正确的姓名" },
				{ "mchnt_user_idcard_type", "", "请输入正确证件类型" },
				{ "mchnt_user_idnu", "110105194912310021", "请输入正确的证件号码" } };
		for (String[] bad : cases) {
			// Restored before each row so that only one value is wrong at a time; otherwise an
			// earlier bad value would trigger its own toast first.
			TestSupport.putMerchantValues(activity);
			AppConfig.setData(activity, bad[0], bad[1]);
			new RequestOrder(activity).Request();
			// The key is the assertion message, so a failure names the field.
			assertEquals(bad[0], bad[2], ShadowToast.getTextOfLatestToast());
		}
		// After all six rows, no request may have led to a started activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusedOrderShowsTheServerMessage() throws Exception {
		// An empty order id is expected to pass the local checks and reach the server, which
		// refuses a request missing MCHNTORDERID and whose message must show in the alert.
		AppConfig.setData(activity, "mchnt_order_id", "");
		new RequestOrder(activity).Request();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("缺少MCHNTORDERID",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tamperedReplyIsRefused() throws Exception {
		payServer.server.removeContext("/mpay/");
		// Builds the normal signed reply and then changes the bank name inside it, so CNM no
		// longer matches SIGN and the client must reject the reply.
		payServer.server.createContext("/mpay/", exchange -> {
			byte[] reply = PayServer.order(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).replace("农业", "建设").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		new RequestOrder(activity).Request();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("数据被篡改", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void idCardRules() {
		// A correct check digit of X is accepted in either case, and the same number with the
		// digit 1 is not.
		assertTrue(IdcardUtils.validateIdCard18("11010519491231002X"));
		assertTrue(IdcardUtils.validateIdCard18("11010519491231002x"));
		assertFalse(IdcardUtils.validateIdCard18("110105194912310021"));
		// The birth date here is 30 February, which is not a real date.
		assertFalse(IdcardUtils.validateIdCard18("110105194902300023"));
		assertTrue(IdcardUtils.validateIdCard15("110105491231002"));
		// Month 13 in the 15-digit form, then a letter where only digits are allowed.
		assertFalse(IdcardUtils.validateIdCard15("110105491331002"));
		assertFalse(IdcardUtils.validateIdCard15("11010549123100A"));
	}
}
