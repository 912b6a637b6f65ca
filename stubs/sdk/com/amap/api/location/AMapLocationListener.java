package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for AMap's location SDK (a device's position service): the listener that fixes go to.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
