/*
 * Serializable public fields only: four ints and three strings.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class User implements Serializable {
	public int id, gender, status,userexp;
	public String phone, nickname, avatar;
}
