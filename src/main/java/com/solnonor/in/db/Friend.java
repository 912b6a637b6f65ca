/*
 * ORMLite row of the friends table holding one contact's user id, nickname, note, phone, pinyin,
 * avatar, experience, gender, remark and owner id.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "friends")
public class Friend {

    /**
     * ORMLite needs this no-arg constructor to create instances when reading rows.
     */
    public Friend() {

    }

    /**
     * The database generates this row key on create; userid holds the user's own id.
     */
    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField
    public int userid;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String note;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String namepinyin;
    @DatabaseField
    public String avatar;
    /**
     * A new Friend holds 1 for experience and 0 for gender until they are assigned.
     */
    @DatabaseField
    public Integer userexp = 1;
    @DatabaseField
    public Integer usergender = 0;
    @DatabaseField
    public String remark;
    @DatabaseField
    public int ownerid;
}
