/*
 * A serializable record of public fields with no methods; every list and the map start empty
 * rather than null, so callers can add to them without a check.
 */
package com.solnonor.in.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DateDetail implements Serializable {
    public int dateId, status, limitType, payType, commentCount, inviteeCount,
            number, price, imageCount, isopen, checkStatus,publisherId;
    public String remark, poiId, restName, punishment, address, title, cover;
    public Double lat,lng;
    public String nickname, avatar, cityCode, phone, userPhone, latestPhone,shareId;
    /**
     * Starts at 1, unlike the other ints, which start at 0.
     */
    public int userExp = 1;
    public int gender = 0;
    /**
     * Boxed, yet starts at 0 rather than null.
     */
    public Long publishTime = (long) 0;// 发布的时间
    public boolean showMember = true;
    public long frequency;// 访问量
    public ArrayList<String> disheslist = new ArrayList<String>();
    public ArrayList<User> applicants = new ArrayList<User>();
    public ArrayList<User> confirmlist = new ArrayList<User>();
    public ArrayList<DateImage> iamges = new ArrayList<DateImage>();
    public HashMap<Integer, User> haseUser = new HashMap<Integer, User>();

}
