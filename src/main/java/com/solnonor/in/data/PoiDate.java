/*
 * Holds only public string fields, even the coordinates lat and lon.
 */
package com.solnonor.in.data;

/**
 * //POI信息
 */
public class PoiDate {
	public String poi, name, name_pinyin, address, address_pinyin,
                phone, lat, lon, city_code, city, discount,businessId;

	public void PoiDate() {
	

	}
}
