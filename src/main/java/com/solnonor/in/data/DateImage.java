/*
 * Serializable public fields only; postTime is boxed and stays null until set.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class DateImage implements Serializable{
	public String imageUrl,userAvatar,userNickname;
	public int cardId,userId,exp,gender,userexp,score;
	public Long postTime;
}
