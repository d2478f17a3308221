// Stand-in for the map SDK's MKLocationManager: hands on fixes from Android's LocationManager
// (GPS and network providers).
package com.baidu.mapapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Fixes come straight from Android's GPS and network providers here, not from the SDK's own
 * location service.
 */
public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// 先交出各定位源最后一次的位置，再持续转发更新
	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, l);
		List<String> all = manager.getAllProviders();
		for (String p : PROVIDERS) {
			if (!all.contains(p)) {
				continue;
			}
			Location last = manager.getLastKnownLocation(p);
			if (last != null) {
				listener.onLocationChanged(last);
			}
			manager.requestLocationUpdates(p, 1000, 0, l, Looper.getMainLooper());
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener l = listeners.remove(listener);
		if (l != null) {
			manager.removeUpdates(l);
		}
	}
}
