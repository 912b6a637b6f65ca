/*
 * Opens the app's SQLite file through ORMLite and manages its tables and data access objects. On
 * first open onCreate builds 21 tables; when the stored version is older than DATABASE_VERSION,
 * onUpgrade drops the same 21 and calls onCreate again, so every local row is lost. ClearAll
 * empties 15 of those tables but keeps their schemas. Each getter creates one DAO on the shared
 * connection source the first time it is called, caches it in a field, and returns that same
 * instance afterwards. A new table class has to be added to both onCreate and onUpgrade so that a
 * version bump rebuilds it.
 */
package com.solnonor.in.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "dishcamera.db";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so that onUpgrade can reach the app's shared preferences.
     */
    private Context mContext;

    // cached DAOs, created lazily by their getters
    private Dao<Contact, Object> contactsDao = null;
    private Dao<Post, Object> postsDao = null;
    private Dao<Message, Object> messagesDao = null;
    private Dao<PostId, Object> postIdsDao = null;
    private Dao<PendingFriend, Object> pendingsDao = null;
    private Dao<FriendNotification, Object> friendNotificationsDao = null;
    private Dao<Friend, Object> friendsDao = null;
    private Dao<City, Object> citiesDao = null;
    private Dao<History, Object> historyDao = null;
    private Dao<CardTag, Object> cardtagDao = null;
    private Dao<SearchTag, Object> searchtagDao = null;
    private Dao<SearchTagsv2, Object> searchtagv2Dao = null;
    private Dao<Advert, Object> advertDao = null;
    private Dao<AuthFriend, Object> authFriendDao = null;
    private Dao<DateInfo, Object> dateInfoDao = null;
    private Dao<DateInfoId, Object> dateInfoIdDao = null;
    private Dao<Backgrounds, Object> backgroundDao = null;
    private Dao<FansAndFollow, Object> fansDao = null;

    /**
     * A null cursor factory gives SQLite's default cursors; onCreate runs only when the file
     * doesn't exist yet.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Empties 15 tables and leaves Contact, City, CardTag, SearchTag, SearchTagsv2 and Advert
     * untouched. It returns false if any clear throws.
     */
    public boolean ClearAll() {
        boolean success = true;
        // This is the same connection source the cached DAOs were built on, so their later reads
        // see the emptied tables.
        ConnectionSource cs = getConnectionSource();

        try {
            TableUtils.clearTable(cs, Post.class);
            TableUtils.clearTable(cs, PostId.class);
            TableUtils.clearTable(cs, Friend.class);
            TableUtils.clearTable(cs, Card.class);
            TableUtils.clearTable(cs, Message.class);
            TableUtils.clearTable(cs, PendingFriend.class);
            TableUtils.clearTable(cs, Draft.class);
            TableUtils.clearTable(cs, History.class);
            TableUtils.clearTable(cs, DraftImage.class);
            TableUtils.clearTable(cs, AuthFriend.class);
            TableUtils.clearTable(cs, FriendNotification.class);
            TableUtils.clearTable(cs, DateInfo.class);
            TableUtils.clearTable(cs, DateInfoId.class);
            TableUtils.clearTable(cs,Backgrounds.class);
            TableUtils.clearTable(cs, FansAndFollow.class);

        } catch (SQLException e) {
            // Each clear runs separately, so tables listed before the one that threw stay empty
            // and the tables after it keep their rows.
            success = false;
            Log.e(DatabaseHelper.class.getName(), " *** Can't drop databases",
                    e);
        }
        return success;
    }

    /**
     * Creates all 21 tables. An exception is only logged, so if one createTable throws, the tables
     * after it are not created and the database is still recorded at the current version.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase,
                         ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Post.class);
            TableUtils.createTable(connectionSource, PostId.class);
            TableUtils.createTable(connectionSource, Friend.class);
            TableUtils.createTable(connectionSource, Card.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, PendingFriend.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, Draft.class);
            TableUtils.createTable(connectionSource, DraftImage.class);
            TableUtils.createTable(connectionSource, CardTag.class);
            TableUtils.createTable(connectionSource, SearchTag.class);
            TableUtils.createTable(connectionSource, SearchTagsv2.class);
            TableUtils.createTable(connectionSource, Advert.class);
            TableUtils.createTable(connectionSource, AuthFriend.class);
            TableUtils.createTable(connectionSource, FriendNotification.class);
            TableUtils.createTable(connectionSource, DateInfo.class);
            TableUtils.createTable(connectionSource, DateInfoId.class);
            TableUtils.createTable(connectionSource,Backgrounds.class);
            TableUtils.createTable(connectionSource, FansAndFollow.class);
            TableUtils.createTable(connectionSource, History.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),
                    " *** Can't create database", e);
        }
    }

    /**
     * Ignores oldVersion and newVersion and always drops and rebuilds every table, so a bump from
     * 1 to 2 and a bump from 1 to 5 behave the same.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(),
                    "onUpgrade: ****** Upgrading database\n");

            // The true flag ignores errors, so dropping a table that was never created doesn't
            // throw and the loop of drops continues.
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.dropTable(connectionSource, Card.class, true);
            TableUtils.dropTable(connectionSource, Post.class, true);
            TableUtils.dropTable(connectionSource, PostId.class, true);
            TableUtils.dropTable(connectionSource, Friend.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, PendingFriend.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, FriendNotification.class, true);
            TableUtils.dropTable(connectionSource, Draft.class, true);
            TableUtils.dropTable(connectionSource,DraftImage.class,true);
            TableUtils.dropTable(connectionSource, CardTag.class, true);
            TableUtils.dropTable(connectionSource, SearchTag.class, true);
            TableUtils.dropTable(connectionSource, SearchTagsv2.class, true);
            TableUtils.dropTable(connectionSource, Advert.class, true);
            TableUtils.dropTable(connectionSource, AuthFriend.class, true);
            TableUtils.dropTable(connectionSource, DateInfo.class, true);
            TableUtils.dropTable(connectionSource, DateInfoId.class, true);
            TableUtils.dropTable(connectionSource, Backgrounds.class, true);
            TableUtils.dropTable(connectionSource, FansAndFollow.class, true);
            TableUtils.dropTable(connectionSource, History.class, true);
            // Sets imported_uids in the DishCamera preferences to an empty string; commit writes
            // synchronously and its boolean result is not checked.
            SharedPreferences settings = mContext.getSharedPreferences(
                    "DishCamera", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = settings.edit();
            e.putString("imported_uids", "");
            e.commit();

            // after we drop the old databases, we create the new ones
            onCreate(db);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),
                    " *** Can't drop databases", e);
            // Unlike onCreate, a failure here is rethrown unchecked, so opening the database fails
            // instead of going on with tables half dropped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Contact class. It
     * will create it or just give the cached value.
     */
    public Dao<Contact, Object> getContactsDataDao() throws SQLException {
        // If createDao throws, the field stays null and the next call tries again.
        if (contactsDao == null) {
            contactsDao = DaoManager.createDao(getConnectionSource(),
                    Contact.class);
        }
        return contactsDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Post class. It
     * will create it or just give the cached value.
     */
    public Dao<Post, Object> getPostsDataDao() throws SQLException {
        if (postsDao == null) {
            postsDao = DaoManager.createDao(getConnectionSource(), Post.class);
        }
        return postsDao;
    }

    /**
     * Same lazy pattern as the getters above: the first call builds the DAO for PostId and later
     * calls reuse it.
     */
    public Dao<PostId, Object> getPostIdsDataDao() throws SQLException {
        if (postIdsDao == null) {
            postIdsDao = DaoManager
                    .createDao(getConnectionSource(), PostId.class);
        }
        return postIdsDao;
    }

    public Dao<Message, Object> getMessagesDataDao() throws SQLException {
        if (messagesDao == null) {
            messagesDao = DaoManager.createDao(getConnectionSource(),
                    Message.class);
        }
        return messagesDao;
    }

    public Dao<PendingFriend, Object> getPendingDataDao() throws SQLException {
        if (pendingsDao == null) {
            pendingsDao = DaoManager.createDao(getConnectionSource(),
                    PendingFriend.class);
        }
        return pendingsDao;
    }

    public Dao<Friend, Object> getFriendDataDao() throws SQLException {
        if (friendsDao == null) {
            friendsDao = DaoManager.createDao(getConnectionSource(),
                    Friend.class);
        }
        return friendsDao;
    }

    /**
     * City, like CardTag, SearchTag rows, FriendNotification, DateInfo, DateInfoId and
     * Backgrounds, declares no id field, so this DAO supports create and queries but not id-based
     * update or delete.
     */
    public Dao<City, Object> getCitiesDataDao() throws SQLException {
        if (citiesDao == null) {
            citiesDao = DaoManager.createDao(getConnectionSource(), City.class);
        }
        return citiesDao;
    }

    public Dao<FriendNotification, Object> getFriendNotificationDataDao() throws SQLException {
        if (friendNotificationsDao == null) {
            friendNotificationsDao = DaoManager.createDao(getConnectionSource(), FriendNotification.class);
        }
        return friendNotificationsDao;
    }

    public Dao<History, Object> getHistoryDataDao() throws SQLException {
        if (historyDao == null) {
            historyDao = DaoManager.createDao(getConnectionSource(), History.class);
        }
        return historyDao;
    }

    public Dao<CardTag, Object> getCardTagsDataDao() throws SQLException {
        if (cardtagDao == null) {
            cardtagDao = DaoManager.createDao(getConnectionSource(),
                    CardTag.class);
        }
        return cardtagDao;
    }

    /**
     * The name is kept as it stands because callers elsewhere use it; the same applies to the v2
     * getter below.
     */
    public Dao<SearchTag, Object> getSeaerchTagDatDao() throws SQLException {
        if (searchtagDao == null) {
            searchtagDao = DaoManager.createDao(getConnectionSource(),
                    SearchTag.class);
        }
        return searchtagDao;
    }

    public Dao<SearchTagsv2, Object> getSeaerchTagv2DatDao() throws SQLException {
        if (searchtagv2Dao == null) {
            searchtagv2Dao = DaoManager.createDao(getConnectionSource(),
                    SearchTagsv2.class);
        }
        return searchtagv2Dao;
    }

    /**
     * Advert's id is generated, so create through this DAO writes the new key back into the
     * object.
     */
    public Dao<Advert, Object> getAdvertDatDao() throws SQLException {
        if (advertDao == null) {
            advertDao = DaoManager.createDao(getConnectionSource(),
                    Advert.class);
        }
        return advertDao;
    }

    /**
     * AuthFriend uses a caller-set Integer id, so queryForId and createOrUpdate work with that
     * value.
     */
    public Dao<AuthFriend, Object> getAuthFriendDatDao() throws SQLException {
        if (authFriendDao == null) {
            authFriendDao = DaoManager.createDao(getConnectionSource(), AuthFriend.class);
        }
        return authFriendDao;
    }

    public Dao<DateInfo, Object> getDateInfoDataDao() throws SQLException {
        if (dateInfoDao == null) {
            dateInfoDao = DaoManager.createDao(getConnectionSource(), DateInfo.class);
        }
        return dateInfoDao;
    }

    public Dao<DateInfoId, Object> getDateInfoIdDataDao() throws SQLException {
        if (dateInfoIdDao == null) {
            dateInfoIdDao = DaoManager.createDao(getConnectionSource(), DateInfoId.class);
        }
        return dateInfoIdDao;
    }

    /**
     * Backgrounds has no id field, so only queries, create and delete by matching fields apply
     * here.
     */
    public Dao<Backgrounds, Object> getBackgroundDao() throws SQLException {
        if (backgroundDao == null) {
            backgroundDao = DaoManager.createDao(getConnectionSource(), Backgrounds.class);
        }
        return backgroundDao;
    }

    /**
     * FansAndFollow has a generated _id, so rows gain their key on create.
     */
    public Dao<FansAndFollow, Object> getFansDao() throws SQLException {
        if (fansDao == null) {
            fansDao = DaoManager.createDao(getConnectionSource(),FansAndFollow.class);
        }
        return fansDao;
    }
}
