/*
 * ORMLite row of the auth_friends table pairing an ownerId with a uid.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "auth_friends")
public class AuthFriend implements Serializable {

    /**
     * This key is set by the caller rather than generated, so creating a second row with the same
     * id fails.
     */
    @DatabaseField(id = true)
    public Integer id;
    @DatabaseField
    public Integer ownerId;
    @DatabaseField
    public Integer uid;
}
