/*
 * Serializable pair of a tag name string and an int count.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class SearchrestTag implements Serializable{
	public String tagname;
	public int restcount;

}
