package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A reply of the messages endpoint, kept whole as JSON. */
@DatabaseTable(tableName = "messages")
public class Message {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String json;
    @DatabaseField
    public boolean isFriendRead = false;

    public Message() {

    }
}
