/*
 * Static helpers that read device identifiers from Android system services: the Wi-Fi MAC address,
 * and a serial number that falls back to another ID.
 */
package com.talvatia.pay;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * @Description:获取设备信息
 */
public final class GetDevicInformation {

	/** WIFI的MAC地址 **/
	public static String getDevMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/** 设备序列号，没有时用ANDROID_ID **/
	@SuppressWarnings("deprecation")
	public static String getDevSn(Context context) {
		String sn = Build.SERIAL;
		// Falls back to ANDROID_ID both when SERIAL is null and when it equals Build.UNKNOWN.
		if (sn == null || Build.UNKNOWN.equals(sn)) {
			sn = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return sn;
	}
}
