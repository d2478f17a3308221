/*
 * Keeps one shared Toast, so a new message replaces the text of the current one instead of queuing
 * behind it. cancelToast hides it and drops the reference, so the next call builds a fresh toast.
 */
package com.galbetra.app.taxi.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个Toast，新的提示替换旧的。
 */
public class ToastUtil {
	private static Toast toast;

	public static void showToast(Context context, int resId) {
		if (toast == null) {
			// The toast keeps the context of the first caller, and later calls reuse it.
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
