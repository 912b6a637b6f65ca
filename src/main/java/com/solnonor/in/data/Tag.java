/*
 * Serializable pair of an int cardId and a desc string.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class Tag implements Serializable {
	public int cardId;
	public String desc;
}
