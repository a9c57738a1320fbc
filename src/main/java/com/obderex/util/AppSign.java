/*
 * Checks the app's signing certificate against an expected MD5 hash computed by Md5Tool.
 */
package com.obderex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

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
			// When several signatures are present, only the first is hashed.
			if (signs != null && signs.length > 0) {
				actual = Md5Tool.getMd5(signs[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The comparison ignores letter case, so expected may be given in upper or lower case.
		return expected.equalsIgnoreCase(actual) ? "" : actual;
	}
}
