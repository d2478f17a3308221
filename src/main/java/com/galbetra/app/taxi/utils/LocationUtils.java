/*
 * Location helpers. getGpsInfoForDouble picks a position in a fixed fallback order, and getGpsInfo
 * wraps it as a Baidu GeoPoint in microdegrees. getDistance gives great-circle metres between two
 * GeoPoints, and isBetterLocation decides whether a new fix should replace the current best one.
 * The centre constants are package-visible so that Utils can reuse them.
 */
package com.galbetra.app.taxi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.GeoPoint;

public class LocationUtils {
	// 没有定位时的服务区中心
	static final double CENTER_LAT = 24.4798, CENTER_LON = 118.0894;

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	public static GeoPoint getGpsInfo(Context context) {
		double[] p = getGpsInfoForDouble(context);
		// Scales degrees by 1e6 and truncates, so 24.4798 becomes 24479800.
		return new GeoPoint((int) (p[0] * 1e6), (int) (p[1] * 1e6));
	}

	/** {纬度, 经度}：最近的 GPS/网络定位，其次上次保存的位置，否则默认中心 */
	public static double[] getGpsInfoForDouble(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = null;
		try {
			l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (l != null) {
			return new double[] { l.getLatitude(), l.getLongitude() };
		}
		// HomeActivity 以字符串保存上次的位置
		SharedPreferences sp = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
		String lat = sp.getString("last_location_latitude", null);
		String lon = sp.getString("last_location_longitude", null);
		if (lat != null && lon != null) {
			// A stored value that is not a number throws NumberFormatException here, outside the
			// try block.
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lon) };
		}
		return new double[] { CENTER_LAT, CENTER_LON };
	}

	/** 两点间的距离（米） */
	public static double getDistance(GeoPoint p1, GeoPoint p2) {
		double lat1 = Math.toRadians(p1.getLatitudeE6() / 1e6), lat2 = Math.toRadians(p2.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((p2.getLongitudeE6() - p1.getLongitudeE6()) / 1e6);
		// Haversine formula with a mean Earth radius of 6,371,000 m. For two points 0.001° of
		// latitude apart on one meridian, dLat is about 1.745e-5 rad, h is about 7.6e-11 and the
		// result is about 111 m.
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** 新定位是否比当前最好的定位更好 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isNewer = timeDelta > 0;
		// A fix more than two minutes newer always wins and one more than two minutes older always
		// loses, whatever its accuracy. Both values are milliseconds, matching Location.getTime.
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		// Accuracy is a radius in metres, so a positive delta means the new fix is worse. The int
		// cast truncates toward zero, so 10.4 against 10.0 gives 0 and counts as equally accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		String p = location.getProvider();
		boolean isFromSameProvider = p == null ? currentBestLocation.getProvider() == null
				: p.equals(currentBestLocation.getProvider());
		if (accuracyDelta < 0) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && accuracyDelta <= 200 && isFromSameProvider) {
			return true;
		}
		return false;
	}
}
