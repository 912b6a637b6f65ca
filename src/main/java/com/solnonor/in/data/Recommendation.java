/*
 * Public fields only: an int id and two strings, no methods.
 */
package com.solnonor.in.data;

public class Recommendation {
    public int id;
    public String nickname;
    public String content;
}
