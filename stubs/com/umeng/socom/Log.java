// Stand-in for the share SDK's Log: hands on to android.util.Log.
package com.umeng.socom;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
