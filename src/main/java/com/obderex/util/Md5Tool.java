/*
 * Computes an MD5 digest as 32 lowercase hex characters, from a string encoded as UTF-8 or from
 * raw bytes. Encoding and algorithm errors are rethrown unchecked.
 */
package com.obderex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {

	/** 字符串(UTF-8)的MD5，小写十六进制 */
	public static String getMd5(String str) {
		try {
			return getMd5(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 字节的MD5，小写十六进制 */
	public static String getMd5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits, so byte 0x0a becomes "10a" and
				// substring(1) leaves "0a" with its leading zero kept.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
