/*
 * Builds random strings by drawing each character independently from a fixed 70-character alphabet
 * with SecureRandom.
 */
package com.talvatia.pay.util;

import java.security.SecureRandom;

/**
 * @Description:随机字符串
 */
public final class KeyUtilRandom {

	public enum TYPE {
		/** 大小写字母、数字和符号 **/
		LETTER_CAPITAL_NUMBER_SIGN
	}

	private static final String LETTER_CAPITAL_NUMBER_SIGN =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*";

	private static final SecureRandom mRandom = new SecureRandom();

	public static String getRandom(int length, TYPE type) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// nextInt(70) gives an index from 0 to 69, so every alphabet character is equally
			// likely.
			sb.append(LETTER_CAPITAL_NUMBER_SIGN.charAt(
					mRandom.nextInt(LETTER_CAPITAL_NUMBER_SIGN.length())));
		}
		return sb.toString();
	}
}
