package com.obderex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 签名校验 */
public class AppSign {

	/**
	 * 比较本应用签名证书的MD5与expected：一致时返回""，否则返回实际的MD5（未签名时为""）
	 */
	public static String getSign(Context context, String expected) {
		String actual = "";
		try {
			Signature[] signs = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signs != null && signs.length > 0) {
				byte[] digest = MessageDigest.getInstance("MD5").digest(signs[0].toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
				}
				actual = sb.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return expected.equalsIgnoreCase(actual) ? "" : actual;
	}
}
