// Stand-in for the map SDK's CoordinateConvert: no offset is applied here, the point goes through
// the Bundle unchanged.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
	public static Bundle fromWgs84ToBaidu(GeoPoint p) {
		Bundle b = new Bundle();
		b.putInt("x", p.getLongitudeE6());
		b.putInt("y", p.getLatitudeE6());
		return b;
	}

	public static GeoPoint bundleDecode(Bundle b) {
		return new GeoPoint(b.getInt("y"), b.getInt("x"));
	}
}
