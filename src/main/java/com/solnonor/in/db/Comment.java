/*
 * Serializable record of a comment, with no table mapping: its id, text, author and target
 * details, both remarks and a Long time.
 */
package com.solnonor.in.db;

import java.io.Serializable;

public class Comment implements Serializable {
  public Integer id;
  public String comment;
  public Integer userId;
  public String userName;
  public String avatar;
  public Integer userExp;
  public Integer targetId;
  public String targetName;
  public String remark;
  public String targetRemark;
  public Long time;
}
