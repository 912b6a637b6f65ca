package com.amap.api.services.core;

/**
 * Stand-in for AMap's search SDK (a server's service, not rebuilt): a point in degrees.
 */
public class LatLonPoint {

	public LatLonPoint(double latitude, double longitude) {
	}
}
