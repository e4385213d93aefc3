/*
 * Singleton that holds the Bundle of the latest payment or card call. It turns that Bundle, plus
 * the current server base URL, into a JSON string for the pages.
 */
package com.talvatia.pay.bean;

import android.os.Bundle;

import com.talvatia.pay.http.HttpConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:当前订单，保存最近一次支付或我的卡传入的数据
 */
public final class OrderBean {

	/** 页面提交支付的服务器地址 **/
	public static final String KEY_BASE_URL = "baseUrl";

	private static final OrderBean instance = new OrderBean();

	private Bundle mBundle;

	public static OrderBean getInstance() {
		return instance;
	}

	public void init(Bundle bundle) {
		mBundle = bundle;
	}

	public Bundle getmBundle() {
		return mBundle;
	}

	/** 订单信息JSON，给页面使用 **/
	public String getOrderInfo() {
		JSONObject json = new JSONObject();
		try {
			// With no Bundle set, the JSON carries only the base URL.
			if (mBundle != null) {
				for (String key : mBundle.keySet()) {
					json.put(key, mBundle.get(key));
				}
			}
			// This is put after the Bundle entries, so a Bundle key named baseUrl is always
			// overwritten by the configured server URL.
			json.put(KEY_BASE_URL, HttpConfig.getInstance().getBaseUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
