package com.solnonor.in.db;

import java.io.Serializable;

/** One picture of a card: its URL (or local path), upload key, original file and name. */
public class Photo implements Serializable {

    public String url;
    public String saveKey;
    public String originPic;
    public String name;

    public Photo() {

    }
}
