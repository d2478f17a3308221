/*
 * Sends a debug message to the Android log under the DebugUtil tag.
 */
package com.galbetra.androidapi.util;

import android.util.Log;

public class DebugUtil {

	public static void printDebugInfo(String msg) {
		Log.d("DebugUtil", msg);
	}
}
