/*
 * One new-fan row, created by ResourceTaker.addPendingFriend with no duplicate check, so a uid may
 * repeat; removePendingFriendByUID deletes every row of that uid.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A user who started following the signed-in user: a new fan. */
@DatabaseTable(tableName = "pending_friends")
public class PendingFriend {

    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField
    public int uid;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String avatar = "";
    @DatabaseField
    public String phone;
    @DatabaseField
    public Integer userexp = 1;
    @DatabaseField
    public Integer usergender = 0;
    @DatabaseField
    public Integer both = 0;
    /**
     * Device clock in ms at the moment the row is stored, not a server time.
     */
    @DatabaseField
    public long time;

    public PendingFriend() {

    }
}
