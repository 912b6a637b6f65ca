/*
 * Stores one message-box notification as a row of the ORMLite table history. Its fields hold the
 * sender, the card, comment or event the notification refers to, and four read flags. compareTo
 * orders rows by time descending, so sorting a list puts the newest first.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification of the message box, by type (1 want, 12 like, 3 comment, 9 chat, 4-7, 10, 11,
 * 13-31 messages), or an event (type 8, times in seconds). time is in ms for the other types.
 * Sorts newest first.
 */
@DatabaseTable(tableName = "history")
public class History implements Comparable<History> {

    /**
     * generatedId lets the database assign the key on insert, so a new History is created with id
     * left null.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public Integer type;
    @DatabaseField
    public Integer uid;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String avatar = "";
    @DatabaseField
    public Integer usergender = 0;
    @DatabaseField
    public Integer userexp = 1;
    @DatabaseField
    public Long time = 0L;
    @DatabaseField
    public String image;
    @DatabaseField
    public String comment = "";
    @DatabaseField
    public Integer parentId;
    @DatabaseField
    public String parentNickname;
    @DatabaseField
    public String description;
    @DatabaseField
    public Integer cardId;
    @DatabaseField
    public Integer postUserId;
    @DatabaseField
    public long postTime;
    @DatabaseField
    public long sourcePostTime;
    @DatabaseField
    public Integer eventId;
    @DatabaseField
    public String poiId;
    @DatabaseField
    public String eventUrl;
    @DatabaseField
    public long eventStartTime;
    @DatabaseField
    public long eventFinishTime;
    @DatabaseField
    public boolean isMessageInteractiveRead = false;
    @DatabaseField
    public boolean isCommentRead = false;
    @DatabaseField
    public boolean isChatInfoRead = false;
    @DatabaseField
    public boolean isMessageBoxInfoRead = false;

    public History() {

    }

    @Override
    public int compareTo(History another) {
        long mine = time == null ? 0 : time;
        long theirs = another.time == null ? 0 : another.time;
        // A null time counts as 0, so it sorts after any positive time. For times 200 and 100,
        // comparing the first to the second returns -1, which places the 200 entry first.
        return mine < theirs ? 1 : (mine == theirs ? 0 : -1);
    }
}
