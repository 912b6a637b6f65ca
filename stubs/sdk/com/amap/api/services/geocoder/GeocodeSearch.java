package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's search SDK (a server's service, not rebuilt): reverse geocoding answers, on
 * the main thread with code 0 (success), the address that a setting gives, the "amap_address"
 * preference of the "DishCamera" file (none when it is unset).
 */
public class GeocodeSearch {

	private final Context context;
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final String address = context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE)
				.getString("amap_address", null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0);
				}
			}
		});
	}
}
