/*
 * Base for the payment pages: each instance rejects an empty intent action on creation and
 * registers itself with FyActivityManager. It also offers the shared give-up dialog, a check of
 * which activity started it, a network check and a static map for passing data between pages.
 */
package com.talvatia.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.talvatia.pay.FyPay;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.util.AppConfig;
import com.talvatia.pay.util.DialogUtils;
import com.talvatia.pay.util.NetworkUtil;

import java.util.HashMap;

/**
 * @Description:支付页面的基础Activity
 */
public abstract class FyBaseActivity extends Activity {

	/**
	 * 通信的提示Action
	 * **/
	public final static String ACTION_PAY = "com.talvatia.pay.action_pay";

	/**
	 * 检查activity的来源的KEY
	 **/
	protected final static String FROM_ACTIVITY = "from_activity";

	/**
	 * Static, so entries put by one activity stay visible to all others for the life of the
	 * process.
	 */
	private static HashMap<String, String> dataMap = new HashMap<String, String>();// 跳转数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkRequestAction();
		FyActivityManager.addActivity(this);
	}

	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * On confirmation the flow ends whether or not a callback exists; the cancel code is reported
	 * and stored in AppConfig only when FyPay.fyPayCallBack is set.
	 */
	public void giveUpPay() {
		DialogUtils.showDialog(this, "放弃支付？", "提示",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						if (FyPay.fyPayCallBack != null) {
							FyPay.fyPayCallBack.onPayComplete(FyPay.RSP_CODE_CANCEL,
									FyPay.RSP_DESC_CANCEL,
									OrderBean.getInstance().getmBundle());
							
							AppConfig.setData(
									FyBaseActivity.this, "rsp_code",
									FyPay.RSP_CODE_CANCEL);
							AppConfig.setData(
									FyBaseActivity.this, "rsp_desc",
									"放弃支付");
						}
						// finish closes this page and exitAppaction then closes the rest of the
						// flow.
						finish();
						FyActivityManager.exitAppaction();
					}
				});
	}
	
	/**
	 * 检查callback是否为空
	 **/
	private void checkCallBackIsNull() {
		if (FyPay.fyPayCallBack == null) {
			DialogUtils.showDialogOneBtn(this, "操作超时，请重新支付", "提示", false,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FyActivityManager.exitAppaction();
						}
					});
		}
	}

	/**
	 * 检查请求Action是否匹配
	 **/
	private void checkRequestAction() {
		// Throws only when the action is exactly the empty string; an action of null does not
		// match and passes.
		if ("".equals(getIntent().getAction())) {
			throw new IllegalArgumentException("illegal request");
		}
	}

	/**
	 * 检查activity是否匹配
	 **/
	protected void checkReqIllegal(String targetActivity) {
		// 跳转来源
		Bundle bundle = getIntent().getExtras();
		// Returns only when the extras carry FROM_ACTIVITY equal to targetActivity; no extras, or
		// a different value, ends in IllegalArgumentException.
		if (null != bundle) {
			if (targetActivity.equals(bundle.getString(FROM_ACTIVITY))) {
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * 存放跳转数据
	 */
	public static void putMap(String key, String value) {
		dataMap.put(key, value);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The activity is removed from FyActivityManager here only when it is being destroyed
		// without finish having been called.
		if (!this.isFinishing()) { // 判断activity是否已经调用finish()
			FyActivityManager.removeActivity(this.getClass());
		}
	}

	/**
	 * 检测网络可用性
	 */
	protected final boolean checkNetwork() {
		// NetworkUtil returns -1 when no network is available, which shows the toast and reports
		// false.
		if (-1 == NetworkUtil.getNetworkType(this)) {
			Toast.makeText(this, "网络不可用，请链接互联网", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}



}
