// Replacement for the app-bundled okhttputils cookie store: an okhttp3 CookieJar kept in preferences,
// so cookies outlive the process.
package com.okhttp.utils.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.okhttp.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

	private static final String PREFS = "okhttp_cookies";

	private final SharedPreferences prefs;
	/** key: name@domain/path */
	private final Map<String, Cookie> cookies = new HashMap<String, Cookie>();

	public PersistentCookieStore() {
		prefs = OkHttpUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// each entry is stored as "domain\nSet-Cookie text"
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String value = String.valueOf(entry.getValue());
			int nl = value.indexOf('\n');
			if (nl <= 0) {
				continue;
			}
			HttpUrl url = new HttpUrl.Builder().scheme("http").host(value.substring(0, nl)).build();
			Cookie cookie = Cookie.parse(url, value.substring(nl + 1));
			if (cookie != null) {
				cookies.put(entry.getKey(), cookie);
			}
		}
	}

	private static String keyOf(Cookie cookie) {
		return cookie.name() + "@" + cookie.domain() + cookie.path();
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Cookie cookie : list) {
			String key = keyOf(cookie);
			if (cookie.expiresAt() < System.currentTimeMillis()) {
				cookies.remove(key);
				editor.remove(key);
			} else {
				cookies.put(key, cookie);
				editor.putString(key, cookie.domain() + "\n" + cookie);
			}
		}
		editor.apply();
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		SharedPreferences.Editor editor = prefs.edit();
		for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
				it.remove();
				editor.remove(entry.getKey());
			} else if (entry.getValue().matches(url)) {
				result.add(entry.getValue());
			}
		}
		editor.apply();
		return result;
	}
}
