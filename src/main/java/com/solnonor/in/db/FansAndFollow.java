/*
 * ORMLite row of the fansandfollw table holding the same profile columns as Friend plus the both,
 * followed and type counters.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fansandfollw")
public class FansAndFollow implements Serializable {

  /**
   * ORMLite needs this no-arg constructor to build rows read from the table.
   */
  public FansAndFollow() {

  }

  /**
   * This key is generated on create, so userid, not _id, identifies the user.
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
  @DatabaseField
  public Integer userexp = 1;
  @DatabaseField
  public Integer usergender = 0;
  @DatabaseField
  public String remark;
  /**
   * Stores which local account owns the row.
   */
  @DatabaseField
  public int ownerid;
  /**
   * The both, followed and type counters each default to 0 when unset.
   */
  @DatabaseField
  public Integer both = 0;
  @DatabaseField
  public Integer followed = 0;
  @DatabaseField
  public Integer type = 0;

}
