/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns the result as Base64.
 */
package com.talvatia.pay.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @Description:DES加密
 */
public final class DESUtils {

	/** 用8位密钥DES加密UTF-8数据，返回Base64 **/
	public static String encryptDES(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the UTF-8 key and throws when there are fewer.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
