/*
 * Shows either the users the current user follows or the user's fans as a list sorted by pinyin
 * and grouped under letter headers, with a side bar to jump to a letter and a search box.
 * onCreateView reads the kind and calls init, which wires the views and asks the server for
 * contacts. The callback replaces the stored rows of that kind in one transaction and passes the
 * new list to parseFriendList. parseFriendList inserts header rows and records the offsets the
 * side bar uses. Following or unfollowing from a row posts to the server and, on success, runs
 * init again.
 */
package com.solnonor.in.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.UmengFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.InviteFriendActivity;
import com.solnonor.in.NewFansActivity;
import com.solnonor.in.R;
import com.solnonor.in.SearchPhoneActivity;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FansAndFollow;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.ui.ListSideBar;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapter and side-bar bookkeeping are all rebuilt by init, so init can run again after a
 * follow change without creating a second fragment.
 */
public class FansAndFollowSubFragment extends UmengFragment {

    private EditText searchInput;
    private ListView friendList;
    private LayoutInflater inflater;

    private DatabaseHelper databaseHelper;

    /**
     * Both preset bitmaps are loaded once, because init only fills them while they are null, and
     * then reused for every row and every later init call.
     */
    private Bitmap defaultfamanAvatar;
    private Bitmap defaultmanAvatar;

    private ListSideBar sideBar;

    /**
     * Letter tags in the order parseFriendList found them; they become the side bar's entries.
     */
    private List<String> siderText;
    /**
     * Maps a header tag to the index, in the sorted list without headers, of the first friend
     * under that tag.
     */
    private Map<String, Integer> positions;
    public SharedPreferences sharedPreferences;
    /**
     * Mirrors the "fans_count" preference. onResume refreshes this field, but the badge text is
     * only set in init.
     */
    int newfans = 0;

    /**
     * Header tags in insertion order, so indexOf(tag) counts the headers placed before that tag in
     * the adapter's list.
     */
    private List<String> postionlist = new ArrayList<String>();

    private FriendsAdapter friendAdapter;

    /**
     * Also read by searchFriend to filter rows by type, and by getView to choose the follow
     * button's look for rows that are not mutual.
     */
    int kind;

    /**
     * Rows of this owner and kind read back from the database when the search box is cleared.
     */
    private List<FansAndFollow> dbList = new ArrayList<FansAndFollow>();

    public FansAndFollowSubFragment() {

    }

    /**
     * kind picks both the server array and the stored row type: 0 uses "follows" and type 0, any
     * other value uses "fans" and type 1. It is kept in the arguments, so a fragment that the
     * system recreates through the no-argument constructor gets it back in onCreateView.
     */
    public FansAndFollowSubFragment(int kind) {
        Log.i(getClass().getName(), "Sub kind=" + kind);
        this.kind = kind;
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        setArguments(args);
        fanslist = new ArrayList<FansAndFollow>();
        dbList = new ArrayList<FansAndFollow>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fansandfollow, container, false);
        // Arguments take precedence over the field, so the kind survives the system recreating the
        // fragment through the empty constructor.
        kind = getArguments() != null ? getArguments().getInt("kind") : kind;

        cQuery = new PelrinorQuery(getActivity(), view);
        // This preference file holds "fans_count", which onResume, init and the new-fans click
        // read or reset.
        sharedPreferences = getActivity().getSharedPreferences("DishCamera", getActivity().MODE_PRIVATE);

        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the field is updated here, so a changed count shows up in the badge the next time
        // init runs.
        newfans = sharedPreferences.getInt("fans_count", 0);

    }

    public void init() {
        siderText = new ArrayList<String>();
        // The helper serves both the search queries and the transaction in the server callback.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);

        friendAdapter = new FriendsAdapter();

        inflater = LayoutInflater.from(getActivity());

        // The null checks keep a repeated init call from loading the default images again.
        if (defaultmanAvatar == null) {
            defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
        }

        if (defaultfamanAvatar == null) {
            defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
        }

        searchInput = cQuery.id(R.id.search_input).getEditText();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text hides the side bar and shows raw search results with no header
                // rows, since its letter offsets would not match them.
                if (s.length() > 0) {
                    sideBar.setVisibility(View.GONE);
                    friendAdapter.setData(searchFriend(s.toString()));
                } else {
                    // Clearing the text rereads this owner's rows of the current kind, sorts them
                    // and regroups them; parseFriendList also makes the side bar visible again.
                    sideBar.setVisibility(View.VISIBLE);
                    try {
                        dbList = databaseHelper.getDao(FansAndFollow.class).queryBuilder().where().
                                eq("ownerid", ResourceTaker.userInfo.userId).and().eq("type", kind).query();

                        Collections.sort(dbList, new NikeNameComparator());
                        parseFriendList(dbList);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cQuery.id(R.id.layout_add_fans).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge is hidden and the stored count reset to 0 before NewFansActivity
                // opens. commit writes the preference synchronously.
                cQuery.id(R.id.txt_newfans_Number).gone();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("fans_count", 0);
                editor.commit();
                startActivity(new Intent(getActivity(), NewFansActivity.class));
            }
        });


        friendList = cQuery.id(R.id.friend_list).getListView();
        friendList.setAdapter(friendAdapter);

        sideBar = (ListSideBar) cQuery.id(R.id.friend_sider_text).getView();
        // The adapter index of a header is its friend index plus the number of headers before it.
        // Headers A at friend 0 and B at friend 3 give the list A, f0, f1, f2, B, f3, so B sits at
        // 3 + indexOf("B") = 3 + 1 = 4.
        sideBar.setOnLetterChangedListener(new ListSideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                friendList.setSelection(positions.get(s) + postionlist.indexOf(s));
            }
        });
        cQuery.id(R.id.layout_invite_friend).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "friend_list_invite");
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            }
        });

        cQuery.id(R.id.layout_search_friend).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "friend_list_search");
                startActivity(new Intent(getActivity(), SearchPhoneActivity.class));
            }
        });

        // The badge shows the stored count only when it is above zero; otherwise it is removed
        // from the layout.
        newfans = sharedPreferences.getInt("fans_count", 0);
        if (newfans > 0) {
            cQuery.id(R.id.txt_newfans_Number).text(newfans + "").visible();
        } else {
            cQuery.id(R.id.txt_newfans_Number).gone();
        }

        //加载好友列表
        cQuery.ajax(String.format(ResourceTaker.getGetContactURL(), ResourceTaker.userInfo.authToken),
                JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        if (object != null) {
                            Log.i(getClass().getName(), "friend call back url = " + url);
                            try {
                                // Only result_code 1 is handled. A missing "fans" or "follows" key
                                // makes getJSONArray throw into the empty catch below, and then
                                // neither the table nor the list changes.
                                if (object.getInt("result_code") == 1) {
                                    JSONArray fansarray = object.getJSONArray("fans");
                                    JSONArray followarray = object.getJSONArray("follows");
                                    Dao<FansAndFollow, Object> fansDao;
                                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                                    // The delete and the inserts below are one transaction: kept
                                    // together on success, rolled back when any of them throws.
                                    db.beginTransaction();
                                    try {
                                        // The list is cleared even when the chosen array turns out
                                        // empty. In that case no rows are deleted or inserted, and
                                        // the adapter is then given the empty list.
                                        fanslist.clear();
                                        // Only the array matching kind is used: kind 0 stores
                                        // "follows" with type 0, any other kind stores "fans" with
                                        // type 1.
                                        if (kind == 0) {
                                            if (followarray != null && followarray.length() > 0) {
                                                fansDao = databaseHelper.getFansDao();
                                                DeleteBuilder<FansAndFollow, Object> fansDeleteBuilder = fansDao.deleteBuilder();
                                                // The delete matches on type alone, and the inserts
                                                // that follow stamp ownerid with the current user.
                                                fansDeleteBuilder.where().eq("type", 0);
                                                fansDao.delete(fansDeleteBuilder.prepare());

                                                for (int i = 0; i < followarray.length(); i++) {
                                                    JSONObject jsonobject = followarray.getJSONObject(i);
                                                    FansAndFollow friend = new FansAndFollow();
                                                    friend.avatar = jsonobject.getString("avatar");
                                                    friend.userid = jsonobject.getInt("id");
                                                    friend.nickname = jsonobject.getString("nickname");
                                                    friend.phone = jsonobject.getString("phone");
                                                    friend.namepinyin = jsonobject.getString("pinyin");
                                                    // The server's "remark_name" fills both note and
                                                    // remark. note is what getView shows in place of the
                                                    // nickname and what the search matches.
                                                    friend.note = jsonobject.getString("remark_name");
                                                    friend.remark = jsonobject.getString("remark_name");
                                                    friend.userexp = jsonobject.getInt("user_exp");
                                                    friend.usergender = jsonobject.getInt("gender");
                                                    friend.both = jsonobject.getInt("both");
                                                    friend.followed = jsonobject.getInt("followed");
                                                    friend.type = 0;
                                                    friend.ownerid = ResourceTaker.userInfo.userId;
                                                    fansDao.create(friend);
                                                    // Each row is both saved and collected, so the
                                                    // displayed list equals what this call wrote.
                                                    fanslist.add(friend);
                                                }
                                            }
                                        } else {
                                            if (fansarray != null && fansarray.length() > 0) {
                                                fansDao = databaseHelper.getFansDao();
                                                DeleteBuilder<FansAndFollow, Object> fansDeleteBuilder = fansDao.deleteBuilder();
                                                fansDeleteBuilder.where().eq("type", 1);
                                                fansDao.delete(fansDeleteBuilder.prepare());
                                                for (int i = 0; i < fansarray.length(); i++) {
                                                    JSONObject jsonobject = fansarray.getJSONObject(i);
                                                    FansAndFollow friend = new FansAndFollow();
                                                    friend.avatar = jsonobject.getString("avatar");
                                                    friend.userid = jsonobject.getInt("id");
                                                    friend.nickname = jsonobject.getString("nickname");
                                                    friend.phone = jsonobject.getString("phone");
                                                    friend.namepinyin = jsonobject.getString("pinyin");
                                                    friend.note = jsonobject.getString("remark_name");
                                                    friend.remark = jsonobject.getString("remark_name");
                                                    friend.userexp = jsonobject.getInt("user_exp");
                                                    friend.usergender = jsonobject.getInt("gender");
                                                    friend.both = jsonobject.getInt("both");
                                                    friend.followed = jsonobject.getInt("followed");
                                                    friend.type = 1;
                                                    friend.ownerid = ResourceTaker.userInfo.userId;
                                                    fansDao.create(friend);
                                                    fanslist.add(friend);
                                                }
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                    } finally {
                                        // endTransaction runs in finally, so a JSON or SQL
                                        // exception in the loop rolls back the delete as well as
                                        // earlier inserts before the outer catch swallows it.
                                        db.endTransaction();
                                    }

                                    // The list is sorted here and again, on a copy, inside
                                    // parseFriendList.
                                    Collections.sort(fanslist, new NikeNameComparator());
                                    parseFriendList(fanslist);
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                });
    }

    /**
     * Filled only by the server callback and sorted in place before grouping.
     */
    ArrayList<FansAndFollow> fanslist = new ArrayList<FansAndFollow>();


    /**
     * Orders rows by case-insensitive comparison of namepinyin. Digits sort before letters, and
     * characters above 'z' sort after them, an order parseFriendList depends on. Every namepinyin
     * must be non-null and non-empty, because charAt(0) is read.
     */
    public class NikeNameComparator implements Comparator<FansAndFollow> {
        @Override
        public int compare(FansAndFollow lhs, FansAndFollow rhs) {
            // The a-z test only selects between two identical comparisons, so the order is plain
            // lowercase string order, e.g. "1x" < "apple" < "Zhao".
            if (lhs.namepinyin.toLowerCase().charAt(0) <= 'z' && lhs.namepinyin.toLowerCase().charAt(0) >= 'a' ||
                    rhs.namepinyin.toLowerCase().charAt(0) <= 'z' && rhs.namepinyin.toLowerCase().charAt(0) >= 'a') {
                return lhs.namepinyin.toLowerCase().compareTo(rhs.namepinyin.toLowerCase());
            } else {
                // Two entries that both start outside a-z are compared by text too, so the order
                // stays consistent both ways round.
                return lhs.namepinyin.toLowerCase().compareTo(rhs.namepinyin.toLowerCase());
            }
        }
    }

    /**
     * Returns an empty list for null or empty input. Results come back ordered by namepinyin and
     * carry no header rows.
     */
    private List<FansAndFollow> searchFriend(String keyWord) {
        List<FansAndFollow> searchResult = new ArrayList<FansAndFollow>();

        if (keyWord == null || keyWord.equals("")) {
            return searchResult;
        }

        try {
            // Wrapping in % matches the keyword anywhere in the column, e.g. "li" matches
            // "zhangli" and "lina".
            String liker = "%" + keyWord + "%";
            // phone numbers match by prefix, names and notes anywhere
            searchResult = databaseHelper.getDao(FansAndFollow.class).queryBuilder().orderBy("namepinyin", true).where().
                    like("phone", keyWord + "%").or().like("namepinyin", liker).or().like("nickname", liker).or().
                    like("note", liker).and().eq("type", kind).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return searchResult;
    }

    /**
     * The input is copied before sorting, so the caller's list keeps its order and gains no header
     * rows. positions, siderText and postionlist are rebuilt from scratch on each call.
     */
    private void parseFriendList(List<FansAndFollow> friendList) {

        positions = new HashMap<String, Integer>();
        siderText = new ArrayList<String>();
        postionlist.clear();

        List<FansAndFollow> result = new ArrayList<FansAndFollow>(friendList);

        Collections.sort(result, new NikeNameComparator());

        FansAndFollow[] friends = result.toArray(new FansAndFollow[result.size()]);

        // cuChar holds the letter of the last header added, so a new header appears only when the
        // first letter changes. kindNum counts the headers inserted so far, which shifts each
        // insertion index.
        char cuChar = 0;
        int kindNum = 0;

        // Names whose first character sorts below 'a', such as digits, share one "#" header. This
        // flag makes sure it is added only once.
        boolean isNumAdd = false;
        for (int i = 0; i < friends.length; i++) {

            char temp = 0;

            // Lowercased first characters at or above 'a' go through the letter search; anything
            // below, such as digits, goes to the "#" branch.
            if (friends[i].namepinyin.toLowerCase().charAt(0) >= 'a') {
                // Counts temp up from 0 until the name starts with it. For "wang" it stops at 'w'.
                // A first character above 'z' never matches, so the loop ends with temp one past
                // 'z'.
                for (temp = 0;
                     !friends[i].namepinyin.toLowerCase().startsWith(temp + "") && temp <= 'z'; temp = (char) (temp + 1)) {
                }

                if (cuChar != temp && temp <= 'z') {
                    cuChar = temp;
                    FansAndFollow kind = new FansAndFollow();
                    // Tags are upper case, e.g. 'w' becomes "W", which is the key the side bar
                    // sends back.
                    String tag = (cuChar + "").toUpperCase();
                    kind.userid = -1;
                    kind.nickname = tag;
                    siderText.add(tag);
                    // i counts friends only. The header itself goes in at i + kindNum because
                    // earlier headers already shift the adapter list.
                    positions.put(tag, i);
                    postionlist.add(tag);
                    result.add(i + kindNum, kind);
                    kindNum++;
                } else if (temp > 'z' && i <= friends.length - 1) {
                    FansAndFollow kind = new FansAndFollow();
                    kind.userid = -1;
                    kind.nickname = "#";
                    siderText.add("#");
                    positions.put("#", i);
                    postionlist.add("#");
                    result.add(i + kindNum, kind);
                    break;
                }
            } else if (!isNumAdd) {
                FansAndFollow kind = new FansAndFollow();
                kind.userid = -1;
                kind.nickname = "#";
                siderText.add("#");
                positions.put("#", i);
                postionlist.add("#");
                // Digits sort first, so this "#" header lands ahead of the letter groups at i +
                // kindNum.
                result.add(i + kindNum, kind);
                kindNum++;
                isNumAdd = true;
            }
        }

        // The side bar receives the tags in list order and is shown even if no tags were found.
        sideBar.setSideTexts(siderText.toArray(new String[siderText.size()]));
        sideBar.setVisibility(View.VISIBLE);
        // The adapter now holds the copied list, with header rows (userid -1) interleaved among
        // the friends.
        friendAdapter.setData(result);
    }

    /**
     * Posts a follow request for the row's user. Only result_code 1 triggers a full init, which
     * refetches the list from the server; other responses leave the screen unchanged.
     */
    private void addFollow(final FansAndFollow friend) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("user_id", friend.userid);
        params.put("app", "msxx");
        cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    if (json != null && json.getInt("result_code") == 1) {
                        init();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private FansAndFollow deleteFans;

    private void delFriend(final FansAndFollow friend) {
        // The confirm handler reads this field rather than the parameter, so the most recent
        // delFriend call decides which user id is posted.
        deleteFans = friend;

        new CustomPopupDialog(getActivity())
                .setContent("确定取消关注")
                .setFirstButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                })
                .setSecondButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("auth_token", ResourceTaker.userInfo.authToken);
                        params.put("delete_user_id", deleteFans.userid);
                        params.put("app", "msxx");

                        cQuery.ajax(ResourceTaker.getPostDelFriendURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                try {
                                    // On result_code 1 a short confirmation shows for 1500 ms and
                                    // init reloads the list. Other responses, or a null one,
                                    // change nothing.
                                    if (json != null && json.getInt("result_code") == 1) {
                                        new CustomPopupNoButton(getActivity())
                                                .setContent("取消关注成功")
                                                .setIcon(R.drawable.tick)
                                                .show(1500);
                                        init();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Rows with userid above 0 are friends; every other row is a letter header that shows only its
     * nickname.
     */
    private class FriendsAdapter extends BaseAdapter {

        private List<FansAndFollow> mFriends;

        public FriendsAdapter() {
            mFriends = new ArrayList<FansAndFollow>();
        }

        public void setData(List<FansAndFollow> friends) {
            // The given list is stored without copying, so later changes to it appear on the next
            // notifyDataSetChanged.
            mFriends = friends;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return (mFriends != null && mFriends.size() > 0) ? mFriends.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Each call inflates a new row instead of using the passed-in view.
            if (mFriends.size() > 0) {
                final FansAndFollow friend = mFriends.get(position);
                if (friend.userid > 0) {
                    view = inflater.inflate(R.layout.item_fansandfollow, null, false);
                    PelrinorQuery cQuery = new PelrinorQuery(view);

                    String avatar = friend.avatar;

                    // Avatar addresses ending in "/0" have that final 0 replaced by "132", e.g.
                    // ".../0" becomes ".../132"; any other address gets "!132" appended.
                    if (avatar.endsWith("/0")) {
                        avatar = avatar.substring(0, avatar.length() - 1) + "132";
                    } else {
                        avatar += "!132";
                    }

                    ImageOptions options = new ImageOptions();
                    // The preset bitmap, chosen by gender (0 picks the faman image), is shown
                    // while the network image loads.
                    options.round = 66;
                    if (friend.usergender == 0) {
                        options.preset = defaultfamanAvatar;
                    } else {
                        options.preset = defaultmanAvatar;
                    }
                    // fade-in animation
                    options.animation = AQuery.FADE_IN_NETWORK;
                    // An empty avatar string becomes exactly "!132" above, so it takes this branch
                    // and shows only the gender's default bitmap.
                    if (avatar != null && !avatar.equals("!132")) {
                        cQuery.id(R.id.friend_card_avatar).image(avatar, options);
                    } else {
                        if (friend.usergender == 0) {
                            cQuery.id(R.id.friend_card_avatar).image(defaultfamanAvatar);
                        } else {
                            cQuery.id(R.id.friend_card_avatar).image(defaultmanAvatar);
                        }
                    }

                    // A non-empty note takes priority over the nickname as the row's title.
                    if (friend.note != null && !friend.note.equals("")) {
                        cQuery.id(R.id.friend_card_text).text(friend.note);
                    } else {
                        cQuery.id(R.id.friend_card_text).text(friend.nickname);
                    }
                    // Levels 1 to 9 each map to a badge drawable; any other value leaves the badge
                    // background unset.
                    switch (checkUserLevel(friend.userexp)) {
                        case 1:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level1);
                            break;
                        case 2:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level2);
                            break;
                        case 3:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level3);
                            break;
                        case 4:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level4);
                            break;
                        case 5:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level5);
                            break;
                        case 6:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level6);
                            break;
                        case 7:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level7);
                            break;
                        case 8:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level8);
                            break;
                        case 9:
                            cQuery.id(R.id.image_userlevel).background(R.drawable.user_level9);
                            break;
                    }
                    // This one user id replaces the level badge with the user_level_admin
                    // drawable, whatever the level check returned.
                    if (friend.userid == 100009) {
                        cQuery.id(R.id.image_userlevel).background(R.drawable.user_level_admin);
                    }
                    // Mutual follows (both == 1) always get the grey style. Otherwise the follows
                    // list (kind 0) also shows grey, and the fans list shows the red follow style.
                    if (friend.both == 1) {
                        cQuery.id(R.id.btn_follow).text("互相关注");
                        cQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
                        cQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
                    } else if (kind == 0) {
                        cQuery.id(R.id.btn_follow).text("关注中");
                        cQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
                        cQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
                    } else {
                        cQuery.id(R.id.btn_follow).text("关注");
                        cQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
                        cQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
                    }

                    // The row's friend travels in the view tag, and the click handler reads it
                    // back to open that user's diary page.
                    cQuery.id(R.id.sliding_body).tag(friend).clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FansAndFollow friend = (FansAndFollow) v.getTag();
                            startActivity(new Intent(getActivity(), DiaryActivity.class).putExtra("user_id", friend.userid).putExtra("user_name", friend.nickname).putExtra("user_exp", friend.userexp));
                        }
                    });

                    cQuery.id(R.id.btn_follow).tag(friend).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FansAndFollow friend = (FansAndFollow) v.getTag();
                            // A mutual follow or an existing follow (followed == 1) opens the
                            // unfollow confirmation; only an unfollowed user gets a follow
                            // request.
                            if (friend.both == 1) {
                                delFriend(friend);
                            } else {
                                if (friend.followed == 1) {
                                    delFriend(friend);
                                } else {
                                    addFollow(friend);
                                }
                            }
                        }
                    });
                } else {
                    view = inflater.inflate(R.layout.item_friend_kind, null, false);
                    PelrinorQuery cQuery = new PelrinorQuery(view);
                    // Header rows show their tag, either a letter or "#".
                    cQuery.text(friend.nickname);
                }
            }

            return view;
        }
    }

    /**
     * Passes every response straight to the base AjaxCallback.callback and does nothing else.
     */
    private AjaxCallback<JSONObject> delCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            super.callback(url, json, status);
        }
    };
}
