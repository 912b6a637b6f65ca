/*
 * Builds a discovery list screen: an optional rotating banner header of active marketing images,
 * then a recommended-user card row, a fixed row that opens the date list, and topic cards. Data
 * comes from a paged JSON endpoint. refreshList loads page 1 after setup, on pull-to-refresh and
 * after a follow change, while the scroll listener requests later pages when the last row becomes
 * visible. Both callbacks write the shared recommended-user fields and speciallist, set hasMore
 * from page_size, and notify FindAdapter, which maps position 0, position 1 and positions 2 and up
 * to the three row kinds. The banner timer is started in initMW and cancelled in onDestroyView.
 */
package com.solnonor.in.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.UmengFragment;
import com.pelrinor.util.magicwindow.MWPagerAdapter;
import com.pelrinor.util.magicwindow.MW_Constant;
import com.solnonor.in.DateListActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.R;
import com.solnonor.in.SpecialDetialActivity;
import com.solnonor.in.data.Specialtopic;
import com.solnonor.in.taker.ResourceTaker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.lorvirex.MWImageView;
import com.lorvirex.MarketingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Find_v2Fragment extends UmengFragment {

    /**
     * The list view holds this adapter wrapped in a SwingBottomInAnimationAdapter, but both
     * network callbacks call notifyDataSetChanged on this inner adapter directly.
     */
    FindAdapter findAdapter;
    private View view;
    /**
     * Stops a second load-more request from being sent while one is still pending. The callback
     * clears it before looking at the response.
     */
    private boolean isLoadingMore = false;
    /**
     * Recomputed from each response by comparing the row count with page_size. Once false,
     * reaching the list end sends nothing until refreshList sets it true again.
     */
    private boolean hasMore = true;
    /**
     * The page most recently requested. It grows by one per load-more and goes back to 1 in
     * refreshList.
     */
    private int findPage = 1;
    /**
     * Topic cards shown from adapter position 2 on, so adapter position p reads index p - 2.
     */
    private List<Specialtopic> speciallist = new ArrayList<>();
    //header mw
    private FrameLayout fl_mw;
    /**
     * Decides which entries of MW_Constant.MWS get a banner page in initMW. onCreateView sets it
     * before init runs.
     */
    private MarketingHelper marketingHelper;
    /**
     * Its size decides two things: whether the banner header is added at all (more than zero) and
     * whether the auto-advance timer starts (more than one).
     */
    private List<MWImageView> mwImageViews;//广告图片view
    private CirclePageIndicator mIndicator;
    private ViewPager viewPager;
    private MWPagerAdapter mwPagerAdapter;
    /**
     * Stays null when fewer than two banner pages are active, which is why onDestroyView checks it
     * before cancelling.
     */
    private Timer timer;//轮播计时器
    private Bitmap defaultfamanAvatar;//女默认头像
    private Bitmap defaultmanAvatar;//男默认头像
    private Bitmap defaultImage;//默认
    /**
     * expLv1 to expLv9 are picked in row 0 by the value checkUserLevel returns for reExp. They are
     * reloaded on every view creation.
     */
    private Bitmap expLv1;
    private Bitmap expLv2;
    private Bitmap expLv3;
    private Bitmap expLv4;
    private Bitmap expLv5;
    private Bitmap expLv6;
    private Bitmap expLv7;
    private Bitmap expLv8;
    private Bitmap expLv9;
    //推荐用户信息
    private String reTittle;
    private String reDescription;
    private String reAvatar;
    private String reNickname;//昵称
    private String reFriendship;//关注
    /**
     * Zero until a page response has been parsed. A non-zero value lets getCount show rows 0 and 1
     * even with no topics, and it is the user that follow and unfollow act on.
     */
    private int reUserid;
    private int reId;
    /**
     * Passed to checkUserLevel in row 0. A result outside 1 to 9 matches no case and leaves the
     * level icon as the layout has it.
     */
    private int reExp;
    /**
     * Replaced only when a response carries a non-empty urls array. An empty array keeps the
     * previous user's photos.
     */
    private List<String> reImagelist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_v2, container, false);
        // The query object is bound to this inflated view, so the id lookups in init and initMW
        // resolve inside this fragment's layout.
        cQuery = new PelrinorQuery(getActivity(), view);
        this.view = view;
        // Must be assigned before init, because initMW asks it which banner entries are active.
        marketingHelper = MarketingHelper.currentMarketing(getActivity());
        // A new list for each created view, so a recreated view does not add banner pages on top
        // of the old ones.
        mwImageViews = new ArrayList<>();
        init();
        return view;
    }


    private void init() {
        // The two default avatars are loaded only while null, so they survive a view recreation.
        // The level icons below are fetched again every time.
        if (defaultmanAvatar == null)//男默认头像
            defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
        if (defaultfamanAvatar == null)//女默认头像
            defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
        expLv1 = cQuery.getCachedImage(R.drawable.user_level1);
        expLv2 = cQuery.getCachedImage(R.drawable.user_level2);
        expLv3 = cQuery.getCachedImage(R.drawable.user_level3);
        expLv4 = cQuery.getCachedImage(R.drawable.user_level4);
        expLv5 = cQuery.getCachedImage(R.drawable.user_level5);
        expLv6 = cQuery.getCachedImage(R.drawable.user_level6);
        expLv7 = cQuery.getCachedImage(R.drawable.user_level7);
        expLv8 = cQuery.getCachedImage(R.drawable.user_level8);
        expLv9 = cQuery.getCachedImage(R.drawable.user_level9);

        // Runs before the adapter is set below. On platform versions before KitKat,
        // ListView.addHeaderView throws if it is called after setAdapter.
        initMW();

        findAdapter = new FindAdapter();

        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView()).setColorSchemeColors(Color.parseColor("#ea5b44"));

        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);
        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView()).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // Drives load-more. Only onScroll does any work, and it fires for every scroll step, so
        // the isLoadingMore and hasMore guards keep it down to one request per page.
        cQuery.id(R.id.lvDate).scrolled(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more fires when the last row shows. totalItemCount includes the banner
                // header. The empty list before the first page asks for nothing.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (isLoadingMore == false) {
                        if (hasMore) {
                            isLoadingMore = true;
                            // The page number advances before the request is sent. refreshList
                            // resets it to 1.
                            findPage += 1;
                            // Same endpoint as refreshList, with the advanced page number. For a
                            // logged-in user on the second page this gives
                            // "?page=2&auth_token=<token>"; for a guest it gives only "?page=2".
                            String url = ResourceTaker.getFindlist() + "?page=" + findPage + (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "");
                            cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    // Cleared before parsing, so a null or malformed response
                                    // still lets the next scroll to the end try again. findPage
                                    // keeps its advanced value.
                                    isLoadingMore = false;
                                    if (object != null) {
                                        try {
                                            if (object.getInt("result_code") == 1) {
                                                // Every page carries a recommend_user object, and
                                                // each parsed page overwrites the row 0 fields with
                                                // the latest one.
                                                JSONObject reObjcet = object.getJSONObject("recommend_user");
                                                reId = reObjcet.getInt("id");
                                                reUserid = reObjcet.getInt("user_id");
                                                reTittle = reObjcet.getString("title");
                                                reDescription = reObjcet.getString("description");
                                                reAvatar = reObjcet.getString("avatar");
                                                reNickname = reObjcet.getString("nickname");
                                                reExp = reObjcet.getInt("exp");
                                                reFriendship = reObjcet.getString("friendship");
                                                JSONArray iamgearray = reObjcet.getJSONArray("urls");
                                                if (iamgearray.length() > 0) {
                                                    reImagelist.clear();
                                                    for (int i = 0; i < iamgearray.length(); i++) {
                                                        reImagelist.add(iamgearray.getString(i));
                                                    }
                                                }
                                                JSONArray recommentjson = object.getJSONArray("recommend_lists");
                                                if (recommentjson.length() > 0) {
                                                    // Load-more appends to speciallist, while
                                                    // refreshList replaces it.
                                                    for (int i = 0; i < recommentjson.length(); i++) {
                                                        JSONObject Recomment = recommentjson.getJSONObject(i);
                                                        Specialtopic special = new Specialtopic();
                                                        special.id = Recomment.getInt("id");
                                                        special.title = Recomment.getString("title");
                                                        special.description = Recomment.getString("description");
                                                        special.image = Recomment.getString("img");
                                                        special.praiseid = Recomment.getInt("praise_card_list_id");
                                                        special.priority = Recomment.getInt("priority");
                                                        special.cardtag = Recomment.getString("card_tag");
                                                        speciallist.add(special);
                                                    }
                                                }
                                                // Compares this page alone with page_size. With
                                                // page_size 10, ten rows keep hasMore true and seven
                                                // rows set it false.
                                                if (recommentjson.length() < object.getInt("page_size")) {
                                                    hasMore = false;
                                                } else {
                                                    hasMore = true;
                                                }
                                                findAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            new CustomPopupNoButton(getActivity()).setContent(getString(R.string.circle_refresh_error)).setIcon(R.drawable.warning).show(1500);
                                        }
                                    } else {
                                        new CustomPopupNoButton(getActivity()).setContent(getString(R.string.circle_refresh_error)).setIcon(R.drawable.warning).show(1500);
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });


        // The wrapper animates rows sliding in from the bottom, starting after 300 ms. It needs
        // the ListView to track which rows have already been animated.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(findAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter.setAbsListView(((ListView) cQuery.id(R.id.lvDate).getView()));
        cQuery.id(R.id.lvDate).adapter(swingBottomInAnimationAdapter);

        // The Handler belongs to the main thread here, so the first refreshList runs on it 300 ms
        // after onCreateView has returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's timer belongs to this view; the next onCreateView starts a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reloads page 1 and replaces the topic list. Callers are the pull-to-refresh listener, the
     * delayed first load and the follow and unfollow callbacks.
     */
    private void refreshList() {
        findPage = 1;
        try {
            // The spinner change is posted to the UI thread. The empty catch absorbs failures such
            // as getActivity() returning null after the fragment has detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);
                }
            });
        } catch (Exception e) {

        }
        // Always requests page 1, because findPage was reset above. isLoadingMore is not touched
        // by this path.
        String url = ResourceTaker.getFindlist() + "?page=" + findPage + (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "");
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A null object means the request failed or its body did not parse as JSON. That
                // case gets the same warning popup as a parse error.
                if (object != null) {
                    try {
                        if (object.getInt("result_code") == 1) {
                            JSONObject reObjcet = object.getJSONObject("recommend_user");
                            reId = reObjcet.getInt("id");
                            reUserid = reObjcet.getInt("user_id");
                            reTittle = reObjcet.getString("title");
                            reNickname = reObjcet.getString("nickname");
                            reDescription = reObjcet.getString("description");
                            reAvatar = reObjcet.getString("avatar");
                            reExp = reObjcet.getInt("exp");
                            reFriendship = reObjcet.getString("friendship");
                            JSONArray iamgearray = reObjcet.getJSONArray("urls");
                            if (iamgearray.length() > 0) {
                                reImagelist.clear();
                                for (int i = 0; i < iamgearray.length(); i++) {
                                    reImagelist.add(iamgearray.getString(i));
                                }
                            }
                            JSONArray recommentjson = object.getJSONArray("recommend_lists");
                            if (recommentjson.length() > 0) {

                                // Cleared only when page 1 has rows. An empty page 1 leaves the
                                // earlier topics on screen.
                                speciallist.clear();
                                for (int i = 0; i < recommentjson.length(); i++) {
                                    JSONObject Recomment = recommentjson.getJSONObject(i);
                                    Specialtopic special = new Specialtopic();
                                    special.id = Recomment.getInt("id");
                                    special.title = Recomment.getString("title");
                                    special.description = Recomment.getString("description");
                                    special.image = Recomment.getString("img");
                                    special.praiseid = Recomment.getInt("praise_card_list_id");
                                    special.priority = Recomment.getInt("priority");
                                    special.cardtag = Recomment.getString("card_tag");
                                    speciallist.add(special);
                                }
                            }
                            // After the clear, speciallist.size() equals the page 1 count: ten
                            // rows with page_size 10 set hasMore true, and four set it false.
                            if (speciallist.size() < object.getInt("page_size")) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            findAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        new CustomPopupNoButton(getActivity()).setContent(getString(R.string.circle_refresh_error)).setIcon(R.drawable.warning).show(1500);
                    }
                } else {
                    new CustomPopupNoButton(getActivity()).setContent(getString(R.string.circle_refresh_error)).setIcon(R.drawable.warning).show(1500);
                }
                ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);
            }
        });
    }

    /**
     * Shows a confirm dialog. Only the second button posts the unfollow request for reUserid, and
     * the first button's listener does nothing. Row 0 calls it for the "friend" and "follow"
     * states, after mCallback.checkLogin() returns true.
     */
    private void delFriend() {
        new CustomPopupDialog(getActivity()).setContent("确定取消关注").setFirstButton("取消",//取消按钮
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setSecondButton("确定", new View.OnClickListener() {//确定按钮
                    @Override
                    public void onClick(View view) {
                        // Form parameters sent with the unfollow POST: the session token, the
                        // target user as delete_user_id, and a fixed app value.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("auth_token", ResourceTaker.userInfo.authToken);
                        params.put("delete_user_id", reUserid);
                        params.put("app", "msxx");
                        cQuery.ajax(ResourceTaker.getPostDelFriendURL(), params,
                                org.json.JSONObject.class, new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject json, AjaxStatus status) {
                                        try {
                                            // Reloads page 1 only when result_code is 1, so row 0
                                            // picks up the new friendship state from the server.
                                            // Other outcomes change nothing on screen.
                                            if (json != null && json.getInt("result_code") == 1) {
                                                refreshList();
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
     * Posts a follow request for reUserid without a confirm dialog. Row 0 calls it for the
     * "stranger" state, after mCallback.checkLogin() succeeds.
     */
    private void addFollow() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("user_id", reUserid);
        params.put("app", "msxx");
        cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params,
                org.json.JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            if (json != null && json.getInt("result_code") == 1) {
                                // refreshList only sends a request, so reUserid still holds the
                                // followed user when removePendingFriendByUID runs on the next
                                // line.
                                refreshList();
                                new ResourceTaker(getActivity()).removePendingFriendByUID(reUserid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //FindAdapter类
    class FindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Two fixed rows come before the topics. Five topics give 7 rows, no topics with a
            // parsed recommended user give 2, and nothing loaded gives 0.
            return speciallist.size() > 0 ? (speciallist.size() + 2) : ((reUserid != 0) ? 2 : 0);

        }

        @Override
        public Object getItem(int position) {
            // The two fixed rows have no backing item, so null is returned for them.
            return position < 2 ? null : speciallist.get(position - 2);
        }

        @Override
        public long getItemId(int position) {
            // Topic rows get their list index as id, while the fixed rows get -2 and -1.
            return position - 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // A new row is inflated on every call, and convertView is not used. Every row uses the
            // same layout and hides the sections it does not need.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_find_special, null, false);
            aQuery = new AQuery(view);
            // Positions 2 and up are topic cards. Only the first one (position 2) keeps the
            // section heading; later cards hide it.
            if (position > 1) {
                aQuery.id(R.id.layout_recommend_user).gone();
                aQuery.id(R.id.layout_date).gone();
                aQuery.id(R.id.line_text_top).gone();
                if (position == 2) {
                    aQuery.id(R.id.txtTop_title).text("专题");

                } else {
                    aQuery.id(R.id.layout_title).gone();
                }
                final Specialtopic special = speciallist.get(position - 2);
                aQuery.id(R.id.image_special).image(special.image);
                aQuery.id(R.id.txt_special_title).text(special.title);
                // An empty card_tag leaves the tag label in its layout visibility; a non-empty one
                // is shown.
                if (!special.cardtag.equals("")) {
                    aQuery.id(R.id.txt_cardtitle).visible().text(special.cardtag);
                }
                // The topic is stored as the view's tag, and the click reads it back to pass its
                // id and praiseid to the detail screen.
                aQuery.id(R.id.layout_main_special).tag(special).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), SpecialDetialActivity.class)
                                .putExtra("specialid", ((Specialtopic) view.getTag()).id)
                                .putExtra("shareid", (((Specialtopic) view.getTag()).praiseid)));
                    }
                });
            } else if (position == 1) {
                // Row 1 is fixed content that does not depend on the response: a heading, a local
                // background image and a tap that opens DateListActivity.
                aQuery.id(R.id.layout_recommend_user).gone();
                aQuery.id(R.id.layout_special).gone();
                aQuery.id(R.id.line_text_top).gone();
                aQuery.id(R.id.txtTop_title).text("约局");
                aQuery.id(R.id.iamge_date).image(R.drawable.find_main_date_bg_icon);

                aQuery.id(R.id.layout_main_special).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), DateListActivity.class));

                    }
                });

            } else if (position == 0) {
                // Row 0 is the recommended-user card, filled from the re* fields last written by a
                // page response.
                aQuery.id(R.id.layout_special).gone();
                aQuery.id(R.id.layout_date).gone();
                aQuery.id(R.id.txtTop_title).text(reTittle);
                aQuery.id(R.id.card_nick_name).text(reNickname);
                aQuery.id(R.id.txtTitle).text(reDescription);
                ImageOptions options = new ImageOptions();
                options.round = 66;
                // A null or empty avatar falls back to defaultmanAvatar, whatever the user's
                // gender. Otherwise the URL gets the "!132" suffix and is drawn with the round
                // option set to 66.
                if (reAvatar == null || reAvatar.equals("")) {
                    aQuery.id(R.id.card_avatar).image(defaultmanAvatar);
                } else {
                    aQuery.id(R.id.card_avatar).image(reAvatar + "!132", options);
                }
                aQuery.id(R.id.layout_main_special).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), DiaryActivity.class)
                                .putExtra("user_id", reUserid).putExtra("user_name", reNickname));
                    }
                });
                // Maps the level from checkUserLevel to the matching icon. Values outside 1 to 9
                // fall through with no icon set.
                switch (checkUserLevel(reExp)) {
                    case 1:
                        aQuery.id(R.id.image_userlevel).image(expLv1);
                        break;
                    case 2:
                        aQuery.id(R.id.image_userlevel).image(expLv2);
                        break;
                    case 3:
                        aQuery.id(R.id.image_userlevel).image(expLv3);
                        break;
                    case 4:
                        aQuery.id(R.id.image_userlevel).image(expLv4);
                        break;
                    case 5:
                        aQuery.id(R.id.image_userlevel).image(expLv5);
                        break;
                    case 6:
                        aQuery.id(R.id.image_userlevel).image(expLv6);
                        break;
                    case 7:
                        aQuery.id(R.id.image_userlevel).image(expLv7);
                        break;
                    case 8:
                        aQuery.id(R.id.image_userlevel).image(expLv8);
                        break;
                    case 9:
                        aQuery.id(R.id.image_userlevel).image(expLv9);
                        break;
                }
                // Runs after the switch, so for this user id the user_level_admin drawable
                // replaces whatever level icon was just set.
                if (reUserid == 100009) {
                    aQuery.id(R.id.image_userlevel).image(aQuery.getCachedImage(R.drawable.user_level_admin));
                }
                // "friend" and "follow" both lead to delFriend, and "stranger" leads to addFollow.
                // Any other value leaves the button text, colour and click handler as laid out.
                if (reFriendship.equals("friend")) {//互相关注
                    aQuery.id(R.id.btn_follow).text("互相关注");
                    aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
                    aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
                    aQuery.id(R.id.btn_follow).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallback.checkLogin()) {
                                delFriend();
                            }
                        }
                    });
                } else if (reFriendship.equals("follow")) {//已关注
                    aQuery.id(R.id.btn_follow).text("已关注");
                    aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
                    aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
                    aQuery.id(R.id.btn_follow).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallback.checkLogin()) {
                                delFriend();
                            }
                        }
                    });
                } else if (reFriendship.equals("stranger")) {//陌生人
                    aQuery.id(R.id.btn_follow).text("关注");
                    aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
                    aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
                    aQuery.id(R.id.btn_follow).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallback.checkLogin()) {
                                addFollow();
                            }
                        }
                    });
                }
                // Row 0 shows up to three URLs. A user with fewer photos leaves the remaining image
                // slots empty.
                String url1 = reImagelist.size() > 0 ? reImagelist.get(0) : null;
                aQuery.id(R.id.user_image1).image(url1);
                String url2 = reImagelist.size() > 1 ? reImagelist.get(1) : null;
                aQuery.id(R.id.user_image2).image(url2);
                String url3 = reImagelist.size() > 2 ? reImagelist.get(2) : null;
                aQuery.id(R.id.user_image3).image(url3);
            }


            return view;
        }
    }

    /**
     * Builds the banner header outside the list layout and attaches it as the ListView's first row
     * when at least one banner is active.
     */
    private void initMW() {
        fl_mw = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_mw, null);
        this.viewPager = (ViewPager) fl_mw.findViewById(R.id.pager);
        this.mIndicator = (CirclePageIndicator) fl_mw.findViewById(R.id.indicator);

        // Pages follow the order of MW_Constant.MWS. Inactive entries are skipped, so the pager
        // may hold fewer pages than the array has entries.
        for (int i = 0; i < MW_Constant.MWS.length; i++) {
            String mw_info = MW_Constant.MWS[i];
            if (marketingHelper.isActive(mw_info)) {
                MWImageView mwImageView = new MWImageView(getActivity());
                mwImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mwImageView.bindEvent(mw_info);
                mwImageViews.add(mwImageView);
            }
        }
        // With no active entry, no adapter, indicator or timer is set up and no header is added.
        if (mwImageViews.size() > 0) {
            mwPagerAdapter = new MWPagerAdapter(mwImageViews);
            this.viewPager.setAdapter(mwPagerAdapter);
            this.mIndicator.setViewPager(viewPager);
            // A single page needs no rotation, so the timer only exists for two or more pages.
            if (mwImageViews.size() > 1) {
                // auto-advance the banner every 3 seconds, wrapping to the first page, until the
                // view is destroyed
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // After the fragment detaches, getActivity() returns null. The empty catch
                        // absorbs the NullPointerException of a run that was already under way.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer thread cannot touch views, so the page change is
                                    // posted to the UI thread. With three pages the pager moves 0,
                                    // 1, 2, then back to 0.
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 < mwImageViews.size() ? (viewPager.getCurrentItem() + 1) : 0);
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }, 3000, 3000);
            }
            // The header counts toward totalItemCount in the scroll listener, so load-more
            // compares against adapter rows plus one.
            cQuery.id(R.id.lvDate).getListView().addHeaderView(fl_mw);
        } else {
            cQuery.id(R.id.lvDate).getListView().removeHeaderView(fl_mw);
        }
    }

}
