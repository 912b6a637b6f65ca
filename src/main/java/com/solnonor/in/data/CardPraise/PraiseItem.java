/*
 * Public-field record of one user's id, gender, friendship, nickname, avatar, exp and creation
 * time.
 */
package com.solnonor.in.data.CardPraise;

public class PraiseItem {
    public int user_id;
    public int gender;
    public String friendship;
    public String nickname;
    public String avatar;
    public int exp;
    public long created_at;
}
