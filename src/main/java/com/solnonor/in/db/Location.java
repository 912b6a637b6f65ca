package com.solnonor.in.db;

import java.io.Serializable;

/** A position with its city; cityCode "china" means no particular city. */
public class Location implements Serializable {

    public double lat;
    public double lon;
    public String cityCode;
    public String cityName;
    public String address;

    public Location() {

    }
}
