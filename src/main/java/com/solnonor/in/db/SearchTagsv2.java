package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A search tag of the second list, grouped by kind. */
@DatabaseTable(tableName = "search_tags_v2")
public class SearchTagsv2 {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String kind;
    @DatabaseField
    public String tagname;

    public SearchTagsv2() {

    }
}
