/*
 * Public fields only, mostly boxed types, so unset numbers such as time and the ids stay null.
 */
package com.solnonor.in.data;

public class DateComment {
    public String avatar;
    public Long time;
    public String remark;
    public String comment;
    public String userName;
    public Integer postgender;
    public Integer userId;
    public Integer id;
    public Integer targetId;
    public String targetName;
    public String targetRemark;

}
