package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's search SDK (a server's service, not rebuilt): the answer to a
 * reverse-geocoding request.
 */
public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
