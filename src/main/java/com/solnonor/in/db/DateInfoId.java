/*
 * ORMLite row of the date_info_ids table pairing a listName with an id and an order value.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "date_info_ids")
public class DateInfoId implements Serializable {

    /**
     * No field is marked as the id, so rows are matched by column values rather than by key.
     */
    @DatabaseField
    public String listName;
    @DatabaseField
    public Integer id;
    @DatabaseField
    public Integer order;

    public DateInfoId() {

    }


}
