/*
 * ORMLite row of the draft table holding one unsaved card: its picture paths, shop details, flags,
 * location, time range, price, city, owner comment, POI, date id and tags.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solnonor.in.data.PostTag;

import java.util.ArrayList;

@DatabaseTable(tableName = "draft")
public class Draft {
	/**
	 * The key is set by the caller rather than generated, so creating a second draft with the same
	 * id fails.
	 */
	@DatabaseField(id=true)
	public int id;
	@DatabaseField
	public String originPicPath;
	@DatabaseField
	public String usePicPath;
	@DatabaseField
	public String sharePicPath;
	/**
	 * The field name is kept as it stands, because ORMLite derives the column name from it.
	 */
	@DatabaseField
	public String uesrPicPath;
	@DatabaseField
	public String shopname;
	@DatabaseField
	public String shoptel;
	@DatabaseField
	public String address;
	@DatabaseField
	public String businesscard;
	@DatabaseField
	public Integer creadCardType;
	@DatabaseField
	public boolean isLocationed;
	@DatabaseField
	public boolean isShare;
	@DatabaseField
	public long time;
	@DatabaseField
	public boolean isRestaurant = false;
	@DatabaseField
	public boolean showincardlist = false;
	/**
	 * The coordinates start at -1 and the time type at -1 until they are assigned.
	 */
	@DatabaseField
	public double lat = -1;
	@DatabaseField
	public double lng = -1;
	@DatabaseField
	public int timetype = -1;
	@DatabaseField
	public int cardtype = 1;
	/**
	 * The start and end times start at -1 until they are assigned.
	 */
	@DatabaseField
	public long staretime = -1;
	@DatabaseField
	public long endtime = -1;
	@DatabaseField
	public String city = null;
	@DatabaseField
	public double price = -1;
	/**
	 * The average price starts at 0 while price starts at -1, so the two have different unset
	 * values.
	 */
	@DatabaseField
	public int avgprice = 0;
	@DatabaseField
	public String cityadcode = null;
	/**
	 * Starts as an empty string rather than null, unlike the other string fields.
	 */
	@DatabaseField
	public String ownercomment = "";
	@DatabaseField
	public String poiId;
	@DatabaseField
	public int dateid = 0;
	/**
	 * The whole list is stored as one Java-serialized blob, so each PostTag must be serializable
	 * and the tags can't be filtered in a query.
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	public ArrayList<PostTag> tags = new ArrayList<PostTag>();
}
