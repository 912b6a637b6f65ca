/*
 * Serializable holder of a nickname, an avatar and an integer id, with no table mapping.
 */
package com.solnonor.in.db;

import java.io.Serializable;

public class Ate implements Serializable {
    public String nickname;
    public String avatar;
    public Integer id;
}
