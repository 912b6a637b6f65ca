package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's search SDK (a server's service, not rebuilt): the answer to a geocoding
 * request, which the app never makes.
 */
public class GeocodeResult {
}
