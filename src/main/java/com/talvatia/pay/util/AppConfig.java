/*
 * Stores merchant settings as strings in one private SharedPreferences file and offers regex
 * checks on input text.
 */
package com.talvatia.pay.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * @Description:商户配置的存取和输入检查
 */
public final class AppConfig {

	private static final String PREFS_NAME = "fypay_config";

	/** 可能跳出页面标记或脚本的字符 **/
	private static final Pattern CROSS_SCRIPT = Pattern.compile(
			"[<>\"'&\\\\]|script|javascript|eval\\(", Pattern.CASE_INSENSITIVE);

	public static void setData(Context context, String key, String value) {
		// apply writes to disk in the background, but getData sees the new value at once from the
		// in-memory copy.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}

	/** 没有保存过的KEY返回"" **/
	public static String getData(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static boolean isContainChinese(String str) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	public static boolean hasCrossScriptRisk(String str) {
		// Any one listed character, or the words script, javascript or eval( in any case, counts
		// as a match, so both Script and a lone ' return true.
		return CROSS_SCRIPT.matcher(str).find();
	}

	public static boolean hasDigit(String str) {
		return Pattern.compile("\\d").matcher(str).find();
	}

	public static boolean isNumeric(String str) {
		// At least one digit is needed, so an empty string is not numeric.
		return str.matches("\\d+");
	}
}
