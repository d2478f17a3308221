/*
 * Static string checks used by the account forms: an MD5 hex digest, an all-ideograph test, an
 * eleven-digit number pattern, a login input check that toasts the first failing reason, and a
 * profile-change test.
 */
package com.galbetra.app.taxi.utils;

import android.content.Context;
import android.widget.Toast;

import com.galbetra.app.taxi.R;

import java.security.MessageDigest;

public class StringUtils {

	/** 小写十六进制 MD5 */
	public static String addMD5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// Each byte is masked to 0–255 and printed as two lowercase hex digits, so a full
				// digest is 32 characters. If hashing throws, whatever was appended so far is
				// returned.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 非空且全是汉字 */
	public static boolean isChiness(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// charAt works on single UTF-16 units, so an ideograph outside the Basic Multilingual
			// Plane arrives as surrogate halves and fails the test.
			if (!Character.isIdeographic(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** 以 1 开头的 11 位手机号 */
	public static boolean isPhoneNumber(String str) {
		// matches tests the whole string, so "13900139000" passes while a ten-digit number or one
		// with a "+86" prefix fails.
		return str != null && str.matches("1\\d{10}");
	}

	/** 账号是手机号、密码不少于 6 位；不合法时提示原因 */
	public static boolean isLegal(String uid, String psw, Context context) {
		if (!isPhoneNumber(uid)) {
			Toast.makeText(context, R.string.phonenumbererror, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (psw == null || psw.length() < 6) {
			Toast.makeText(context, "密码不得少于6位", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean isUserInfoModify(int oldSex, int newSex, String oldName, String newName) {
		// True when the sex differs or the names differ; the name comparison is null-safe, and two
		// nulls count as unchanged.
		return oldSex != newSex || (oldName == null ? newName != null : !oldName.equals(newName));
	}
}
