// Stand-in for xUtils 2's PreferencesCookieStore: keeps each added cookie in SharedPreferences
// (one JSON entry a cookie, keyed by name and domain).
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesCookieStore {
	private final SharedPreferences prefs;

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
	}

	public void addCookie(Cookie cookie) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", cookie.getName()).put("value", cookie.getValue()).put("domain", cookie.getDomain())
					.put("path", cookie.getPath());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(cookie.getName() + "@" + cookie.getDomain(), json.toString()).commit();
	}
}
