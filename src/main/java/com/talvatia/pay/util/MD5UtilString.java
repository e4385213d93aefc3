/*
 * Computes the MD5 of UTF-8 text as lowercase hex; toHex is also used by MD5Util.
 */
package com.talvatia.pay.util;

import java.security.MessageDigest;

/**
 * @Description:字符串MD5
 */
public final class MD5UtilString {

	/** UTF-8文本的MD5，小写十六进制 **/
	public static String MD5Encode(String origin) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff stops sign extension, so byte -1 prints ff, and %02x pads 0x0a to 0a; a
			// 16-byte digest gives 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
