/*
 * ORMLite row of the friend_notification table holding a sender's phone, nickname, avatar,
 * experience, gender and uid, plus the message, time and two flags.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "friend_notification")
public class FriendNotification implements Serializable {

  /**
   * ORMLite needs this no-arg constructor to build rows when reading.
   */
  public FriendNotification() {

  }

  /**
   * No field is marked as the id, so rows can't be updated or deleted by id through the DAO.
   */
  @DatabaseField
  public String phone;
  @DatabaseField
  public String nickname;
  @DatabaseField
  public String msg;
  @DatabaseField
  public String avatar;
  @DatabaseField
  public Integer userExp = 1;
  @DatabaseField
  public Integer gender = 0;
  @DatabaseField
  public Integer uid;
  /**
   * The time starts at 0 and both flags start false, so a new notification is unread and not an
   * invite.
   */
  @DatabaseField
  public Long time = 0L;
  @DatabaseField
  public Boolean read = false;
  @DatabaseField
  public Boolean isInviteFriend = false;
}
