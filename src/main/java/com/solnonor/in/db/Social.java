package com.solnonor.in.db;

import java.io.Serializable;

/** A user who liked a card. gender 0 is female. */
public class Social implements Serializable {

    public int id;
    public String nickname;
    public String avatar = "";
    public int gender;

    public Social() {

    }
}
