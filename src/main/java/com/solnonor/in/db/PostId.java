package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The order of the cards in a cached list, as DateInfoId keeps it for dates. */
@DatabaseTable(tableName = "post_ids")
public class PostId {

    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField
    public String listName;
    @DatabaseField
    public Integer cardId;
    @DatabaseField
    public Integer order;

    public PostId() {

    }
}
