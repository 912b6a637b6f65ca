package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's search SDK (a server's service, not rebuilt): a reverse-geocoding request for
 * a point, a radius in metres and a coordinate system.
 */
public class RegeocodeQuery {

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
