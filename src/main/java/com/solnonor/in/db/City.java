/*
 * ORMLite row of the city table holding a name, pinyin, code, hot index, two online flags, an
 * image and an integer type.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "city")
public class City {
    @DatabaseField
    public String city_name;
    @DatabaseField
    public String city_pinyin;
    @DatabaseField
    public String city_code;
    /**
     * A City built in code holds -1 here until it is assigned; a row read from the table takes the
     * stored value.
     */
    @DatabaseField
    public Integer hot_index = -1;
    @DatabaseField
    public boolean isonline = false;
    @DatabaseField
    public boolean ispre_online = false;
    @DatabaseField
    public String online_image;
    @DatabaseField
    public int type;
}
