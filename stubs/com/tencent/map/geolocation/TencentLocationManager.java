// Stand-in for the Tencent location SDK's TencentLocationManager (a device service; no registry
// serves the SDK). It reports the position set by the Java system properties location.lat,
// location.lng, location.city and location.citycode (defaults: 39.9087, 116.3975, 北京市, 110000),
// with the nearest places of the stand-in place list as POIs, to each listener on the main looper:
// at once, then every request interval, until removeUpdates. Written from the app's calls.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.PlaceList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

	private static TencentLocationManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(locate(), 0, "OK");
				if (updates.get(listener) == this) { // not removed or replaced by the listener
					handler.postDelayed(this, request.getInterval());
				}
			}
		};
		updates.put(listener, report);
		handler.post(report);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		Runnable report = updates.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	private static TencentLocation locate() {
		double lat = Double.parseDouble(System.getProperty("location.lat", "39.9087"));
		double lng = Double.parseDouble(System.getProperty("location.lng", "116.3975"));
		List<TencentPoi> pois = new ArrayList<TencentPoi>();
		try {
			for (PlaceList.Place p : PlaceList.nearest(lat, lng, 3)) {
				pois.add(new TencentPoi(p.name));
			}
		} catch (IOException e) {
			// No place list: the position comes without POIs.
		}
		return new TencentLocation(lat, lng, System.getProperty("location.city", "北京市"),
				System.getProperty("location.citycode", "110000"), pois);
	}
}
