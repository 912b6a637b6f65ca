/*
 * A serializable record whose images list starts empty, with two int ids, a long time and two
 * strings.
 */
package com.solnonor.in.data;

import com.solnonor.in.db.Photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * //日记列表显示的实体
 */
public class DiaryPost implements Serializable{
	public ArrayList<Photo> images = new ArrayList<Photo>();
	public int cardId;
    public int createId;
    public long time;
    public String cityCode,restName;
}
