package com.talvatia.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvatia.pay.util.AppConfig;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.concurrent.Callable;

import payserver.PayServer;

/** 测试共用：支付服务器替身，商户的下单数据，等主线程收到子线程的结果 **/
final class TestSupport {

	/** 每个测试在本机启动支付服务器替身，结束时停止 **/
	static final class PayServerRule extends ExternalResource {

		HttpServer server;

		@Override
		protected void before() throws IOException {
			// Uses the fixed port that the SDK's test address points at.
			server = PayServer.start(PayServer.PORT);
		}

		@Override
		protected void after() {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	/**
	 * One complete, valid set of values; tests overwrite single keys after calling this.
	 */
	static void putMerchantValues(Context context) {
		String[][] values = { { "mchnt_cd", "012345678901234" }, { "mchnt_order_id", "M20261216001" },
				{ "mchnt_amt", "1000" }, { "mchnt_bank_number", "6228480000001234" },
				{ "mchnt_user_name", "张三" }, { "mchnt_user_idnu", "11010519491231002X" },
				{ "mchnt_user_id", "U001" }, { "mchnt_user_idcard_type", "0" },
				{ "mchnt_SDK_version", "2.0" }, { "mchnt_sdk_type", "02" } };
		for (String[] value : values) {
			AppConfig.setData(context, value[0], value[1]);
		}
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 400 rounds of 25 ms, about 10 s. The main looper is idled each round so that
		// results posted from worker threads actually run.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.call());
	}
}
