package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (a device's position service, not rebuilt): a position fix with
 * the name of its city.
 */
public class AMapLocation extends android.location.Location {

	private final String city;

	public AMapLocation(String provider, double latitude, double longitude, String city) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
