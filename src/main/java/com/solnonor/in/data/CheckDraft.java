/*
 * A serializable set of public fields with no behaviour; some use sentinel defaults, such as -1
 * for price and both times and 0 for avgprice.
 */
package com.solnonor.in.data;

import java.io.Serializable;

/**
 *补录草稿
 */
public class CheckDraft implements Serializable {
	
	public String shopname;	//店名
	public String businessId;
	public String poiId;
	public String address;
	public String city=null,cityadcode=null;
	/**
	 * Boxed, so they stay null until set.
	 */
	public Double lat,lng;
	public boolean isRestaurant=false;
	public String citycode=null;//global 等
	public double price=-1;
	public Integer avgprice=0;
	public String shoptel; 
	public String eventTag;	//活动标签选择
	public String dateTitle;//聚餐主题
	public Integer dateId;
	public long staretime=-1,endtime=-1;
	public String originPicPath;
	public String uesrPicPath;
	public Integer creadCardType;
	

}
