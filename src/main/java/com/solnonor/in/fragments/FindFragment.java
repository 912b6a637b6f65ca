/*
 * Builds a discover list whose first two rows are fixed (a recommended user and a link to the date
 * list) and whose remaining rows are special topics fetched page by page from the find-list
 * endpoint. Two request paths fill shared fragment state: refreshList asks for page 1 and replaces
 * the topics, while the scroll listener asks for the next page and appends to them. Both paths
 * overwrite the recommended-user fields, set hasMore from the page size, and call
 * notifyDataSetChanged so FindAdapter redraws from that state. The follow and unfollow buttons on
 * row 0 post to the server and call refreshList on success, so the button reflects the new
 * friendship value.
 */
package com.solnonor.in.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.UmengFragment;
import com.solnonor.in.DateListActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.R;
import com.solnonor.in.SpecialDetialActivity;
import com.solnonor.in.data.Specialtopic;
import com.solnonor.in.taker.ResourceTaker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discover screen. It shows a recommended-user row and a date-list row, followed by special
 * topics. Pull-to-refresh reloads page 1, and scrolling to the end appends later pages.
 */
public class FindFragment extends UmengFragment {

    /**
     * Root of the inflated layout, set in onCreateView; the local variable of the same name there
     * is copied into it.
     */
    private View view;
    /**
     * Created in init and read by both request callbacks, which change the fragment's lists and
     * fields and then call notifyDataSetChanged on it.
     */
    FindAdapter findAdapter;
    /**
     * True from the moment a next-page request is sent until its callback runs, so repeated
     * onScroll calls while the last row stays visible send only one request.
     */
    private boolean isLoadingMore = false;
    /**
     * Cleared when a response holds fewer topics than its page_size, which stops further next-page
     * requests until a refresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * Page number used in the find-list URL; refreshList sets it to 1 and each next-page request
     * increments it before building its URL.
     */
    private int findPage = 1;

    /**
     * Level badges for levels 1 to 9, picked in row 0 by the value checkUserLevel returns for
     * reExp.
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

    /**
     * Loaded only when still null, so they are kept across later calls to onCreateView on the same
     * fragment instance.
     */
    private Bitmap defaultfamanAvatar;
    private Bitmap defaultmanAvatar;
    private Bitmap defaultImage;

    /**
     * Recommended-user fields for row 0, overwritten by every successful response on either path,
     * so row 0 always shows the user from the latest page received.
     */
    private int reUserid;
    private String reTittle;
    private String reAvatar;
    private String reDescription;
    private String reNickname;
    private int reExp;
    private String reFriendship;
    private int reId;

    /**
     * Backing list for rows 2 and up; refreshList replaces its contents and the next-page path
     * appends to them.
     */
    private List<Specialtopic> speciallist = new ArrayList<Specialtopic>();
    /**
     * Photo URLs of the recommended user; it is replaced only when a response carries a non-empty
     * urls array.
     */
    private List<String> reImagelist = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        @SuppressWarnings("deprecation")
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // The query object is bound to the new root view so the id lookups in init resolve inside
        // this layout; it is created before init, which uses it right away.
        cQuery = new PelrinorQuery(getActivity(), view);
        this.view = view;
        init();
        return view;
    }

    /**
     * Wires the refresh layout, the paging scroll listener and the animated adapter to the views,
     * then schedules the first load. It must run after cQuery is bound to the new view.
     */
    @SuppressWarnings("deprecation")
    private void init() {

        // Default avatars are loaded once per fragment instance; the level badges below are
        // fetched again on every call.
        if (defaultmanAvatar == null) {
            defaultmanAvatar = cQuery
                    .getCachedImage(R.drawable.default_avatar_man);
        }
        if (defaultfamanAvatar == null) {
            defaultfamanAvatar = cQuery
                    .getCachedImage(R.drawable.default_avatar_faman);
        }

        expLv1 = cQuery.getCachedImage(R.drawable.user_level1);
        expLv2 = cQuery.getCachedImage(R.drawable.user_level2);
        expLv3 = cQuery.getCachedImage(R.drawable.user_level3);
        expLv4 = cQuery.getCachedImage(R.drawable.user_level4);
        expLv5 = cQuery.getCachedImage(R.drawable.user_level5);
        expLv6 = cQuery.getCachedImage(R.drawable.user_level6);
        expLv7 = cQuery.getCachedImage(R.drawable.user_level7);
        expLv8 = cQuery.getCachedImage(R.drawable.user_level8);
        expLv9 = cQuery.getCachedImage(R.drawable.user_level9);

        // The adapter keeps no data of its own; getCount and getView read speciallist and the re*
        // fields directly.
        findAdapter = new FindAdapter();

        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setColorSchemeColors(Color.parseColor("#ea5b44"));
        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setRefreshing(false);
        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setOnRefreshListener(new OnRefreshListener() {

                    // A pull gesture reloads from page 1, which replaces the topic list rather
                    // than adding to it.
                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });

        // Next-page loading is driven by scroll position alone; the scroll-state callback below is
        // left empty.
        cQuery.id(R.id.lvDate)
                .scrolled(new OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // Fires when the last row shows, and only while no page is loading and
                        // the last page was full. The empty list before the first page asks for
                        // nothing.
                        if (totalItemCount > 0
                                && firstVisibleItem + visibleItemCount == totalItemCount
                                && !isLoadingMore && hasMore) {
                            // Set before the request is sent and reset as the first step of its
                            // callback, so the guard above holds for the whole round trip.
                            isLoadingMore = true;
                            // The page number is advanced before the request goes out, so the
                            // request asks for the next page. refreshList sets it back to 1.
                            findPage++;
                            // With findPage at 2 and a user signed in, this is the find-list URL
                            // followed by "?page=2&auth_token=" and the token. When
                            // ResourceTaker.userInfo is null, the token part is left off.
                            final String url = ResourceTaker.getFindlist()
                                    + "?page="
                                    + findPage
                                    + ((ResourceTaker.userInfo != null) ? "&auth_token="
                                            + ResourceTaker.userInfo.authToken
                                            : "");
                            cQuery.ajax(url, JSONObject.class,
                                    new AjaxCallback<JSONObject>() {

                                        @Override
                                        public void callback(String url,
                                                JSONObject object,
                                                AjaxStatus status) {
                                            // Reset before any parsing so that every outcome,
                                            // including a null response or a thrown exception,
                                            // allows the next scroll to load again.
                                            isLoadingMore = false;
                                            if (object != null) {
                                                try {
                                                    // Any result_code other than 1 is dropped without a
                                                    // popup and without changing the list.
                                                    if (object
                                                            .getInt("result_code") == 1) {
                                                        // recommend user
                                                        JSONObject reObjcet = object
                                                                .getJSONObject("recommend_user");
                                                        // Each next page also carries a recommended user,
                                                        // and these assignments replace whatever row 0
                                                        // showed before.
                                                        reId = reObjcet
                                                                .getInt("id");
                                                        reUserid = reObjcet
                                                                .getInt("user_id");
                                                        reTittle = reObjcet
                                                                .getString("title");
                                                        reDescription = reObjcet
                                                                .getString("description");
                                                        reAvatar = reObjcet
                                                                .getString("avatar");
                                                        reNickname = reObjcet
                                                                .getString("nickname");
                                                        reExp = reObjcet
                                                                .getInt("exp");
                                                        reFriendship = reObjcet
                                                                .getString("friendship");
                                                        JSONArray iamgearray = reObjcet
                                                                .getJSONArray("urls");
                                                        // An empty urls array leaves the previous photo list
                                                        // as it was.
                                                        if (iamgearray.length() > 0) {
                                                            reImagelist.clear();
                                                            for (int i = 0; i < iamgearray
                                                                    .length(); i++) {
                                                                reImagelist
                                                                        .add(iamgearray.getString(i));
                                                            }
                                                        }
                                                        // other recommend
                                                        // speciall list
                                                        JSONArray recommentjson = object
                                                                .getJSONArray("recommend_lists");
                                                        // Topics are appended in response order after those
                                                        // already loaded; nothing is cleared on this path.
                                                        if (recommentjson
                                                                .length() > 0) {
                                                            for (int i = 0; i < recommentjson
                                                                    .length(); i++) {
                                                                JSONObject Recomment = recommentjson
                                                                        .getJSONObject(i);
                                                                Specialtopic special = new Specialtopic();
                                                                special.id = Recomment
                                                                        .getInt("id");
                                                                special.title = Recomment
                                                                        .getString("title");
                                                                special.description = Recomment
                                                                        .getString("description");
                                                                special.image = Recomment
                                                                        .getString("img");
                                                                special.praiseid = Recomment
                                                                        .getInt("praise_card_list_id");
                                                                special.priority = Recomment
                                                                        .getInt("priority");
                                                                special.cardtag = Recomment
                                                                        .getString("card_tag");
                                                                speciallist
                                                                        .add(special);
                                                            }
                                                        }
                                                        // Only this page's count is compared, so with
                                                        // page_size 10 a page of 7 topics sets hasMore false
                                                        // and a page of 10 keeps it true.
                                                        if (recommentjson
                                                                .length() < object
                                                                .getInt("page_size")) {
                                                            hasMore = false;
                                                        } else {
                                                            hasMore = true;
                                                        }
                                                        findAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                } catch (Exception e) {
                                                    // Any JSON problem, such as a missing key, ends here
                                                    // with a warning popup shown for 1500 ms. Topics
                                                    // added before the failing one stay in the list.
                                                    CustomPopupNoButton cPop = new CustomPopupNoButton(
                                                            getActivity());
                                                    cPop.setContent(
                                                            getString(R.string.circle_refresh_error))
                                                            .setIcon(
                                                                    R.drawable.warning)
                                                            .show(1500);
                                                }

                                            } else {
                                                // A null object means the request gave no parsable
                                                // JSON body; the same warning popup is shown.
                                                CustomPopupNoButton cPop = new CustomPopupNoButton(
                                                        getActivity());
                                                cPop.setContent(
                                                        getString(R.string.circle_refresh_error))
                                                        .setIcon(
                                                                R.drawable.warning)
                                                        .show(1500);
                                            }

                                        }
                                    });
                        }
                    }
                });
        // Wraps the adapter so rows animate in from the bottom; the wrapper is the adapter the
        // ListView receives, and findAdapter stays the one whose data is changed.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                findAdapter);
        // Animation of the first rows starts after a 300 ms delay.
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter
                .setAbsListView((ListView) cQuery.id(R.id.lvDate).getView());
        cQuery.id(R.id.lvDate)
                .adapter(swingBottomInAnimationAdapter);
        // The first load is posted 300 ms after the view is built, on the thread that ran
        // onCreateView, so by then the adapter is attached and the refresh spinner exists.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshList();
            }
        }, 300);
    }

    /**
     * Turns the fragment's fields into rows; position 0 is the recommended user, 1 is the date
     * entry and 2 and up map to speciallist at position minus 2.
     */
    class FindAdapter extends BaseAdapter {

        // two fixed rows (recommended user, date) precede the topics
        @Override
        public int getCount() {
            // With 5 topics the count is 7. With no topics but a loaded recommended user (reUserid
            // not 0) it is 2, and before any load it is 0, which also keeps the scroll listener's
            // totalItemCount > 0 check from firing.
            return speciallist.size() > 0 ? (speciallist.size() + 2)
                    : (reUserid != 0 ? 2 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The two fixed rows have no backing item, so null is returned for them.
            return position < 2 ? null : speciallist.get(position - 2);
        }

        @Override
        public long getItemId(int position) {
            // Topic rows get their index in speciallist as id; the fixed rows come out as -2 and
            // -1.
            return position - 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row inflates the same layout, which holds the user, date and topic sections,
            // and each branch hides the sections that do not apply. convertView is not used, so
            // each call returns a new view.
            View findItemView = getActivity().getLayoutInflater().inflate(
                    R.layout.item_find_special, null, false);
            // The aQuery field is rebound to each new row; the click listeners below do not use
            // it.
            aQuery = new AQuery(findItemView);
            if (position > 1) {
                aQuery.id(R.id.layout_recommend_user).gone();
                aQuery.id(R.id.layout_date).gone();
                aQuery.id(R.id.line_text_top).gone();

                // Only the first topic row keeps its section header, titled "专题"; later topic rows
                // hide the header layout.
                if (position == 2) {
                    aQuery.id(R.id.txtTop_title).text("专题");
                } else {
                    aQuery.id(R.id.layout_title).gone();
                }
                Specialtopic special = speciallist.get(position - 2);
                aQuery.id(R.id.image_special).image(special.image);
                aQuery.id(R.id.txt_special_title).text(special.title);
                // The tag view is made visible and filled only for a non-empty tag; otherwise it
                // keeps whatever visibility the layout gives it.
                if (!special.cardtag.equals("")) {
                    aQuery.id(R.id.txt_cardtitle).visible()
                            .text(special.cardtag);
                }
                // The topic is stored as the view's tag, so the listener reads its id and praiseid
                // from the clicked view instead of capturing the position.
                aQuery.id(R.id.layout_main_special).tag(special)
                        .clicked(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(),
                                        SpecialDetialActivity.class).putExtra(
                                        "specialid",
                                        ((Specialtopic) v.getTag()).id)
                                        .putExtra("shareid",
                                                ((Specialtopic) v.getTag()).praiseid));

                            }
                        });
            } else if (position == 1) {
                // Row 1 is static: a header titled "约局", a fixed image, and a tap that opens
                // DateListActivity with no extras.
                aQuery.id(R.id.layout_recommend_user).gone();
                aQuery.id(R.id.layout_special).gone();
                aQuery.id(R.id.line_text_top).gone();
                aQuery.id(R.id.txtTop_title).text("约局");
                aQuery.id(R.id.iamge_date)
                        .image(R.drawable.find_main_date_bg_icon);
                aQuery.id(R.id.layout_main_special)
                        .clicked(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(),
                                        DateListActivity.class));
                            }
                        });

            } else if (position == 0) {
                aQuery.id(R.id.layout_special).gone();
                aQuery.id(R.id.layout_date).gone();
                // Row 0 is filled from the re* fields as they stand when the row is drawn, that
                // is, from the latest response.
                aQuery.id(R.id.txtTop_title).text(reTittle);
                aQuery.id(R.id.card_nick_name).text(reNickname);
                aQuery.id(R.id.txtTitle).text(reDescription);
                ImageOptions options = new ImageOptions();
                // Rounding applies only to the URL load below; the default avatar is set as a
                // bitmap without these options.
                options.round = 66;
                // The remote avatar is requested with "!132" appended to its URL; a null or empty
                // avatar falls back to the male default bitmap.
                if (reAvatar != null && !reAvatar.equals("")) {
                    aQuery.id(R.id.card_avatar).image(reAvatar
                            + "!132", options);
                } else {
                    aQuery.id(R.id.card_avatar)
                            .image(defaultmanAvatar);
                }
                aQuery.id(R.id.layout_main_special)
                        .clicked(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // user_id and user_name are read from the fields at tap time, so
                                // they name the recommended user from the latest response.
                                startActivity(new Intent(getActivity(),
                                        DiaryActivity.class).putExtra(
                                        "user_id", reUserid).putExtra(
                                        "user_name", reNickname));
                            }
                        });

                // checkUserLevel turns experience into a level; results 1 to 9 pick a badge, and
                // any other result leaves the badge view as the layout sets it.
                switch (checkUserLevel(reExp)) {
                case 1:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv1);
                    break;
                case 2:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv2);
                    break;
                case 3:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv3);
                    break;
                case 4:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv4);
                    break;
                case 5:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv5);
                    break;
                case 6:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv6);
                    break;
                case 7:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv7);
                    break;
                case 8:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv8);
                    break;
                case 9:
                    aQuery.id(R.id.image_userlevel)
                            .image(expLv9);
                    break;
                default:
                    break;
                }

                // Runs after the switch, so for this one user id the admin badge replaces
                // whichever level badge was set.
                if(reUserid == 100009){
                    aQuery.id(R.id.image_userlevel)
                    .image(aQuery.getCachedImage(R.drawable.user_level_admin));
                }
                
                // The button text, colour, background and action depend on the friendship value;
                // any value other than these three leaves the button as the layout defines it,
                // with no click handler.
                if (reFriendship.equals("friend")) {
                    aQuery.id(R.id.btn_follow).text("互相关注");
                    aQuery.id(R.id.btn_follow)
                            .textColor(Color.parseColor("#888888"));
                    aQuery.id(R.id.btn_follow)
                            .background(R.drawable.fansandfollow_btn_icon_black);
                    aQuery.id(R.id.btn_follow)
                            .clicked(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    // The unfollow flow starts only when mCallback.checkLogin()
                                    // returns true; both friend and follow states lead to the same
                                    // confirmation dialog.
                                    if (mCallback.checkLogin()) {
                                        delFriend();
                                    }
                                }
                            });
                } else if (reFriendship.equals("follow")) {
                    aQuery.id(R.id.btn_follow).text("已关注");
                    aQuery.id(R.id.btn_follow)
                            .textColor(Color.parseColor("#888888"));
                    aQuery.id(R.id.btn_follow)
                    .background(R.drawable.fansandfollow_btn_icon_black);
                    aQuery.id(R.id.btn_follow)
                    .clicked(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (mCallback.checkLogin()) {
                                delFriend();
                            }
                        }
                    });
                } else if (reFriendship.equals("stranger")) {
                    aQuery.id(R.id.btn_follow).text("关注");
                    aQuery.id(R.id.btn_follow)
                            .textColor(Color.parseColor("#ea5840"));
                    aQuery.id(R.id.btn_follow)
                    .background(R.drawable.fansandfollow_btn_icon_red);
                    aQuery.id(R.id.btn_follow)
                    .clicked(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Following runs right away without a confirmation dialog, and only
                            // after the same login check.
                            if (mCallback.checkLogin()) {
                                addFollow();
                            }
                        }
                    });
                }

                // Row 0 shows up to three URLs from reImagelist. A user with fewer photos leaves
                // the remaining image slots empty.
                String url1 = reImagelist.size() > 0 ? reImagelist.get(0) : null;
                aQuery.id(R.id.user_image1).image(url1);
                String url2 = reImagelist.size() > 1 ? reImagelist.get(1) : null;
                aQuery.id(R.id.user_image2).image(url2);
                String url3 = reImagelist.size() > 2 ? reImagelist.get(2) : null;
                aQuery.id(R.id.user_image3).image(url3);
            }
            return findItemView;
        }
    }

    /**
     * Resuming does not reload; the list changes only through pull-to-refresh, scrolling, the
     * delayed first load and the follow buttons.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads page 1 and replaces the topics. It is called from the delayed first load, the pull
     * gesture and the follow and unfollow callbacks. It does not touch isLoadingMore, so a
     * next-page request that is already in flight can still append to the new list.
     */
    private void refreshList() {
        // Reset before the URL is built so that the next scroll asks for page 2 again.
        findPage = 1;
        try {
            // The spinner is shown through runOnUiThread; if that throws, for example when
            // getActivity() returns null, the exception is ignored and the request below is still
            // sent.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                }
            });
        } catch (Exception e) {

        }
        // Same URL format as the next-page request, always with page 1.
        final String url = ResourceTaker.getFindlist()
                + "?page="
                + findPage
                + ((ResourceTaker.userInfo != null) ? "&auth_token="
                        + ResourceTaker.userInfo.authToken : "");
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The spinner is turned off after every branch, including the error popups,
                // because that call sits after the whole if/else.
                if (object != null) {
                    try {
                        if (object.getInt("result_code") == 1) {
                            JSONObject reObjcet = object
                                    .getJSONObject("recommend_user");
                            reId = reObjcet.getInt("id");
                            reUserid = reObjcet.getInt("user_id");
                            reTittle = reObjcet.getString("title");
                            reNickname = reObjcet.getString("nickname");
                            reDescription = reObjcet.getString("description");
                            reAvatar = reObjcet.getString("avatar");
                            reExp = reObjcet.getInt("exp");
                            reFriendship = reObjcet.getString("friendship");
                            JSONArray iamgearray = reObjcet
                                    .getJSONArray("urls");
                            // An empty urls array keeps the previous reImagelist. Row 0 shows up
                            // to three entries of whatever list was kept.
                            if (iamgearray.length() > 0) {
                                reImagelist.clear();
                                for (int i = 0; i < iamgearray.length(); i++) {
                                    reImagelist.add(iamgearray.getString(i));
                                }
                            }

                            // Topics are cleared only when the response has at least one, so an
                            // empty first page keeps the topics already shown.
                            JSONArray recommentjson = object
                                    .getJSONArray("recommend_lists");
                            if (recommentjson.length() > 0) {
                                speciallist.clear();
                                for (int i = 0; i < recommentjson.length(); i++) {
                                    JSONObject Recomment = recommentjson
                                            .getJSONObject(i);
                                    Specialtopic special = new Specialtopic();
                                    special.id = Recomment.getInt("id");
                                    special.title = Recomment
                                            .getString("title");
                                    special.description = Recomment
                                            .getString("description");
                                    special.image = Recomment.getString("img");
                                    special.praiseid = Recomment
                                            .getInt("praise_card_list_id");
                                    special.priority = Recomment
                                            .getInt("priority");
                                    special.cardtag = Recomment
                                            .getString("card_tag");
                                    speciallist.add(special);
                                }
                            }
                            // After the clear above, speciallist holds only page 1, so with
                            // page_size 10 a full page of 10 keeps hasMore true and 4 topics set
                            // it false.
                            if (speciallist.size() < object
                                    .getInt("page_size")) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // Skipped when result_code is not 1, so the list and hasMore stay as
                            // they were in that case.
                            findAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        CustomPopupNoButton cPop = new CustomPopupNoButton(
                                getActivity());
                        cPop.setContent(
                                getString(R.string.circle_refresh_error))
                                .setIcon(R.drawable.warning).show(1500);
                    }
                } else {
                    CustomPopupNoButton cPop = new CustomPopupNoButton(
                            getActivity());
                    cPop.setContent(getString(R.string.circle_refresh_error))
                            .setIcon(R.drawable.warning).show(1500);
                }
                ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                        .getView()).setRefreshing(false);
            }
        });
    }

    /**
     * Asks for confirmation before unfollowing reUserid; only the second button sends the request,
     * and the first button's handler does nothing.
     */
    private void delFriend() {
        new CustomPopupDialog(getActivity()).setContent("确定取消关注")
                .setFirstButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setSecondButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The unfollow request uses delete_user_id for the target, where addFollow
                        // uses user_id.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("auth_token",
                                ResourceTaker.userInfo.authToken);
                        params.put("delete_user_id", reUserid);
                        params.put("app", "msxx");
                        cQuery.ajax(ResourceTaker.getPostDelFriendURL(),
                                params, JSONObject.class,
                                new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url,
                                            JSONObject json, AjaxStatus status) {
                                        try {
                                            if ((json != null)
                                                    && (json.getInt("result_code") == 1)) {
                                                // On success the list is reloaded so row 0 picks up
                                                // the new friendship value and button state.
                                                refreshList();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed response is only logged; the user gets
                                            // no popup and the list is not reloaded.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }).show();

    }

    /**
     * Posts a follow request for the recommended user and, on result_code 1, reloads the list and
     * removes that user's pending entry through ResourceTaker.
     */
    private void addFollow() {
        Map<String, Object> params = new HashMap<String, Object>();
        // ResourceTaker.userInfo is read without a null check here; only mCallback.checkLogin()
        // returning true comes before this call.
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("user_id", reUserid);
        params.put("app", "msxx");
        cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                            AjaxStatus status) {
                        try {
                            if ((json != null)
                                    && (json.getInt("result_code") == 1)) {
                                // The reload is started before the pending entry is removed, and
                                // the removal still uses the followed user's id, as the next
                                // comment explains.
                                refreshList();
                                // refreshList only sends its request here, so reUserid still holds
                                // the user that was just followed when the pending entry is
                                // removed.
                                ResourceTaker taker = new ResourceTaker(
                                        getActivity());
                                taker.removePendingFriendByUID(reUserid);
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, so neither the reload nor the
                            // pending-entry removal takes place.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
