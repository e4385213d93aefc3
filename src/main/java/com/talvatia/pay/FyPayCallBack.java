/*
 * Receives the outcome of a payment as a result code, a description and extra data.
 */
package com.talvatia.pay;

import android.os.Bundle;

/**
 * @Description:支付结果回调
 */
public interface FyPayCallBack {

	void onPayComplete(String rspCode, String rspDesc, Bundle extraData);
}
