/*
 * ORMLite row of the date_infos table describing one date: its status values, pay and limit types,
 * invitee number, publisher profile, applicant count, title, restaurant name, publish time and an
 * old-date flag.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "date_infos")
public class DateInfo {

    /**
     * ORMLite builds rows through this no-arg constructor when reading results.
     */
    public DateInfo() {

    }


    @DatabaseField
    public Integer checkStatus;
    @DatabaseField
    public Integer Status;
    @DatabaseField
    public Integer payType;
    @DatabaseField
    public Integer InviteeNumber;
    @DatabaseField
    public Integer limitType;
    @DatabaseField
    public Integer publisherId;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String avatar;
    /**
     * A DateInfo built in code holds 1 here until it is assigned.
     */
    @DatabaseField
    public Integer userExp = 1;
    @DatabaseField
    public Integer gender = 0;
    @DatabaseField
    public Integer applicantCount;
    /**
     * This is a plain int column, not the table key, and it is 0 until assigned.
     */
    @DatabaseField
    public int dateId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String restName;
    /**
     * Defaults to 0 and false, so a DateInfo that was never filled still has non-null values here.
     */
    @DatabaseField
    public Long publishTime = 0L;
    @DatabaseField
    public Boolean isOldDate = false;


}
