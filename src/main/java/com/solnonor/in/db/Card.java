/*
 * ORMLite row of the cards table holding a card's owner, time, names, type, remark, owner comment
 * and a list of photos.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "cards")
public class Card implements Serializable {
    @DatabaseField
    public Integer id;
    @DatabaseField
    public Integer uid;
    @DatabaseField
    public Long time;
    @DatabaseField
    public String avatar;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String restaurantName;
    @DatabaseField
    public String foodName;
    @DatabaseField
    public String namecardImage;
    @DatabaseField
    public Integer type;
    /**
     * ORMLite stores the whole list as one Java-serialized blob, so every Photo must be
     * serializable, the images can't be filtered in a query, and an incompatible change to Photo
     * can stop stored rows from being read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Photo> images = new ArrayList<Photo>();
    @DatabaseField
    public String remark;
    @DatabaseField
    public String ownerComment;
}
