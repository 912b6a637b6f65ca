/*
 * Shows the signed-in user's follow list as an alphabetised RecyclerView with letter header rows,
 * a side index bar and a search box. init first shows the list returned by
 * ResourceTaker.getMyFollow. It then fetches the server list, replaces the stored type 0 rows in
 * one transaction and redraws. parseFriendList turns a sorted list into rows with headers, fills
 * positions and postionlist for side-bar jumps, and passes the rows to FriendAdapter. The follow
 * and unfollow requests call init again on success, so the whole screen is rebuilt from the
 * server.
 */
package com.solnonor.in;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util._AbstractActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FansAndFollow;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.ui.ListSideBar;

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

public class MyFollowListActivity extends _AbstractActivity{

    /**
     * Orders entries by lowercase namepinyin. It is used before every parseFriendList pass, so
     * headers come out in letter order.
     */
    public class NikeNameComparator implements Comparator<FansAndFollow> {
        @Override
        public int compare(FansAndFollow lhs, FansAndFollow rhs) {
            // Both branches compare the full lowercase pinyin, so digits sort before letters and
            // characters above 'z' after them; namepinyin must be non-null and non-empty, as the
            // first character is read on both sides.
            if ((lhs.namepinyin.toLowerCase().charAt(0) <= 'z' && lhs.namepinyin.toLowerCase().charAt(0) >= 'a') ||
                    (rhs.namepinyin.toLowerCase().charAt(0) <= 'z' && rhs.namepinyin.toLowerCase().charAt(0) >= 'a')) {
                return lhs.namepinyin.toLowerCase().compareTo(rhs.namepinyin.toLowerCase());
            } else {
                // Two entries that both start outside a-z are compared by text too, so the order
                // stays consistent both ways round.
                return lhs.namepinyin.toLowerCase().compareTo(rhs.namepinyin.toLowerCase());
            }
        }
    }

    /**
     * Rows from the cache or the server, without header rows. The callback in init clears and
     * refills it.
     */
    private List<FansAndFollow> followlist;
    /**
     * Rows read back from the database when the search box is emptied.
     */
    private List<FansAndFollow> dbList;
    private List<String> siderText;
    /**
     * The entry that delFriend's confirm button unfollows. It is set when the dialog opens and
     * read when the user confirms.
     */
    private FansAndFollow deleteFans;
    /**
     * Header tags in the order they were inserted. A tag's index here equals the number of headers
     * placed before it, and the side-bar jump adds that count.
     */
    private List<String> postionlist = new ArrayList<>();
    private Bitmap defaultmanAvatar;
    private Bitmap defaultfamanAvatar;


    private ListSideBar sideBar;
    private FriendAdapter adapter;
    /**
     * Maps each header tag to the index of its first entry in the sorted list before headers are
     * inserted.
     */
    private Map<String, Integer> positions;
    private EditText searchInput;

    private RecyclerView RecyclerViewfriend;
    private LinearLayoutManager mLayoutManager;

    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfollow);

        // The default avatars must be loaded before any row binds, because onBindViewHolder uses
        // them as presets and fallbacks.
        if(defaultmanAvatar == null)
            defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
        if(defaultfamanAvatar == null)
            defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);

        init();

    }

    /**
     * Binds a mixed list of header rows and user rows. Rows with userid above zero are users; any
     * other userid, including the -1 given to headers, makes a title row.
     */
    public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FansAndFollow> follows;
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private int View_TYPE_TITLE = 0;
        private int VIEW_TYPE_NORMAL = 1;


        /**
         * Header row; its text is the tag stored in the placeholder entry's nickname.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {
            View mView;

            public TitleViewHolder(View v) {
                super(v);
                mView = v;
            }
        }

        public class NormalViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView avatarImageView;
            TextView cardTextView;
            ImageView userlevelImageView;
            LinearLayout layoutSliding;
            Button FollowButton;

            public NormalViewHolder(View v) {
                super(v);
                mView = v;
                avatarImageView = (ImageView) v.findViewById(R.id.friend_card_avatar);
                cardTextView = (TextView) v.findViewById(R.id.friend_card_text);
                userlevelImageView = (ImageView) v.findViewById(R.id.image_userlevel);
                layoutSliding = (LinearLayout) v.findViewById(R.id.sliding_body);
                FollowButton = (Button) v.findViewById(R.id.btn_follow);
            }
        }

        public FriendAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Swaps in the whole list and redraws every row. It must run before the first layout pass,
         * since getItemCount reads follows; init does this through parseFriendList.
         */
        private void setData(List<FansAndFollow> followlist) {

            follows = followlist;
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == View_TYPE_TITLE) {
                View title = mLayoutInflater.inflate(R.layout.item_friend_kind, parent, false);
                return new TitleViewHolder(title);
            } else {
                View normalView=mLayoutInflater.inflate(R.layout.item_fansandfollow, parent, false);
                return new NormalViewHolder(normalView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            FansAndFollow follow = follows.get(position);
            // A userid of 0 would also be treated as a header here.
            if (follow.userid > 0) {
                return VIEW_TYPE_NORMAL;
            } else {
                return View_TYPE_TITLE;
            }

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final FansAndFollow follow = follows.get(position);
            // Holders are told apart by class, which matches the view type that onCreateViewHolder
            // chose.
            if (holder instanceof TitleViewHolder) {
                PelrinorQuery cQuery = new PelrinorQuery(((TitleViewHolder) holder).mView);
                cQuery.text(follow.nickname);

            } else if (holder instanceof NormalViewHolder) {

                //头像
                PelrinorQuery cQuery = new PelrinorQuery(((NormalViewHolder) holder).mView);
                String avatar = follow.avatar;
                // Builds a sized avatar URL and needs a non-null avatar. A URL ending "a/b/0"
                // becomes "a/b/132"; any other URL gets "!132" appended.
                if (avatar.endsWith("/0")) {
                    avatar = avatar.substring(0, avatar.length() - 1) + "132";
                } else {
                    avatar += "!132";
                }

                // Gender 0 uses the faman default and any other value uses the man default. The
                // preset is shown while the network image loads.
                ImageOptions options = new ImageOptions();
                options.round = 66;
                if(follow.usergender == 0){
                    options.preset = defaultfamanAvatar;
                }else {
                    options.preset = defaultmanAvatar;
                }
                // fade-in animation
                options.animation = AQuery.FADE_IN_NETWORK;
                // An empty avatar string ends up as exactly "!132", so it takes the default-image
                // branch instead of a network load.
                if(avatar!=null && !avatar.equals("!132")) {
                    cQuery.id(((NormalViewHolder) holder).avatarImageView).image(avatar, options);
                }else{
                    if(follow.usergender == 0){
                        cQuery.id(((NormalViewHolder) holder).avatarImageView).image(defaultfamanAvatar);
                    }else{
                        cQuery.id(((NormalViewHolder) holder).avatarImageView).image(defaultmanAvatar);
                    }
                }

                //备注名称
                if(follow.remark==null || follow.remark.equals("")){
                    // Reached when remark is null or empty. Otherwise the remark, filled from the
                    // server's remark_name, is shown instead of the nickname.
                    cQuery.id(((NormalViewHolder) holder).cardTextView).text(follow.nickname);
                }else{
                    cQuery.id(((NormalViewHolder) holder).cardTextView).text(follow.remark);
                }
                //用户等级
                switch (checkUserLevel(follow.userexp)) {
                    // Levels 1 to 9 each pick their own badge; any other value from checkUserLevel
                    // sets no background here.
                    case 1: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level1);
                    }
                    break;
                    case 2: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level2);
                    }
                    break;
                    case 3: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level3);
                    }
                    break;
                    case 4: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level4);
                    }
                    break;
                    case 5: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level5);
                    }
                    break;
                    case 6: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level6);
                    }
                    break;
                    case 7: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level7);
                    }
                    break;
                    case 8: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level8);
                    }
                    break;
                    case 9: {
                        cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level9);
                    }
                    break;


                }

                // This single user id gets the user_level_admin badge, which replaces the level
                // badge chosen above.
                if (follow.userid == 100009) {
                    cQuery.id(((NormalViewHolder) holder).userlevelImageView).background(R.drawable.user_level_admin);
                }

                // both == 1 is tested first, so a mutual follow shows the grey mutual label even
                // when followed is also set. followed == 0 gives the red follow button, and any
                // other value the grey following state.
                if(follow.both == 1){
                    cQuery.id(((NormalViewHolder) holder).FollowButton).text("互相关注");
                    cQuery.id(((NormalViewHolder) holder).FollowButton).textColor(Color.parseColor("#888888"));
                    cQuery.id(((NormalViewHolder) holder).FollowButton).background(R.drawable.fansandfollow_btn_icon_black);
                }else if(follow.followed == 0){
                    cQuery.id(((NormalViewHolder) holder).FollowButton).text("关注");
                    cQuery.id(((NormalViewHolder) holder).FollowButton).textColor(Color.parseColor("#ea5840"));
                    cQuery.id(((NormalViewHolder) holder).FollowButton).background(R.drawable.fansandfollow_btn_icon_red);
                }else{
                    cQuery.id(((NormalViewHolder) holder).FollowButton).text("关注中");
                    cQuery.id(((NormalViewHolder) holder).FollowButton).textColor(Color.parseColor("#888888"));
                    cQuery.id(((NormalViewHolder) holder).FollowButton).background(R.drawable.fansandfollow_btn_icon_black);
                }

                // The button is hidden on the row for the signed-in user, and only when userInfo
                // is loaded.
                if(ResourceTaker.userInfo != null) {
                    if (ResourceTaker.userInfo.userId == follow.userid) {
                        cQuery.id(((NormalViewHolder) holder).FollowButton).gone();
                    }
                }

                // The entry rides on the view tag, so the listener reads the row's current entry
                // instead of capturing a loop variable. Tapping the row opens that user's diary
                // with id, name and exp.
                cQuery.id(((NormalViewHolder) holder).layoutSliding).tag(follow).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FansAndFollow follow = (FansAndFollow) v.getTag();
                        startActivity(new Intent(MyFollowListActivity.this, DiaryActivity.class)
                                .putExtra("user_id", follow.userid)
                                .putExtra("user_name", follow.nickname)
                                .putExtra("user_exp", follow.userexp));
                    }
                });

                cQuery.id(((NormalViewHolder) holder).FollowButton).tag(follow).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FansAndFollow follow = (FansAndFollow) v.getTag();
                        // A mutual or one-way follow both lead to the unfollow confirmation; only
                        // followed == 0 without both sends a follow request.
                        if (follow.both == 1){
                            delFriend(follow);
                        }else if(follow.followed == 1){
                            delFriend(follow);
                        }else{
                            addFollow(follow);
                        }
                    }
                });
                //滚动过程中隐藏键盘
                RecyclerViewfriend.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Any change of scroll state hides the soft keyboard if a view has focus, so
                    // the search keyboard does not cover the list.
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        //滚动过程中隐藏键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        View focused = getCurrentFocus();
                        if (focused != null) {
                            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                        }

                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // Counts header rows as well as user rows, because both sit in follows.
            return follows.size();
        }


    }



    /**
     * Builds or rebuilds the screen: listeners, adapter, the cached list, then a server refresh.
     * addFollow and delFriend call it again after a successful request, and ResourceTaker.userInfo
     * must be non-null throughout.
     */
    private void init() {
        // back
        cQuery.id(R.id.edit_back_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The ORMLite helper used for the search queries and for saving the server list.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        sideBar = (ListSideBar) cQuery.id(R.id.follow_sider_text).getView();
        searchInput = cQuery.id(R.id.search_input).getEditText();
        // The watcher uses adapter, which is only created further down in this method, before any
        // typing can fire it.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text shows flat search results without headers and hides the side bar,
                // whose indices would no longer match.
                if (s.length() > 0) {
                    sideBar.setVisibility(View.GONE);
                    adapter.setData(searchFriend(s.toString()));
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                    // Clearing the box reloads this owner's type 0 rows from the database. The
                    // rows are sorted and rebuilt with headers, so the side bar matches again. If
                    // the query throws, the search results stay on screen.
                    try {
                        // db
                        dbList = databaseHelper.getDao(FansAndFollow.class)
                                .queryBuilder()
                                .where()
                                .eq("ownerid", ResourceTaker.userInfo.userId)
                                .and()
                                .eq("type", 0)
                                .query();
                        Collections.sort(dbList, new NikeNameComparator());
                        parseFriendList(dbList);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RecyclerViewfriend = (RecyclerView) findViewById(R.id.rvFollowView);

        // Fixed size lets RecyclerView skip re-measuring itself when the data changes.
        RecyclerViewfriend.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        RecyclerViewfriend.setLayoutManager(mLayoutManager);

        adapter = new FriendAdapter(this);
        RecyclerViewfriend.setAdapter(adapter);


        // Starts empty so later reads before a clear search never see null.
        dbList = new ArrayList<FansAndFollow>();
        if (followlist != null) {
            followlist.clear();
        }

        // Cached data is shown at once, before the network answer arrives.
        followlist = new ResourceTaker(this).getMyFollow();

        parseFriendList(followlist);

        // Expects s to be one of the tags given to setSideTexts. For example, with headers '#' and
        // 'A' before it, tag 'B' at sorted index 3 scrolls to 3 + 2 = 5, which is the B header
        // row.
        sideBar.setOnLetterChangedListener(new ListSideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //滚动到指定位置
                RecyclerViewfriend.scrollToPosition(positions.get(s) + postionlist.indexOf(s));
            }
        });


        // Only page 1 is requested, and the token and user id travel as query parameters.
        String url = ResourceTaker.getFlowListURL()
                + "?auth_token=" + ResourceTaker.userInfo.authToken
                + "&user_id=" + ResourceTaker.userInfo.userId
                + "&page=1";
        // Any exception in the callback is dropped by the outer catch, so a bad response leaves
        // the current rows on screen.
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                try {
                    // A null object is returned early, so nothing is saved or redrawn.
                    if (object == null) return;
                    // Only result_code 1 replaces data; any other code leaves both the database
                    // and the screen as they were.
                    if (object.getInt("result_code") == 1) {

                        // 数据库保存关注列表
                        JSONArray followarray = object.getJSONArray("users");
                        // The delete and all inserts are one transaction: committed together once
                        // every row is stored, and rolled back if any step throws.
                        SQLiteDatabase db = databaseHelper.getWritableDatabase();
                        db.beginTransaction();
                        try {
                            // followlist is cleared even when the array is empty. In that case the
                            // stored rows stay, but the screen is redrawn with no entries.
                            followlist.clear();
                            if (followarray != null && followarray.length() > 0) {
                                Dao<FansAndFollow, Object> followDao = databaseHelper.getFansDao();
                                DeleteBuilder<FansAndFollow, Object> deleteBuilder = followDao.deleteBuilder();
                                // The stored type 0 rows are deleted only when the server sent at
                                // least one entry.
                                deleteBuilder.where().eq("type", 0);
                                followDao.delete(deleteBuilder.prepare());
                                for (int i = 0; i < followarray.length(); i++) {
                                    JSONObject followJson = followarray.getJSONObject(i);
                                    FansAndFollow follow = new FansAndFollow();
                                    follow.avatar = followJson.getString("avatar");
                                    follow.userid = followJson.getInt("id");
                                    follow.nickname = followJson.getString("nickname");
                                    follow.phone = followJson.getString("phone");
                                    follow.namepinyin = followJson.getString("pinyin");
                                    // remark_name fills both note, which searchFriend matches, and
                                    // remark, which the row displays.
                                    follow.note = followJson.getString("remark_name");
                                    follow.remark = followJson.getString("remark_name");
                                    follow.userexp = followJson.getInt("user_exp");
                                    follow.usergender = followJson.getInt("gender");
                                    follow.both = followJson.getInt("both");
                                    follow.followed = followJson.getInt("followed");
                                    // type 0 and ownerid tag these rows as this user's follow list
                                    // for the database queries above.
                                    follow.type = 0;
                                    follow.ownerid = ResourceTaker.userInfo.userId;
                                    followDao.create(follow);
                                    followlist.add(follow);

                                }
                            }
                            // If any getString or getInt throws before this line, endTransaction
                            // rolls back the delete and the inserts. followlist may then hold a
                            // partial list, but it is not redrawn.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        // The server order is not relied on; the list is sorted by pinyin before
                        // the redraw.
                        Collections.sort(followlist, new NikeNameComparator());
                        parseFriendList(followlist);

                    }
                } catch (Exception e) {

                }


            }
        });


    }

    /**
     * Returns rows in ascending namepinyin order. An empty query or a SQLException gives an empty
     * list.
     */
    private List<FansAndFollow> searchFriend(String s) {
        List<FansAndFollow> friends = new ArrayList<>();
        if (s == null || s.equals("")) {
            return friends;
        }
        try {
            // phone must start with the text, while namepinyin, nickname and note may contain it
            // anywhere.
            String likePattern = "%" + s + "%";
            friends = databaseHelper.getDao(FansAndFollow.class).queryBuilder().orderBy("namepinyin", true)
                    .where()
                    .like("phone", s + "%")
                    .or()
                    .like("namepinyin", likePattern)
                    .or()
                    .like("nickname", likePattern)
                    .or()
                    .like("note", likePattern)
                    .and()
                    .eq("type", 0)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return friends;
    }

    /**
     * Works on a sorted copy, so the caller's list keeps its order and never receives header
     * placeholders. Headers are inserted at i + kindNum, the entry's sorted index shifted by the
     * headers already added. The result and the side-bar tags are then pushed to the adapter and
     * the bar.
     */
    private void parseFriendList(List<FansAndFollow> mList) {


        positions = new HashMap<String, Integer>();
        siderText = new ArrayList<String>();
        postionlist.clear();

        List<FansAndFollow> locallist = new ArrayList<FansAndFollow>(mList);
        Collections.sort(locallist, new NikeNameComparator());
        FansAndFollow[] follows = locallist.toArray(new FansAndFollow[locallist.size()]);
        // cuChar is the letter of the last header, kindNum counts inserted headers, and isNumAdd
        // records whether the '#' header for names below 'a' was added.
        char cuChar = '\0';
        int kindNum = 0;
        boolean isNumAdd = false;
        for (int i = 0; i < follows.length; i++) {
            char letter = '\0';
            // The comparator puts names whose first character is below 'a', such as digits, first;
            // they go to the else branch and share one '#' header.
            if (follows[i].namepinyin.toLowerCase().charAt(0) >= 'a') {

                // Steps letter from '\0' until the lowercase pinyin starts with it. A first letter
                // a..z stops it there; a first character above 'z' runs it past 'z'.
                for (; !follows[i].namepinyin.toLowerCase().startsWith("" + letter) && letter <= 'z'; letter++)
                    ;

                // A header is added only when the first letter changes. Example: apple, avocado,
                // banana gives headers A before apple and B before banana.
                if (cuChar != letter && letter <= 'z') {
                    cuChar = letter;

                    FansAndFollow friend = new FansAndFollow();

                    // Tags are upper case, so the side bar and the header rows show "A", not "a".
                    String tag = ("" + cuChar).toUpperCase();
                    friend.userid = -1;
                    friend.nickname = tag;
                    siderText.add(tag);
                    positions.put(tag, i);
                    postionlist.add(tag);
                    // Placeholder rows carry userid -1, so getItemViewType draws them as titles.
                    locallist.add(i + kindNum, friend);
                    kindNum++;
                } else {
                    // Names whose first character is above 'z' sort last, so the first such name
                    // gets a '#' header and the loop stops. All later entries are already in
                    // locallist from the copy.
                    if (letter > 'z') {
                        if (i <= follows.length - 1) {
                            FansAndFollow friend = new FansAndFollow();

                            friend.userid = -1;
                            friend.nickname = "#";
                            siderText.add("#");
                            positions.put("#", i);
                            postionlist.add("#");
                            locallist.add(i + kindNum, friend);
                            break;
                        }
                    }
                }

            } else {
                // Only the first name below 'a' gets a header; the continue skips the letter
                // checks for the rest of these names.
                if (!isNumAdd) {
                    FansAndFollow friend = new FansAndFollow();

                    friend.userid = -1;
                    friend.nickname = "#";
                    siderText.add("#");
                    positions.put("#", i);
                    postionlist.add("#");
                    locallist.add(i + kindNum, friend);
                    kindNum++;
                    isNumAdd = true;

                }
                continue;
            }

        }


        // The side-bar tags follow header order, the same order as postionlist.
        sideBar.setSideTexts(siderText.toArray(new String[siderText.size()]));
        sideBar.setVisibility(View.VISIBLE);
        adapter.setData(locallist);
    }

    /**
     * Sends the follow request for one user. On result_code 1 the screen is rebuilt through init
     * and the user is dropped from ResourceTaker's pending friends. Failures or a null reply
     * change nothing.
     */
    private void addFollow(final FansAndFollow friend) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("user_id", friend.userid);
        params.put("app", "msxx");

        cQuery.ajax(ResourceTaker.getRequestAddFriendURL(),
                params,
                JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            if (json == null) return;
                            if (json.getInt("result_code") == 1) {
                                init();
                                new ResourceTaker(MyFollowListActivity.this).removePendingFriendByUID(friend.userid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before unfollowing. The target is kept in deleteFans, so opening the
     * dialog again before confirming changes which user is unfollowed. The first button's listener
     * does nothing.
     */
    private void delFriend(final FansAndFollow friend) {


        deleteFans = friend;

        new CustomPopupDialog(this)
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
                        // The id is read from deleteFans when the confirm button is pressed, not
                        // when the dialog opened.
                        params.put("delete_user_id", deleteFans.userid);
                        params.put("app", "msxx");

                        cQuery.ajax(ResourceTaker.getPostDelFriendURL(),
                                params,
                                JSONObject.class,
                                new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject json, AjaxStatus status) {
                                        try {
                                            if (json == null) return;
                                            if (json.getInt("result_code") == 1) {
                                                // Only result_code 1 rebuilds the screen; a null
                                                // reply returns early and JSON errors are only
                                                // printed.
                                                init();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }
}
