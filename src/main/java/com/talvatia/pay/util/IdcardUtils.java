/*
 * Validates 15-digit and 18-digit identity numbers by their format and embedded birth date, and
 * for 18 digits also by a weighted check character.
 */
package com.talvatia.pay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @Description:身份证号码校验
 */
public final class IdcardUtils {

	/** 前17位的加权因子 **/
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 校验码，按加权和除以11的余数取 **/
	private static final String CHECK_CODE = "10X98765432";

	/** 18位：17位数字加校验码，出生日期yyyyMMdd有效 **/
	public static boolean validateIdCard18(String idCard) {
		if (!idCard.matches("\\d{17}[\\dXx]") || !isDate(idCard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Seventeen 1s weigh to 100, and 100 % 11 = 1, so the last character must be
			// CHECK_CODE[1], which is '0'.
			sum += (idCard.charAt(i) - '0') * POWER[i];
		}
		return CHECK_CODE.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	/** 15位：全是数字，出生日期yyMMdd有效 **/
	public static boolean validateIdCard15(String idCard) {
		// The two-digit year is read as 19yy, so 000229 becomes 19000229 and fails because 1900
		// had no 29 February.
		return idCard.matches("\\d{15}") && isDate("19" + idCard.substring(6, 12));
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects a date such as month 13 instead of rolling it over.
		format.setLenient(false);
		try {
			format.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
