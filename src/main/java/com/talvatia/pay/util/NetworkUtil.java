/*
 * Reports the active network's ConnectivityManager type constant, or -1 when there is none.
 */
package com.talvatia.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Description:网络状态
 */
public final class NetworkUtil {

	/** 当前网络类型，没有连接时返回-1 **/
	@SuppressWarnings("deprecation")
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected also gives -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
