/*
 * Shows a paged list of the users who follow, or are followed by, one user, and lets the signed-in
 * user follow or unfollow each of them. The "type" and "userid" intent extras choose which list
 * and whose. init builds the first-page request and installs a scroll listener that fetches later
 * pages. Both append to the shared fanslist, which the adapter holds by reference and renders. The
 * loading and ishasmore flags, together with page, allow only one next-page request at a time, and
 * only after a full page of 30 rows. A successful follow or unfollow calls init again, which
 * starts a new list from page 1 and hands it to the adapter once the first page arrives.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.solnonor.in.data.FansAndFlow.FansAndFlowJSONResult;
import com.solnonor.in.data.FansAndFlow.Fansandfollowitem;
import com.solnonor.in.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
  关注与粉丝
 */
public class FansListActivity extends _AbstractActivity {
    private LayoutInflater inflater;
    /**
     * Type 0 selects the follow-list endpoint and the "关注" title. Any other value, including the
     * -1 default, selects the fans list and "粉丝".
     */
    private int Type = -1;
    /**
     * Whose list is loaded, sent as user_id in every list request; it stays -1 when the intent has
     * no "userid" extra.
     */
    private int userId = -1;
    /**
     * One-based page number written into each list URL. It is raised before a next-page request
     * and lowered again if that request returns nothing, so the same page is asked for next time.
     */
    private int page = 1;
    private RecyclerView RecyclerViewfriend;
    private LinearLayoutManager mLayoutManager;
    private FriendRecyctrAdpter adapter;
    private Bitmap defaultmanAvatar, defaultfamanAvatar;
    /**
     * Set by delFriend and read later by the confirm button's handler, which runs after delFriend
     * has returned.
     */
    private Fansandfollowitem deleteFans;
    /**
     * Every row loaded so far, across pages. The adapter receives this same list through setData,
     * so appending to it and notifying the adapter is enough to show new rows.
     */
    ArrayList<Fansandfollowitem> fanslist;
    boolean loading = false;//是否正在加载
    boolean ishasmore = false;//是否有更多内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        // Both extras fall back to -1 when absent.
        Type = getIntent().getIntExtra("type", -1);
        userId = getIntent().getIntExtra("userid", -1);
        RecyclerViewfriend = (RecyclerView) findViewById(R.id.rvFansAndFlow);
        RecyclerViewfriend.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        RecyclerViewfriend.setLayoutManager(mLayoutManager);
        adapter = new FriendRecyctrAdpter();
        RecyclerViewfriend.setAdapter(adapter);

        // init needs the RecyclerView, layout manager and adapter set up first, because it
        // attaches the scroll listener and its callback calls adapter.setData.
        init();
    }

    /**
     * Runs on create and again after each successful follow or unfollow. Each run makes a new
     * fanslist and resets page to 1, so paging starts over from the top.
     */
    private void init() {
        fanslist = new ArrayList<Fansandfollowitem>();
        cQuery.id(R.id.edit_back_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inflater = LayoutInflater.from(this);
        if (Type == 0) {
            cQuery.id(R.id.top_title).text("关注");
        } else {
            cQuery.id(R.id.top_title).text("粉丝");
        }

        // The default avatar bitmaps are fetched once and kept in fields, so later runs of init
        // reuse them.
        if (defaultmanAvatar == null) {
            defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
        }
        if (defaultfamanAvatar == null) {
            defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
        }
        // The dialog stays up until the first-page callback hides it, whether or not that response
        // had content.
        showLoadingDialog();
        page = 1;
        String url = "";
        // With a signed-in user, auth_token is put first in the query; otherwise only user_id and
        // page are sent. For example, type 0, userId 42, no user gives getFlowListURL() +
        // "?user_id=42&page=1".
        if (Type == 0) {
            if (ResourceTaker.userInfo != null) {
                url = ResourceTaker.getFlowListURL() + "?auth_token=" + ResourceTaker.userInfo.authToken +
                        "&user_id=" + userId + "&page=" + page;

            } else {
                url = ResourceTaker.getFlowListURL() + "?user_id=" + userId + "&page=" + page;
            }

        } else {
            if (ResourceTaker.userInfo != null) {
                url = ResourceTaker.getFansListURL() + "?auth_token=" + ResourceTaker.userInfo.authToken +
                        "&user_id=" + userId + "&page=" + page;

            } else {
                url = ResourceTaker.getFansListURL() + "?user_id=" + userId + "&page=" + page;

            }
        }
        // setOnScrollListener keeps a single listener, so a later run of init replaces this one
        // rather than adding a second.
        RecyclerViewfriend.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires once the last visible position is four or fewer before the end, so a jump
                // past it counts too. With 30 rows loaded, that is from row index 26 on.
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 4) {
                    // dy > 0 limits loading to downward scrolls. loading blocks a second request
                    // while one is in flight, and ishasmore stops paging after a short page.
                    if (dy > 0 && !loading && ishasmore) {
                        loading = true;
                        // page is advanced before the URL is built, so the request names the next
                        // page; for example, page 1 becomes 2 and "&page=2" is sent.
                        page++;
                        String nextPageUrl = "";
                        if (Type == 0) {
                            if (ResourceTaker.userInfo != null) {
                                nextPageUrl = ResourceTaker.getFlowListURL() + "?auth_token=" + ResourceTaker.userInfo.authToken +
                                        "&user_id=" + userId + "&page=" + page;

                            } else {
                                nextPageUrl = ResourceTaker.getFlowListURL() + "?user_id=" + userId + "&page=" + page;
                            }

                        } else {
                            if (ResourceTaker.userInfo != null) {
                                nextPageUrl = ResourceTaker.getFansListURL() + "?auth_token=" + ResourceTaker.userInfo.authToken +
                                        "&user_id=" + userId + "&page=" + page;

                            } else {
                                nextPageUrl = ResourceTaker.getFansListURL() + "?user_id=" + userId + "&page=" + page;

                            }
                        }
                        cQuery.ajax(nextPageUrl, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {
                                // A null or empty body means the request failed or returned
                                // nothing. Restoring page and clearing loading lets the next
                                // qualifying scroll retry the same page.
                                if (object == null || object.equals("")) {
                                    // 请求失败，允许重新加载该页
                                    page--;
                                    loading = false;
                                    return;
                                }
                                Gson gson = new Gson();
                                FansAndFlowJSONResult result = gson.fromJson(object, FansAndFlowJSONResult.class);
                                ArrayList<Fansandfollowitem> newfanslist = new ArrayList<Fansandfollowitem>();
                                // New rows are appended after the existing ones, so earlier pages
                                // keep their positions.
                                newfanslist.addAll(result.users);
                                fanslist.addAll(newfanslist);
                                // Exactly 30 new rows means another page may exist. For example,
                                // 30 rows keep paging on, while 12 rows turn it off for good until
                                // init runs again.
                                if (newfanslist.size() == 30) {
                                    ishasmore = true;
                                } else {
                                    ishasmore = false;
                                }
                                loading = false;
                                // The adapter already holds fanslist, so a notify is enough and
                                // setData isn't needed.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }

            }
        });

        // First-page request, using the URL built above with page = 1.
        cQuery.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null && !object.equals("")) {
                    Gson gson = new Gson();
                    FansAndFlowJSONResult result = gson.fromJson(object, FansAndFlowJSONResult.class);
                    fanslist.addAll(result.users);
                    // This checks the whole list's size, which after the fresh list made by init
                    // equals the size of the first page. 30 means more pages may follow.
                    if (fanslist.size() == 30) {
                        ishasmore = true;
                    } else {
                        ishasmore = false;
                    }
                    // If this request fails, setData isn't called and the adapter keeps showing
                    // the list it had before.
                    adapter.setData(fanslist);
                }
                // Hidden on both paths, so a failed first load doesn't leave the dialog showing.
                hideLoadingDialog();
            }
        });
    }

    /**
     * 关注该用户。
     * 关注成功后重新加载列表，并移除该用户的待处理好友请求。
     */
    private void addFollow(final Fansandfollowitem friend) {
        // This reads ResourceTaker.userInfo.authToken. It is reached only from the follow button
        // handler, after its checkLogin test has passed.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("user_id", friend.id);//被关注者的id
        params.put("app", "msxx");

        cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // Only result_code 1 counts as success. A null response or any other code
                    // leaves the list as it is, and a response without result_code throws
                    // JSONException, which is only printed.
                    if (json != null && json.getInt("result_code") == 1) {
                        // On success the list is reloaded from page 1, and any pending friend
                        // request from that user is removed.
                        init();
                        new ResourceTaker(FansListActivity.this).removePendingFriendByUID(friend.id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 确认删除好友
     */
    private void delFriend(final Fansandfollowitem friend) {
        // Kept in a field so the confirm handler below can read which row to unfollow.
        deleteFans = friend;
        new CustomPopupDialog(FansListActivity.this).setContent("确定取消关注").setFirstButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setSecondButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when the user presses "确定"; "取消" sends nothing.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("auth_token", ResourceTaker.userInfo.authToken);
                params.put("delete_user_id", deleteFans.id);
                params.put("app", "msxx");
                cQuery.ajax(ResourceTaker.getPostDelFriendURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            if (json != null && json.getInt("result_code") == 1) {
                                // On result_code 1 the list is reloaded, so the row's button state
                                // comes from the server again.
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
     * Renders one row per item in mAccept. mAccept is null until setData is first called, and
     * getItemCount reports 0 in that case.
     */
    private class FriendRecyctrAdpter extends RecyclerView.Adapter<FriendRecyctrAdpter.ViewHolder> {
        //数据
        private List<Fansandfollowitem> mAccept;

        public FriendRecyctrAdpter() {
        }

        //初始化数据
        public void setData(List<Fansandfollowitem> accept) {
            // Stores the caller's list reference without copying it, so rows appended to that list
            // appear on the next notify.
            mAccept = accept;
            notifyDataSetChanged();
        }


        @Override
        public FriendRecyctrAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fansandfollow, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A fresh query helper is wrapped around each bound row view for the updates below.
            PelrinorQuery cQuery = new PelrinorQuery(holder.mView);
            final Fansandfollowitem friend = mAccept.get(position);

            // A null avatar becomes "". A URL ending in "/0" has its final "0" replaced by "132",
            // so "a/b/0" becomes "a/b/132". Any other value gets "!132" appended, so "a/b.jpg"
            // becomes "a/b.jpg!132".
            String avatar = friend.avatar == null ? "" : friend.avatar;
            if (avatar.endsWith("/0")) {
                avatar = avatar.substring(0, avatar.length() - 1) + "132";
            } else {
                avatar = avatar + "!132";
            }

            ImageOptions options = new ImageOptions();
            // Round corners of 66, and a preset bitmap shown until the network image arrives.
            // Gender 0 uses the faman default and any other value uses the man default.
            options.round = 66;
            if (friend.gender == 0) {
                options.preset = defaultfamanAvatar;
            } else {
                options.preset = defaultmanAvatar;
            }
            options.animation = AQuery.FADE_IN_NETWORK;

            // Only a missing or empty avatar, which had nothing before the added suffix, equals
            // "!132". That case uses the gender default bitmap instead of a network request.
            if (avatar == null || avatar.equals("!132")) {
                if (friend.gender == 0) {
                    cQuery.id(holder.avatarImageView).image(defaultfamanAvatar);
                } else {
                    cQuery.id(holder.avatarImageView).image(defaultmanAvatar);
                }
            } else {
                // Loads the derived URL with the options above, fading in when the image comes
                // from the network.
                cQuery.id(holder.avatarImageView).image(avatar, options);
            }

            // A non-empty remark_name is shown in place of the nickname.
            if (friend.remark_name == null || friend.remark_name.equals("")) {
                cQuery.id(holder.cardTextView).text(friend.nickname);
            } else {
                cQuery.id(holder.cardTextView).text(friend.remark_name);
            }

            // checkUserLevel turns user_exp into a level, and results 1 to 9 each pick a badge
            // drawable. Any other result sets no background here.
            switch (checkUserLevel(friend.user_exp)) {
                case 1:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level1);
                    break;
                case 2:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level2);
                    break;
                case 3:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level3);
                    break;
                case 4:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level4);
                    break;
                case 5:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level5);
                    break;
                case 6:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level6);
                    break;
                case 7:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level7);
                    break;
                case 8:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level8);
                    break;
                case 9:
                    cQuery.id(holder.userlevelImageView).background(R.drawable.user_level9);
                    break;
            }

            // For user id 100009, the badge set above is replaced with the user_level_admin
            // drawable.
            if (friend.id == 100009) {
                cQuery.id(holder.userlevelImageView).background(R.drawable.user_level_admin);
            }
            // Button state: both == 1 gives a grey "互相关注". Otherwise followed == 0 gives a red
            // "关注", and any other value gives a grey "关注中".
            if (friend.both==1) {
                cQuery.id(holder.FollowButton).text("互相关注");
                cQuery.id(holder.FollowButton).textColor(Color.parseColor("#888888"));
                cQuery.id(holder.FollowButton).background(R.drawable.fansandfollow_btn_icon_black);

            } else {

                if (friend.followed==0) {
                    cQuery.id(holder.FollowButton).text("关注");
                    cQuery.id(holder.FollowButton).textColor(Color.parseColor("#ea5840"));
                    cQuery.id(holder.FollowButton).background(R.drawable.fansandfollow_btn_icon_red);
                } else {
                    cQuery.id(holder.FollowButton).text("关注中");
                    cQuery.id(holder.FollowButton).textColor(Color.parseColor("#888888"));
                    cQuery.id(holder.FollowButton).background(R.drawable.fansandfollow_btn_icon_black);
                }


            }
            // Made visible first because a recycled row may have been hidden while showing the
            // signed-in user's own entry.
            cQuery.id(holder.FollowButton).visible();
            if (ResourceTaker.userInfo != null) {
                if (ResourceTaker.userInfo.userId == friend.id) {
                    cQuery.id(holder.FollowButton).gone();
                }
            }


            // The row carries its item as a tag. A tap opens DiaryActivity with that user's id,
            // nickname and user_exp.
            cQuery.id(holder.layoutSliding).tag(friend).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item comes from the view's tag, so a recycled row opens the user it was
                    // bound to last.
                    final Fansandfollowitem friend = (Fansandfollowitem) view.getTag();
                    startActivity(new Intent(FansListActivity.this, DiaryActivity.class)
                            .putExtra("user_id", friend.id).putExtra("user_name", friend.nickname)
                            .putExtra("user_exp", friend.user_exp));
                }
            });


            cQuery.id(holder.FollowButton).tag(friend).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Fansandfollowitem friend = (Fansandfollowitem) view.getTag();
                    // Following and unfollowing need a signed-in user; a visitor's tap does nothing.
                    if (!checkLogin()) {
                        return;
                    }
                    // A mutual or already followed row goes to delFriend, which asks for
                    // confirmation. An unfollowed row is followed at once through addFollow.
                    if(friend.both==1){
                        delFriend(friend);
                    }else {
                        if (friend.followed == 1) {//取消关注
                            delFriend(friend);
                        } else {//关注
                            addFollow(friend);
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 both before setData and for an empty list.
            return mAccept != null && mAccept.size() > 0 ? mAccept.size() : 0;
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView avatarImageView, userlevelImageView;
            TextView cardTextView;
            LinearLayout layoutSliding;
            Button FollowButton;

            /**
             * Looks up each child view once per holder, so binding doesn't search the layout
             * again.
             */
            public ViewHolder(View v) {
                super(v);
                mView = v;
                avatarImageView = (ImageView) v.findViewById(R.id.friend_card_avatar);
                cardTextView = (TextView) v.findViewById(R.id.friend_card_text);
                userlevelImageView = (ImageView) v.findViewById(R.id.image_userlevel);
                layoutSliding = (LinearLayout) v.findViewById(R.id.sliding_body);
                FollowButton = (Button) v.findViewById(R.id.btn_follow);
            }
        }
    }

    private AjaxCallback<JSONObject> delCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            super.callback(url, json, status);
        }
    };
}
