/*
 * Serializable holder of a reason, a score and a time.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class ExpRecord implements Serializable {
    public String reason;
    public int score;
    public long time;
}
