/*
 * Checks that FyPay.init installs the pages. It also checks that pay and toCardManager refuse to
 * start while a later init refreshes the pages, and in what order they check their arguments
 * afterwards.
 */
package com.talvatia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.util.InstallHandler;
import com.talvatia.pay.util.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FyPayCallBack callBack = (code, desc, extra) -> { };

	@Test
	public void firstInitInstallsBothPages() {
		FyPay.init(activity);
		assertTrue(new File(ZipUtil.getRootPath(activity), "card_setup_debit.html").isFile());
		assertTrue(new File(ZipUtil.getRootPath(activity), "card_manager.html").isFile());
	}

	@Test
	public void laterInitHoldsPayUntilTheRefreshEndsThenChecksCallbackBeforeBundle() throws Exception {
		FyPay.init(activity);
		// The test expects the second init to start a refresh, during which both calls return
		// PAY_STATUS_UPDATE.
		FyPay.init(activity);
		assertEquals(FyPay.PAY_STATUS_UPDATE, FyPay.pay(activity, null, null));
		assertEquals(FyPay.PAY_STATUS_UPDATE, FyPay.toCardManager(activity, null));
		// Waits until the flag leaves "2"; after that, the calls reach their argument checks.
		TestSupport.waitFor(() -> !"2".equals(InstallHandler.getUPDATE_FLAG()));
		// With both arguments null, the callback check wins, so the callback is checked before the
		// bundle.
		assertEquals(FyPay.PAY_STATUS_CALLBACK_INVALID, FyPay.pay(activity, null, null));
		assertEquals(FyPay.PAY_STATUS_PARAM_INVALID, FyPay.toCardManager(activity, null));
		assertEquals(FyPay.PAY_STATUS_PARAM_INVALID, FyPay.pay(activity, null, callBack));
		// An empty Bundle is enough for pay to start the payment page.
		assertEquals(FyPay.PAY_STATUS_OK, FyPay.pay(activity, new Bundle(), callBack));
		assertEquals("file:///" + ZipUtil.getRootPath(activity) + "card_setup_debit.html",
				shadowOf(activity).getNextStartedActivity().getStringExtra(FyWebActivity.KEY_URL));
	}
}
