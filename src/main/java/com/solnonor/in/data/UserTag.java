/*
 * Serializable public fields only: four strings, no methods.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class UserTag implements Serializable {
	public String name;
	public String kind;
	public String source;
	public String tagtype;
}
