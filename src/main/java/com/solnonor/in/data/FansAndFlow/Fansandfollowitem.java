/*
 * Record of one user's contact and profile fields; when unset, gender, user_exp, both and followed
 * hold 0, 1, 0 and 0.
 */
package com.solnonor.in.data.FansAndFlow;

public class Fansandfollowitem {

  public int id;
  public String phone;
  public String remark_name;
  public String pinyin;
  public int gender = 0;
  public String nickname;
  public String avatar;
  public Integer user_exp = 1;
  public Integer both = 0;
  public Integer followed = 0;
}
