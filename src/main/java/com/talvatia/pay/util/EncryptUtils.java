/*
 * Hashing and RSA public-key encryption helpers; MD5 is delegated to MD5UtilString, and RSA output
 * is Base64 text.
 */
package com.talvatia.pay.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * @Description:加密
 */
public final class EncryptUtils {

	/** 支付服务器的RSA公钥 **/
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUh8fLa4Ra0z6rUjHN+UQOeWTR0t12NKuQ6CVlyCT2xInlyIFamwJYlmEbOYsxkmKE/QjBVPrgf7WHtVKeENYQ2QgPxhE2Nrgo0/hDa/XJeo0kvvSnJndn8b6ZE9yW8b9wVueYG6qnDjYmfUM5ZgVT23SL5z9Dlr8OA7oPLaRSEQIDAQAB";

	public static String md5Encrypt(String str) {
		return MD5UtilString.MD5Encode(str);
	}

	/** RSA(PKCS#1)加密，返回Base64 **/
	public static String rsaEncrypt(String str) throws Exception {
		// The key is parsed from its Base64 X.509 form on every call, so each call pays the
		// KeyFactory cost.
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY)));
		// With PKCS#1 padding, the plaintext must be at least 11 bytes shorter than the key's
		// modulus, or doFinal throws.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encode(cipher.doFinal(str.getBytes("UTF-8")));
	}
}
