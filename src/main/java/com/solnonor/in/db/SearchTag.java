package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A restaurant search tag and how many restaurants carry it. */
@DatabaseTable(tableName = "search_tags")
public class SearchTag {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String tagname;
    @DatabaseField
    public int restcount;

    public SearchTag() {

    }
}
