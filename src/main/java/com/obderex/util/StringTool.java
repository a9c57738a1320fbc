/*
 * Helpers that read EditText text with different whitespace handling, and that URL-encode request
 * parameters as UTF-8.
 */
package com.obderex.util;

import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringTool {

	// 获取EditText并过滤
	public static String FilterString(EditText editText) {
		// Drops spaces anywhere, e.g. " a b " gives "ab"; inner tabs stay.
		String getString = editText.getText().toString().trim().replace(" ", "");
		return getString;
	}

	// 获取EditText并去除首尾空格
	public static String ShuoShuoString(EditText editText) {
		String getString = editText.getText().toString().trim();
		return getString;
	}

	/*请求参数编码*/
	public static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
