/*
 * Serializable public fields only: four strings and three ints.
 */
package com.solnonor.in.data;

import java.io.Serializable;

public class Specialtopic implements Serializable{
         public String title,description,image,cardtag;
         public int priority,id,praiseid;
}
