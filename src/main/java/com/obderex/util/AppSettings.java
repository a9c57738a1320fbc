/*
 * Static helpers that read, write and remove string values in the private SharedPreferences file
 * "obderex", so all keys share one namespace.
 */
package com.obderex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，所有键都存在同一个文件里
 */
public class AppSettings {

	private static final String PREF_NAME = "obderex";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 取字符串，没有该键时返回defaultValue */
	public static String getPrefString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	/** 存字符串，value为null时删除该键 */
	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void removePreference(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
