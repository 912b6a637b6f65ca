/*
 * A serializable tag record whose type starts as NORMAL, one of three Integer constants from 101
 * to 103.
 */
package com.solnonor.in.data;

import java.io.Serializable;

/**
 * //用于记录用户上传图片时标记的tag
 */
public class PostTag implements Serializable {
    public static final Integer NORMAL = 101;
    public static final Integer PRICE = 102;
    public static final Integer LOCATION = 103;
    public String source;
	public String content;
	public Double xPercent, yPercent;
    /**
     * Boxed but starts at false, not null.
     */
    public Boolean rotated = false;
    public Integer type = NORMAL;
}
