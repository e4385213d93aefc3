/*
 * Gives the page directory under the app's files dir, which InstallHandler fills and the page URLs
 * point into, and checks whether a path exists.
 */
package com.talvatia.pay.util;

import android.content.Context;

import java.io.File;

/**
 * @Description:支付页面的存放目录
 */
public final class ZipUtil {

	/** 应用files目录下的页面目录，以"/"结尾 **/
	public static String getRootPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/fypay/";
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}
}
