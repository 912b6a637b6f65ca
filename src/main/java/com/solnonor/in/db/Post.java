package com.solnonor.in.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solnonor.in.data.PostTag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dish card as the feeds, topics and diary show it, and as the card editor saves it locally.
 * localId is generated on insert; cardId is the server's id (null until the card is uploaded).
 */
@DatabaseTable(tableName = "posts")
public class Post implements Serializable {

    @DatabaseField(generatedId = true)
    public int localId;
    /** The feed this row caches, e.g. "discover_recommend"; null for a card of one's own. */
    @DatabaseField
    public String listType;
    @DatabaseField
    public Integer cardId;
    @DatabaseField
    public int circleId;
    @DatabaseField
    public Integer recommendId;
    @DatabaseField
    public String recommendCategory;
    @DatabaseField
    public int postUserId;
    @DatabaseField
    public String postUserNickname;
    @DatabaseField
    public String postUserAvatar = "";
    @DatabaseField
    public int postgender;
    @DatabaseField
    public int postUserexp = 1;
    @DatabaseField
    public int createdUserId;
    @DatabaseField
    public String createdUserAvatar;
    @DatabaseField
    public String comment;
    @DatabaseField
    public String poiId;
    @DatabaseField
    public String restName;
    @DatabaseField
    public String address;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String businessCardUrl;
    @DatabaseField
    public String citycode;
    @DatabaseField
    public double lat;
    @DatabaseField
    public double lng;
    @DatabaseField
    public String shareId;
    /** ms since the epoch. */
    @DatabaseField
    public long postAt;
    /** The meal: 1 breakfast, 2 lunch, 3 dinner, 4 late-night, 5 afternoon tea. */
    @DatabaseField
    public int type;
    @DatabaseField
    public int likeCount;
    @DatabaseField
    public int desireCount;
    @DatabaseField
    public boolean like;
    @DatabaseField
    public boolean desired;
    @DatabaseField
    public boolean isLocalCreated;
    @DatabaseField
    public boolean uploaded;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Photo> images = new ArrayList<Photo>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<PostTag> tags = new ArrayList<PostTag>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Social> socials = new ArrayList<Social>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Comment> comments = new ArrayList<Comment>();

    public Post() {

    }
}
