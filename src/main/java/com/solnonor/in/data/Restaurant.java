/*
 * A serializable record whose fields start at non-null defaults, mostly empty strings, so most
 * reads need no null check.
 */
package com.solnonor.in.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Restaurant implements Serializable {
	/**
	 * Three fields start at "-" instead of empty, and discount has no initializer, so it alone is
	 * null.
	 */
	public String poiId ="", cityCode = "", city = "", name = "", address = "",
			phone = "", businessHours = "", priceRange = "-",
			cardSupported = "", deliverySupported = "", wifi = "",
			parkingInfo = "-", area = "", businessArea = "", url = "",
			bookingInfo="-",story="",friend_Id="",friend_nickname="",friend_acatar="",discount;
	public Double lat=0.0, lng=0.0;	
	public Integer collected=0,collectct_count=0,friend_gender=0;
	public boolean nightSnack = false;
	public ArrayList<Tag> tags = new ArrayList<Tag>();
}
