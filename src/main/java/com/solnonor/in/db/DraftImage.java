/*
 * ORMLite row of the draftimage table holding one image's original and edited paths, name, url,
 * icon, page and a selection flag.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "draftimage")
public class DraftImage {
	/**
	 * The database assigns this key on create, and ORMLite writes it back into the object.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String originpic;
	@DatabaseField
	public String editpic;
	@DatabaseField
	public String name = "";
	@DatabaseField
	public String url;
	@DatabaseField
	public int icon;
	@DatabaseField
	public int page;
	/**
	 * A new DraftImage starts selected and its name starts as an empty string.
	 */
	@DatabaseField
	public boolean isSel = true;
}
