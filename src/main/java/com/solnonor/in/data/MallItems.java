/*
 * Serializable public fields only: four ints and two strings, no methods.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class MallItems implements Serializable {
    public int id, score, leftCount, leftDay;
    public String name;
    public String thumb; //url
}
