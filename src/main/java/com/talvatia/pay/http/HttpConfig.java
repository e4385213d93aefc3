/*
 * Singleton switch between two fixed server base URLs. Requests and the order JSON read
 * getBaseUrl, which gives the release address unless setRelease(false) was called.
 */
package com.talvatia.pay.http;

/**
 * @Description:服务器地址配置
 */
public final class HttpConfig {

	/** 生产环境 **/
	private static final String RELEASE_URL = "https://pay.talvatia.com/mpay/";
	/** 测试环境：本机的支付服务器替身 **/
	private static final String TEST_URL = "http://127.0.0.1:8086/mpay/";

	private static final HttpConfig instance = new HttpConfig();

	private boolean mRelease = true;

	public static HttpConfig getInstance() {
		return instance;
	}

	public void setRelease(boolean release) {
		mRelease = release;
	}

	public String getBaseUrl() {
		return mRelease ? RELEASE_URL : TEST_URL;
	}
}
