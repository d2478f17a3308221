// Stand-in for the map SDK's MKSearch: only reverse geocoding, answered with the point's own
// coordinates as the address (no place names are known here).
package com.baidu.mapapi;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	// 结果在主线程回调 onGetAddrResult
	public int reverseGeocode(final GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = String.format(Locale.US, "%.5f,%.5f",
						point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
