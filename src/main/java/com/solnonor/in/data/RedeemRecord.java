/*
 * Serializable public fields only; status is a plain boolean, so it starts false.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class RedeemRecord implements Serializable {
    public int id, score;
    public boolean status;
    public long time;
    public String name;
    public String thumb;
    public String express, expressNumber;
}
