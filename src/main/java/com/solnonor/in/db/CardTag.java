/*
 * ORMLite row of the cardtag table with four string columns: kind, name, source and tagtype.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "cardtag")
public class CardTag implements Serializable {

    /**
     * No field is marked as the id, so rows can be created and queried but not updated or deleted
     * by id.
     */
    @DatabaseField
    public String kind;
    @DatabaseField
    public String name;
    @DatabaseField
    public String source;
    @DatabaseField
    public String tagtype;

}
