/*
 * Device and format helpers: a debug log under the tag "taxi", a device-identity array, a
 * connectivity check, a compact timestamp that CrashHandler uses in file names, and GCJ-02 to
 * WGS-84 correction for one coordinate at a time. Both correction methods call gcjOffset, which
 * needs a latitude and a longitude, so each fills the coordinate it lacks from the LocationUtils
 * centre.
 */
package com.galbetra.app.taxi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	// GCJ-02 所用椭球的长半轴和偏心率平方
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	// 只给出一个坐标时，另一个坐标取服务区中心（LocationUtils 的默认位置）
	private static final double CENTER_LAT = LocationUtils.CENTER_LAT, CENTER_LON = LocationUtils.CENTER_LON;

	public static void printDebugInfo(String info) {
		Log.d("taxi", info);
	}

	/** [0] 设备号（ANDROID_ID，没有时用 Wi-Fi MAC），[1] SIM 运营商，[2] 品牌，[3] 型号 */
	public static String[] getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Used only when ANDROID_ID is null or empty; if this is null too, the array gets
			// "unknown".
			id = wm == null ? null : wm.getConnectionInfo().getMacAddress();
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String sim = tm == null ? null : tm.getSimOperator();
		return new String[] { id == null ? "unknown" : id, sim == null ? "" : sim, Build.BRAND, Build.MODEL };
	}

	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, getActiveNetworkInfo returns null, so the result is false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 本地时间 yyyyMMddHHmmss */
	public static String getLocFullTime() {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
		// between threads such as the crash thread. Default time zone, so 3:05:09 pm on 2 Jan 2020
		// gives "20200102150509".
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** GCJ-02 纬度转 WGS-84：减去该点的偏移 */
	public static double CorrectLatFromGoogleToGps(double lat) {
		// A single subtraction with the offset computed at the input point itself.
		return lat - gcjOffset(lat, CENTER_LON)[0];
	}

	public static double CorrectLonFromGoogleToGps(double lon) {
		return lon - gcjOffset(CENTER_LAT, lon)[1];
	}

	// 该点 GCJ-02 相对 WGS-84 的偏移 {dLat, dLon}（度）
	private static double[] gcjOffset(double lat, double lon) {
		// x and y are offsets in degrees from 105°E and 35°N; two polynomial-plus-sine series turn
		// them into raw offsets that are scaled to degrees below.
		double x = lon - 105.0, y = lat - 35.0, pi = Math.PI;
		double t = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + t
				+ (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + t
				+ (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * pi;
		// magic is 1 − e²·sin²φ for the GCJ-02 ellipsoid.
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Latitude is divided by the meridian radius of curvature A(1−e²)/magic^1.5 and longitude
		// by the parallel radius A/√magic·cosφ, each times π/180, giving offsets in degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * pi);
		return new double[] { dLat, dLon };
	}
}
