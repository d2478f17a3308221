/*
 * Reads one string from the app's private preferences and returns the given default when the key
 * is absent.
 */
package com.galbetra.androidapi.util;

import android.content.Context;

public class SharedPreUtil {

	// reads the app's preferences file "mypreferences"
	public static String getStringValue(Context context, String key, String defValue) {
		return context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
}
