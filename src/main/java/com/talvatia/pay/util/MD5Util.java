/*
 * Hashes a file's bytes with MD5 in 8 KB chunks and returns lowercase hex, or null when the file
 * can't be hashed.
 */
package com.talvatia.pay.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description:文件MD5
 */
public final class MD5Util {

	/** 文件内容的MD5，目录或读不到时返回null **/
	public static String getFileMD5(File file) {
		// Returns null for directories and missing paths before opening anything.
		if (!file.isFile()) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				digest.update(buf, 0, n);
			}
			in.close();
			return MD5UtilString.toHex(digest.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
