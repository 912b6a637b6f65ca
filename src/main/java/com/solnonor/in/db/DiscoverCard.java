/*
 * Serializable record of a card with coordinates, time, owner details and a desire count starting
 * at 0, with no table mapping.
 */
package com.solnonor.in.db;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscoverCard implements Serializable {
  public Integer id;
  public Integer uid;
  public double lat;
  public double lon;
  public Long time;
  public String avatar;
  public String nickname;
  public String restaurantName;
  public String namecardImage;
  public int desireCount = 0;
  /**
   * The list starts empty rather than null; serializing a DiscoverCard requires every Photo in it
   * to be serializable.
   */
  public ArrayList<Photo> images = new ArrayList<Photo>();
  public DiscoverCard(){

  }
}
