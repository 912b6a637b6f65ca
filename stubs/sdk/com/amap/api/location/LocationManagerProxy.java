package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's location SDK (a device's position service, not rebuilt): the position it
 * reports is the one a setting gives, the "amap_lat", "amap_lon" and "amap_city" preferences of
 * the "DishCamera" file (latitude and longitude as decimal strings). A request delivers that fix
 * once to its listener on the main thread, unless the updates are removed first; with no position
 * set no fix ever arrives, as on a device that finds none.
 */
public class LocationManagerProxy {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		SharedPreferences sp = context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE);
		final String lat = sp.getString("amap_lat", null);
		final String lon = sp.getString("amap_lon", null);
		final String city = sp.getString("amap_city", null);
		listeners.add(listener);
		if (lat == null || lon == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(new AMapLocation(provider, Double.parseDouble(lat),
							Double.parseDouble(lon), city));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}
}
