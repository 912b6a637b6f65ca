/*
 * Builds the user's own profile screen: it inflates the layout and fills the nickname, id, avatar
 * and a level label from an experience value saved on an earlier run, then wires its entries to
 * open their activities. Two asynchronous requests refresh it later: the experience reply is saved
 * and redrawn, and the background reply fills the backgrounds, introduction and default flag that
 * the album entry forwards. An event badge counts unread ongoing and upcoming events, and the mall
 * entry either asks the server for a redirect URL to open in CreditActivity or falls back to
 * MallActivity. onResume repeats the avatar, background and nickname steps, while the fields and
 * the static ResourceTaker.userInfo carry state between callbacks.
 */
package com.solnonor.in.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.UmengFragment;
import com.solnonor.in.EventListActivity;
import com.solnonor.in.FeedbackActivity;
import com.solnonor.in.MallActivity;
import com.solnonor.in.MyDateListActivity;
import com.solnonor.in.MyDiaryActivity;
import com.solnonor.in.PersonalAlbumActivity;
import com.solnonor.in.PersonalInfoActivity;
import com.solnonor.in.PhotoViewActivity;
import com.solnonor.in.R;
import com.solnonor.in.SearchPhoneActivity;
import com.solnonor.in.SettingsActivity;
import com.solnonor.in.UserLevelExplainActivty;
import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.History;
import com.solnonor.in.db.Message;
import com.solnonor.in.duiba.CreditActivity;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends UmengFragment {

    /**
     * Holds the backgrounds sorted by priority; each background reply replaces the list rather
     * than adding to it, and it stays empty until the first reply arrives.
     */
    private ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();
    /**
     * Set only by a background reply and null before one arrives; the album entry forwards it as
     * it stands at click time.
     */
    private String introduction;
    /**
     * True only when the background reply has default_introduction equal to 1; it stays false
     * until the first reply is parsed.
     */
    private boolean defaultIntrodution = false;

    /**
     * The nine level icons are loaded and given bounds in init, so showUserLevel must not run
     * before init has reached that point.
     */
    private Drawable drawable_nromel1;
    private Drawable drawable_nromel2;
    private Drawable drawable_nromel3;
    private Drawable drawable_nromel4;
    private Drawable drawable_nromel5;
    private Drawable drawable_nromel6;
    private Drawable drawable_nromel7;
    private Drawable drawable_nromel8;
    private Drawable drawable_nromel9;
    /**
     * Left icon used instead of the level icon when showUserLevel sees the userId it checks for.
     */
    private Drawable drawable_nromeAd;
    /**
     * Right-hand icon placed beside every level icon.
     */
    private Drawable rightdrawable;
    /**
     * The private "DishCamera" preferences, which hold the experience under "mine_exp" between
     * runs.
     */
    public SharedPreferences sharedPreferences;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        cQuery = new PelrinorQuery(getActivity(), view);
        // Must be set before init runs, because init reads "mine_exp" from it and the experience
        // callback writes to it.
        sharedPreferences = getActivity().getSharedPreferences("DishCamera", getActivity().MODE_PRIVATE);

        init();

        return view;
    }

    /**
     * Runs once per view creation: it starts the experience request, draws the avatar, shows
     * cached profile data, wires the click handlers, builds the event badge, starts the background
     * request and finally calls checkUnreads.
     */
    private void init() {
            /*download exp*/
        String url = ResourceTaker.getUserExp();
        // Without a logged-in user the request goes out with no auth_token query parameter.
        if (ResourceTaker.userInfo != null)
            url += "?auth_token=" + ResourceTaker.userInfo.authToken;
        Log.i(this.getClass().getName(), "get: " + url);
        // Handles the experience reply; a null reply means the request failed, and it is reported
        // with a warning popup shown for 1500 ms.
        AjaxCallback<JSONObject> myScoreLoadingCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        int resultCode = json.getInt("result_code");
                        // Only result_code 1 updates the in-memory experience, persists it under
                        // "mine_exp" and redraws the level label. Other codes and a JSONException
                        // leave all three untouched.
                        if (resultCode == 1) {
                            ResourceTaker.userInfo.userExperience = json.getInt("user_exp");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("mine_exp", ResourceTaker.userInfo.userExperience);
                            editor.commit();
                            showUserLevel();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new CustomPopupNoButton(getActivity()).setContent(R.string.circle_loadmore_error).setIcon(R.drawable.warning).show(1500L);
                }
            }
        };
        // The request is asynchronous, so the lines below run with the saved experience until this
        // callback fires.
        cQuery.ajax(url, JSONObject.class, myScoreLoadingCallback);


        if (ResourceTaker.userInfo != null && ResourceTaker.userInfo.avatar != null) {
            ImageOptions io = new ImageOptions();
            // Sets a corner radius of 66 on the loaded avatar image.
            io.round = 66;

            // Picks the placeholder shown while the avatar loads: gender 1 gets the man avatar,
            // and any other value the other default.
            if (ResourceTaker.userInfo.gender == 1)
                io.preset = cQuery.getCachedImage(R.drawable.default_avatar_man);
            else
                io.preset = cQuery.getCachedImage(R.drawable.default_avatar_faman);

            // Rewrites the avatar URL to its 132 size: one ending in "/0" has the 0 swapped, so
            // ".../a/0" becomes ".../a/132", and any other gets "!132" appended, so ".../a.jpg"
            // becomes ".../a.jpg!132".
            String avatar = ResourceTaker.userInfo.avatar;
            if (avatar.endsWith("/0"))
                avatar = avatar.substring(0, avatar.length() - 1) + "132";
            else
                avatar = avatar + "!132";

            // Deletes the cached file for that URL, so the image call below cannot reuse a cached
            // copy and has to fetch the avatar again.
            File file = cQuery.getCachedFile(avatar);
            if (file != null)
                file.delete();
            // The click opens the photo viewer with the original avatar URL, not the 132 variant.
            cQuery.id(R.id.imgAvatar).image(avatar, io).clicked(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), PhotoViewActivity.class).putExtra("isAvatar", true).putExtra("avatar", ResourceTaker.userInfo.avatar));
                        }
                    }
            );
        }

        // The experience request above is asynchronous and its callback runs later. Until then the
        // label shows the value a callback saved under "mine_exp" on an earlier run, or 1 when
        // nothing has been saved yet.
        if (ResourceTaker.userInfo != null) {
            ResourceTaker.userInfo.userExperience = sharedPreferences.getInt("mine_exp",1);
            cQuery.id(R.id.txtNickName).text(ResourceTaker.userInfo.nickname);
            cQuery.id(R.id.txtId).text(ResourceTaker.userInfo.userId + "");
        }


        // setCompoundDrawables draws each drawable using its own bounds, so every icon needs
        // setBounds to its minimum size below, or it would draw with zero size.
        rightdrawable = getResources().getDrawable(
                R.drawable.user_level_icon);
        drawable_nromel1 = getResources().getDrawable(R.drawable.user_level1);
        drawable_nromel2 = getResources().getDrawable(R.drawable.user_level2);
        drawable_nromel3 = getResources().getDrawable(R.drawable.user_level3);
        drawable_nromel4 = getResources().getDrawable(R.drawable.user_level4);
        drawable_nromel5 = getResources().getDrawable(R.drawable.user_level5);
        drawable_nromel6 = getResources().getDrawable(R.drawable.user_level6);
        drawable_nromel7 = getResources().getDrawable(R.drawable.user_level7);
        drawable_nromel8 = getResources().getDrawable(R.drawable.user_level8);
        drawable_nromel9 = getResources().getDrawable(R.drawable.user_level9);

        drawable_nromeAd = getResources().getDrawable(R.drawable.user_level_admin);

        rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(),
                rightdrawable.getMinimumHeight());
        drawable_nromel1.setBounds(0, 0, drawable_nromel1.getMinimumWidth(),
                drawable_nromel1.getMinimumHeight());
        drawable_nromel2.setBounds(0, 0, drawable_nromel2.getMinimumWidth(),
                drawable_nromel2.getMinimumHeight());
        drawable_nromel3.setBounds(0, 0, drawable_nromel3.getMinimumWidth(),
                drawable_nromel3.getMinimumHeight());
        drawable_nromel4.setBounds(0, 0, drawable_nromel4.getMinimumWidth(),
                drawable_nromel4.getMinimumHeight());
        drawable_nromel5.setBounds(0, 0, drawable_nromel5.getMinimumWidth(),
                drawable_nromel5.getMinimumHeight());
        drawable_nromel6.setBounds(0, 0, drawable_nromel6.getMinimumWidth(),
                drawable_nromel6.getMinimumHeight());
        drawable_nromel7.setBounds(0, 0, drawable_nromel7.getMinimumWidth(),
                drawable_nromel7.getMinimumHeight());
        drawable_nromel8.setBounds(0, 0, drawable_nromel8.getMinimumWidth(),
                drawable_nromel8.getMinimumHeight());
        drawable_nromel9.setBounds(0, 0, drawable_nromel9.getMinimumWidth(),
                drawable_nromel9.getMinimumHeight());

        drawable_nromeAd.setBounds(0, 0, drawable_nromeAd.getMinimumWidth(),
                drawable_nromeAd.getMinimumHeight());

        // The diary click also redraws the level label, using whatever experience is held at that
        // moment.
        cQuery.id(R.id.txtDiary).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "mine_my_diary");
                        startActivity(new Intent(getActivity(), MyDiaryActivity.class));
                        showUserLevel();
                    }
                }
        );

        cQuery.id(R.id.txtAppointment).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyDateListActivity.class));
                UmengLog("appointment_mine");
            }
        });
        // Called here only after every icon has its bounds, so the first label is drawn from the
        // saved experience.
        showUserLevel();
        cQuery.id(R.id.txt_userlevel).getTextView()
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmengLog("mine_level_introduce");
                        startActivity(new Intent(getActivity(), UserLevelExplainActivty.class));
                    }
                });

        // ongoing events first, then upcoming ones; event times are in seconds
        List<History> events = new ResourceTaker(this.getActivity()).getEvent();
        // oplist collects ongoing events and bflist upcoming ones; an event whose finish time has
        // passed joins neither and is dropped.
        List<History> oplist = new ArrayList<History>();
        List<History> bflist = new ArrayList<History>();
        // Current time in milliseconds; dividing by 1000 below turns it into seconds to match the
        // event fields.
        final Long now = new Date().getTime();
        for (int i=0; i<events.size(); i++) {
            History item = events.get(i);
            // Example: at now = 1,700,000,000,000 ms, so 1,700,000,000 s, an event starting at
            // 1,700,000,500 is upcoming.
            if (item.eventStartTime > now/1000)
                bflist.add(item);
            // With start 1,699,999,000 and finish 1,700,001,000 the same now counts as ongoing;
            // start equal to now counts, finish equal to now does not.
            if (now/1000 < item.eventFinishTime && now/1000 >= item.eventStartTime)
                oplist.add(item);
        }
        // Refills the fetched list in place, so it holds the ongoing events first and then the
        // upcoming ones.
        events.clear();
        events.addAll(oplist);
        events.addAll(bflist);
        // Only events that are still ongoing or upcoming are counted, so an unread event that has
        // finished adds nothing to the badge.
        int unreadCnt = 0;
        for (History event:events) {
            if (!event.isMessageInteractiveRead)
                unreadCnt ++;
        }
        // The badge shows the count, or is hidden when the count is zero.
        if (unreadCnt > 0)
            cQuery.id(R.id.txtEventCount).visible().text(unreadCnt+"");
        else
            cQuery.id(R.id.txtEventCount).gone();
        // Opening the list hides the badge at once and asks ResourceTaker to mark the events as
        // read, both info and interactive.
        cQuery.id(R.id.layoutEvent).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "mine_event");
                        startActivity(new Intent(getActivity(), EventListActivity.class));
                        cQuery.id(R.id.txtEventCount).gone();
                        new ResourceTaker(getActivity()).updateEventInfoRead();
                        new ResourceTaker(getActivity()).updateEventInteractiveRead();
                    }
                }
        );

        cQuery.id(R.id.txtFeedback).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "mine_feedback");
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                }
        );

        cQuery.id(R.id.txtSetting).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "mine_setting");
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                    }
                }
        );

        cQuery.id(R.id.layoutBasicInfo).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                    }
                }
        );
        cQuery.id(R.id.txtAlbum).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the fields as they are at click time, with request code 121;
                        // before the background reply arrives this is an empty list, a null
                        // introduction and false.
                        startActivityForResult(new Intent(getActivity(), PersonalAlbumActivity.class).putExtra("isOwner", true).putExtra("backgrounds", backgrounds).putExtra("introduction", MineFragment.this.introduction).putExtra("default_introduction", MineFragment.this.defaultIntrodution), 121);
                    }
                }
        );

        // The mall click first clears the "mall_need_dot" flag and hides the dot, so the dot stays
        // hidden on later views until something sets the flag again.
        cQuery.id(R.id.layoutMall).clicked(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmengLog("mine_redeem");
                        mCallback.getSharedPreferences().edit().putBoolean("mall_need_dot", false).commit();
                        cQuery.id(R.id.imgMallRedDot).gone();
                        // When hasDuiBa is false, the else branch opens MallActivity without any
                        // request.
                        if(ResourceTaker.hasDuiBa){
                            // Appends the auth token with "&", so the URL from getDuiBaUrl is used
                            // as it stands with the token added to its end.
                            String redirectUrl=ResourceTaker.getDuiBaUrl()+ (ResourceTaker.userInfo==null?
                                    "":"&auth_token="+ResourceTaker.userInfo.authToken);
                            cQuery.ajax(redirectUrl,JSONObject.class,
                                    new AjaxCallback<JSONObject>() {
                                        @Override
                                        public void callback(String url,JSONObject json,AjaxStatus status){
                                            try {
                                                // A null reply, or a reply whose result_code is not
                                                // 1, falls to MallActivity; a JSONException, for
                                                // example a missing "url", opens nothing.
                                                if(json!=null&&json.getInt("result_code")==1){
                                                    String targetUrl=json.getString("url");
                                                    Intent intent= new Intent(getActivity(),CreditActivity.class);
                                                    intent.putExtra("navColor","#0acbc1");
                                                    intent.putExtra("titleColor","#ffffff");
                                                    intent.putExtra("url", targetUrl);
                                                    startActivity(intent);
                                                    // After CreditActivity is started, this installs the
                                                    // static listener that the credit page calls back
                                                    // into.
                                                    initDuiBaPage();
                                                }else{
                                                    startActivity(new Intent(getActivity(), MallActivity.class));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }else{
                            startActivity(new Intent(getActivity(), MallActivity.class));
                        }
                    }
                }
        );

        cQuery.id(R.id.btnSearch).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "friend_list_search");
                        startActivity(new Intent(getActivity(), SearchPhoneActivity.class));
                    }
                }
        );

        // Shows the mall dot only while the flag in the shared preferences from mCallback is true,
        // and false is the default when the key is missing.
        if (mCallback.getSharedPreferences().getBoolean("mall_need_dot", false))
            cQuery.id(R.id.imgMallRedDot).visible();
        else
            cQuery.id(R.id.imgMallRedDot).gone();


        // The user_id and auth_token query parameters are added only when a user is logged in.
        url = ResourceTaker.getGetBackgroundURL() + (ResourceTaker.userInfo != null ? "?user_id=" + ResourceTaker.userInfo.userId + "&auth_token=" + ResourceTaker.userInfo.authToken : "");
        Log.i(this.getClass().getName(), "url=" + url);
        AjaxCallback<JSONObject> backgroundLoadingCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        // Fields are set in this order, so if "introduction" or
                        // "default_introduction" is missing, backgrounds is already replaced while
                        // the later fields keep their old values.
                        JSONArray items = json.getJSONArray("backgrounds");
                        backgrounds = new ResourceTaker(getActivity()).updateBackgrounds(items, ResourceTaker.userInfo.userId);
                        // Collections.sort is stable, so backgrounds with equal priority keep the
                        // order updateBackgrounds returned.
                        Collections.sort(backgrounds, new BackgroundComparator());
                        introduction = json.getString("introduction");
                        defaultIntrodution = json.getInt("default_introduction") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A null reply is ignored without any message, unlike the experience request.
        cQuery.ajax(url, JSONObject.class, backgroundLoadingCallback);

        // Runs last in init, after all the click handlers and both requests have been set up.
        this.checkUnreads();
    }

    /**
     * Redraws the level label, and its text is the level title plus the experience in parentheses:
     * if checkUserLevel returns 2 for an experience of 120, the label reads 烤肉学徒 (120经验).
     */
    private void showUserLevel() {
        if (ResourceTaker.userInfo != null) {
            // Draws the level label from the experience held now: the saved one when the view is
            // built, the server's when its reply arrives, the one at the moment of a diary click.
            // Levels 1 to 9 pick drawable_nromel1 to drawable_nromel9 as the left icon. Any other
            // result from checkUserLevel leaves the label unchanged.
            switch (checkUserLevel(ResourceTaker.userInfo.userExperience)) {
                case 1:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉菜鸟" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel1, null, rightdrawable, null);
                    break;
                case 2:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉学徒" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel2, null, rightdrawable, null);
                    break;
                case 3:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉精英" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel3, null, rightdrawable, null);
                    break;
                case 4:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉达人" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel4, null, rightdrawable, null);
                    break;
                case 5:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉大师" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel5, null, rightdrawable, null);
                    break;
                case 6:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉专家" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel6, null, rightdrawable, null);
                    break;
                case 7:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉宗师" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel7, null, rightdrawable, null);
                    break;
                case 8:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉圣人" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel8, null, rightdrawable, null);
                    break;
                case 9:
                    cQuery
                            .id(R.id.txt_userlevel)
                            .getTextView()
                            .setText(
                                    "烤肉之神" + " ("
                                            + ResourceTaker.userInfo.userExperience + "经验)");
                    cQuery.id(R.id.txt_userlevel).getTextView()
                            .setCompoundDrawables(drawable_nromel9, null, rightdrawable, null);
                    break;
                default:
                    break;
            }
            // Checked after the switch, so for this userId the admin icon replaces the level icon,
            // including when the switch matched no level, while the text stays as the switch left
            // it.
            if (ResourceTaker.userInfo.userId==100009)
                cQuery.id(R.id.txt_userlevel).getTextView()
                        .setCompoundDrawables(drawable_nromeAd, null, rightdrawable, null);
        }
    }

    /**
     * Clears messages, asks for the unread friend notification count, then reloads the messages
     * through ResourceTaker.
     */
    public void checkUnreads() {
        new ResourceTaker(getActivity()).clearMessages();
        new ResourceTaker(getActivity()).getUnreadFriendNotificationCount();
        List<Message> messages = new ResourceTaker(this.getActivity()).getMessage();

        int requestCount = 0;
        // Only messages not yet marked friend-read are counted.
        for (Message message:messages) {
            if (!message.isFriendRead) {
                try {
                    // Adds the length of each message's "request_add_friend" array; a message
                    // whose JSON fails to parse or lacks that array adds nothing and the loop
                    // moves on.
                    requestCount += new JSONObject(message.json).getJSONArray("request_add_friend").length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs each time the fragment resumes, including right after the first onCreateView, so the
     * avatar, background and nickname steps run again on every return to this screen.
     */
    @Override
    public void onResume() {

        super.onResume();
        // Uses the same 132-size URL rewrite as init but sets no placeholder and deletes no cached
        // file, so a cached avatar can be shown here.
        if (ResourceTaker.userInfo != null && ResourceTaker.userInfo.avatar != null) {
            ImageOptions io = new ImageOptions();
            io.round = 66;
            String avatar = ResourceTaker.userInfo.avatar;
            if (avatar.endsWith("/0"))
                avatar = avatar.substring(0, avatar.length() - 1) + "132";
            else
                avatar = avatar + "!132";
            cQuery.id(R.id.imgAvatar).image(avatar, io).clicked(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), PhotoViewActivity.class).putExtra("isAvatar", true).putExtra("avatar", ResourceTaker.userInfo.avatar));
                        }
                    }
            );
        }

        String url;
        // Sends the same background request as init; on the first display both send it, and
        // whichever reply arrives last sets the fields.
        url = ResourceTaker.getGetBackgroundURL() + (ResourceTaker.userInfo != null ? "?user_id=" + ResourceTaker.userInfo.userId + "&auth_token=" + ResourceTaker.userInfo.authToken : "");
        Log.i(this.getClass().getName(), "url=" + url);
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        JSONArray items = json.getJSONArray("backgrounds");
                        // Handled as in init: a missing key stops the updates partway, and a null
                        // reply changes nothing.
                        backgrounds = new ResourceTaker(getActivity()).updateBackgrounds(items, ResourceTaker.userInfo.userId);
                        Collections.sort(backgrounds, new BackgroundComparator());
                        introduction = json.getString("introduction");
                        defaultIntrodution = json.getInt("default_introduction") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Refreshes only the nickname; the id text and the level label keep the values init set.
        if (ResourceTaker.userInfo != null)
            cQuery.id(R.id.txtNickName).text(ResourceTaker.userInfo.nickname);
    }

    /**
     * Sorts backgrounds by ascending priority, using the natural ordering of the priority field.
     */
    public class BackgroundComparator implements Comparator<Backgrounds> {
        @Override
        public int compare(Backgrounds b1, Backgrounds b2) {
            // Delegates to compareTo on b1's priority, so both priorities have to be set for the
            // sort to complete.
            return b1.priority.compareTo(b2.priority);
        }
    }

    /**
     * Replaces the static CreditActivity.creditsListener with a new one on each call; every
     * callback only shows a dialog or a toast built from its arguments.
     */
    public void initDuiBaPage(){
        CreditActivity.creditsListener=new CreditActivity.CreditsListener(){
            @Override
            public void onShareClick(WebView view,String url,String thumbnail,String title,String description) {
                // The share details are shown as list items with a null click listener, so tapping
                // one or pressing the button just closes the dialog.
                new AlertDialog.Builder(view.getContext()).
                        setTitle("分享信息").
                        setItems(new String[]{"标题："+title, "副标题："+description, "缩略图地址："+thumbnail, "链接："+url}, null).
                        setNegativeButton("确定", null).show();
            }
            @Override
            public void onLoginClick(WebView view,String url){
                // Both buttons have null listeners, so either choice just closes the dialog and no
                // login page is opened.
                new AlertDialog.Builder(view.getContext()).
                        setTitle("跳转登录").
                        setMessage("跳转到登录页面？").
                        setPositiveButton("是", null).
                        setNegativeButton("否", null).show();
            }
            @Override
            public void onCopyCode(WebView view,String coupon){
                new AlertDialog.Builder(view.getContext()).
                        setTitle("复制券码").
                        setMessage("已复制，券码为："+coupon).
                        setPositiveButton("是", null).
                        setNegativeButton("否", null).show();
            }
            @Override
            public void onLocalRefresh(WebView view,String credits){
                // Shows the credits value passed in as a short toast.
                Toast.makeText(MineFragment.this.getActivity(), "触发本地刷新积分："+credits, Toast.LENGTH_SHORT).show();
            }

        };
    }
}
