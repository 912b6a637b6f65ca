/*
 * ORMLite row of the backgrounds table holding an id, a url, a priority and a userId.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "backgrounds")
public class Backgrounds implements Serializable {
    /**
     * This is a plain column, not the table's key, so DAO calls that need an id field, such as
     * update or deleteById, can't be used on this table.
     */
    @DatabaseField
    public Integer id;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer priority;
    @DatabaseField
    public Integer userId;
}
