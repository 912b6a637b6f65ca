/*
 * Shows a feed of posts under one of five tabs, chosen by currentType, in a RecyclerView with
 * pull-to-refresh and load-more. onCreateView calls init, which builds the title bar, city button
 * and tab panel; initMyPost then wires the list and runs refreshPost 300 ms later. refreshPost
 * shows the tab's cached posts at once and swaps in the server's first page. The scroll listener
 * appends later pages through currentPage, maxCardId, hasMore and two loading flags, and each feed
 * reply is dropped if its tab is no longer shown. MyPostAdapter draws the shared posts list behind
 * two header rows, and its handlers update likes and comments on screen before the server answers.
 */
package com.solnonor.in.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CommentNameClickableSpan;
import com.pelrinor.util.CustomCopyPopupList;
import com.pelrinor.util.CustomFriendAuthPopup;
import com.pelrinor.util.CustomFriendAuthPopup.onSendClickListener;
import com.pelrinor.util.CustomImageSpan;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.CustomTagShowingImageView;
import com.pelrinor.util.UmengFragment;
import com.solnonor.in.CityChoiceActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.EventActivity;
import com.solnonor.in.PostDetailActivity;
import com.solnonor.in.R;
import com.solnonor.in.SearchRestActivityV2;
import com.solnonor.in.ShareCardActivityV3;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Comment;
import com.solnonor.in.db.History;
import com.solnonor.in.db.Location;
import com.solnonor.in.db.Post;
import com.solnonor.in.db.Social;
import com.solnonor.in.newwidget.MyPostViewHolder;
import com.solnonor.in.taker.ResourceTaker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverV4Fragment extends UmengFragment {
    private String cityCode = "china";
    private int pushPage = -1;
    private Bitmap defaultImage;
    /**
     * Placeholder avatars picked by gender: 0 selects defaultfamanAvatar, any other value selects
     * defaultmanAvatar. Each is the preset shown while a network avatar loads, and the final image
     * when the avatar URL is empty.
     */
    private Bitmap defaultmanAvatar;
    private Bitmap defaultfamanAvatar;
    private Bitmap defaultRestImage;
    private View view;
    private IWXAPI iwxapi;
    /**
     * Level badges for levels 1 to 9, picked by checkUserLevel(post.postUserexp) when a post is
     * bound. A level outside 1..9 matches no case and sets no badge. Unlike the null-guarded
     * defaults above, these are reloaded on every init.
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
     * Created anew on each long press of a comment row, and dismissed by the copy row's click in
     * CopyListAdapter.
     */
    private CustomCopyPopupList copyDialog;
    /**
     * Backs adapter rows 2 and up, with post index = row - 2. refreshPost replaces the reference
     * twice, first with the cached list and then with the server list. Load-more appends to
     * whichever list is current.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Set true when refreshPost handles a reply (accepted, malformed or missing) and when a
     * load-more page is accepted. Creating the row-1 holder clears it when it picks the no-record
     * layout, so that layout can only follow a handled reply.
     */
    private boolean isonAdapter = false;
    private MyPostAdapter myPostAdapter;
    /**
     * Load-more cursor sent as last_receive_*_id. refreshPost() resets it to 0; only recommend-tab
     * posts move it, and only upward. Refresh requests always send 0 instead.
     */
    private int maxCardId = 0;
    /**
     * Page number sent with requests. refreshPost sets 1, and each load-more attempt adds 1 before
     * its URL is built; e.g. the third load-more after a refresh asks for page 4.
     */
    private int currentPage = 1;
    /**
     * Display width in pixels, read once in init. Sizes here scale it against a 720-px design;
     * e.g. a tab button is screenWidth * 90 / 720 high, which is 135 px on a 1080-px screen.
     */
    private int screenWidth;
    /**
     * Gates the add-friend button, which is considered only when kind is 0 or 2. As an int field
     * it starts at 0.
     */
    int kind;
    /**
     * The want-eat tutorial overlay last shown. clearalltruile hides it before another one
     * appears, and a delayed task hides it after 3 s.
     */
    private FrameLayout layout_wantturil;
    /**
     * True while a load-more request is in flight. The scroll listener skips all work until that
     * request's callback resets it.
     */
    private boolean isLoadingMore = false;
    /**
     * Adapter position that should show the want-eat tutorial once; -1 means none. Binding that
     * position consumes it and resets it to -1.
     */
    private int wanteattruile = -1;
    /**
     * Time of the last backspace handled by the comment field's key listener. DEL events within 15
     * ms of it are consumed without editing.
     */
    private long lastDelete;
    private Animation animation_alpha;
    /**
     * Whether the server may have more pages for the current tab. An accepted refresh sets it from
     * the first page's size, and a short load-more page clears it. While it is false, reaching the
     * end shows the end text instead of sending a request.
     */
    private boolean hasMore = true;
    /**
     * Tab key: one of discover_recommend, discover_latest, discover_intra_city, discover_friend or
     * discover_tc. It picks the endpoint, the cache key passed to taker and the title. It is also
     * compared with each reply's pageType so that stale replies are dropped.
     */
    private String currentType = "discover_recommend";
    /**
     * Non-null while a location request runs. getLocation and refreshLocation start a request only
     * when it is null. The listener, or the 15 s timeout when there is still no fix, destroys it
     * and sets it back to null.
     */
    private LocationManagerProxy mAMapLocationManager;
    private boolean isnetwordError = false;
    /**
     * True when the last accepted refresh returned at least one post. Row 1 shows the no-record
     * layout only when this is true, posts is empty and isonAdapter is set.
     */
    private boolean refreshHadPosts = false;
    /**
     * Reverse-geocodes each location fix. It is created in init, and its results go to
     * geoListener.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Loading footer. It is visible from the moment load-more is triggered until the reply arrives
     * or the end notice takes over.
     */
    private LinearLayout ll_footer;
    /**
     * End-of-list text, shown for 3 s with the animation_alpha fade when the end is reached and
     * hasMore is false. onResume and refreshPost hide it.
     */
    private LinearLayout ll_footer_text;
    /**
     * Text of the comment last long-pressed; the copy row puts it on the clipboard.
     */
    private String strcopy = "";
    /**
     * Gate for load-more. refreshPost and each accepted load-more page set it true; a failed page
     * or the end notice sets it false. While it is false, reaching the end does nothing, not even
     * show the footer, until the next refresh.
     */
    private boolean isFirstToLoadingData = true;
    /**
     * Turns the event banner's pages. Each new banner row cancels the one before, and the view's
     * end cancels the last.
     */
    private Timer eventTimer;

    /**
     * Maps the tab key to currentType: recommend, latest, city, friend and tucao each select their
     * discover_* key. Any other key keeps discover_recommend. A null key throws
     * NullPointerException at the first equals call.
     */
    public DiscoverV4Fragment(String nowPage) {
        if (nowPage.equals("recommend")) {
            currentType = "discover_recommend";
        }
        if (nowPage.equals("latest")) {
            currentType = "discover_latest";
        }
        if (nowPage.equals("city")) {
            currentType = "discover_intra_city";
        }
        if (nowPage.equals("friend")) {
            currentType = "discover_friend";
        }
        if (nowPage.equals("tucao"))
            currentType = "discover_tc";
    }

    /**
     * Leaves currentType at discover_recommend. The framework re-creates fragments through a
     * public no-argument constructor.
     */
    public DiscoverV4Fragment() {
        super();
    }

    /**
     * Inflates the layout and creates cQuery over it before anything else, because the footer
     * lookups, the fade animation and init all go through cQuery. this.view is set before init so
     * that the AQuery instances built on it later find the same tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_v4, container,
                false);
        cQuery = new PelrinorQuery(getActivity(), view);
        ll_footer = (LinearLayout) cQuery.id(R.id.footer).getView();
        ll_footer_text = (LinearLayout) cQuery.id(R.id.footer_text).getView();
        animation_alpha = AnimationUtils.loadAnimation(getActivity(),
                R.anim.alpha_out_3second);

        this.view = view;
        init();
        return view;
    }


    /**
     * Hides both footers each time the fragment comes back, so a footer left visible at pause does
     * not linger. cQuery is rebuilt over the saved view only if it is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        ll_footer.setVisibility(View.GONE);
        ll_footer_text.setVisibility(View.GONE);
        if (cQuery == null) {
            cQuery = new PelrinorQuery(getActivity(), view);
        }
    }

    /**
     * Fields are not cleared here. The default bitmaps survive into the next onCreateView, while
     * posts and paging state are reset by that view's refreshPost.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventTimer != null)
            eventTimer.cancel();
    }

    /**
     * Fills the bitmaps, registers the WeChat handle, and sets up the city button, search button,
     * title toggle and tab panel, then hands over to initMyPost. It needs cQuery and mCallback
     * ready, and getActivity() non-null for the screen width and the WeChat handle.
     */
    @SuppressWarnings("deprecation")
    private void init() {

        // The null checks keep these bitmaps from an earlier view of the same fragment instance,
        // so a re-created view does not fetch them again.
        if (defaultImage == null) {
            defaultImage = cQuery.getCachedImage(R.drawable.default_photo);
        }
        if (defaultmanAvatar == null) {
            defaultmanAvatar = cQuery
                    .getCachedImage(R.drawable.default_avatar_man);
        }

        if (defaultfamanAvatar == null) {
            defaultfamanAvatar = cQuery
                    .getCachedImage(R.drawable.default_avatar_faman);
        }
        if (defaultRestImage == null) {
            defaultRestImage = cQuery.getCachedImage(R.drawable.rest_default);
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
        // Display.getWidth is the deprecated call that the annotation on init covers. It returns
        // the full display width in pixels.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        Log.i(getClass().getName(), "checkpoint 3");

        // Creates the WeChat API handle with the app id from the wechat_id string, and registers
        // that same id with it.
        iwxapi = WXAPIFactory.createWXAPI(getActivity(),
                getString(R.string.wechat_id), true);
        iwxapi.registerApp(getString(R.string.wechat_id));
        Log.i(getClass().getName(), "checkpoint 5");

        // Title bar initialization
        if (ResourceTaker.DISCOVER_LOCATION != null) {
            // A chosen discover city overrides the default "china" code.
            cityCode = ResourceTaker.DISCOVER_LOCATION.cityCode;
            // The label is the name looked up from the code, with the city suffix 市 removed and
            // cut to its first 4 characters; e.g. a 6-character name keeps 4. onResultFromCityList
            // repeats the same trimming.
            String btncityname = new ResourceTaker(getActivity())
                    .getCurrentCityName(cityCode).replace("市", "");
            if (btncityname.length() > 4) {
                btncityname = btncityname.substring(0, 4);
            }
            cQuery.id(R.id.btnCity).text(btncityname);
        } else {
            // With no discover city chosen, the button shows the nationwide label, and recommend,
            // friend and latest requests send city_code=china.
            cQuery.id(R.id.btnCity).text("全国");
        }
        // Opens the city chooser with request code 118, flagged as coming from discover with
        // ChangeType set to Discover.
        cQuery.id(R.id.btnCity).visibility(View.VISIBLE)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmengLog("yeye_message_city_choice");
                        // The chooser receives the device city's code when a fix exists. Otherwise
                        // it receives a placeholder text meaning locating.
                        if (ResourceTaker.MY_LOCATION != null) {
                            startActivityForResult(new Intent(getActivity(),
                                    CityChoiceActivity.class)
                                    .putExtra("formdiscover", true)
                                    .putExtra("ChangeType", "Discover")
                                    .putExtra("city_code",
                                            ResourceTaker.MY_LOCATION.cityCode),
                                    118);
                        } else {
                            startActivityForResult(new Intent(getActivity(),
                                    CityChoiceActivity.class)
                                    .putExtra("formdiscover", true)
                                    .putExtra("ChangeType", "Discover")
                                    .putExtra("city_code", "定位中"),
                                    118);
                        }

                    }
                });

        // Logs the search event and opens SearchRestActivityV2; nothing is read back into this
        // fragment.
        cQuery.id(R.id.search_mode_btn)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(),
                                "search_keyword_search");
                        startActivity(new Intent(getActivity(),
                                SearchRestActivityV2.class));
                    }
                });

        Log.i(getClass().getName(), "checkpoint 6");
        if (pushPage != -1) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                }
            }, 500);
        }
        // geocoderSearch is created here, before initMyPost leads to getLocation, because each fix
        // immediately starts a query on it.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(geoListener);


        // The title toggles the tab panel: a visible panel is hidden and the arrow points down,
        // otherwise the panel is shown and the arrow points up. Every tab button below also hides
        // the panel and resets the arrow, so the panel and arrow stay in step.
        cQuery.id(R.id.txtTitle)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cQuery.id(R.id.layoutSwitchType).getVisibility() == View.VISIBLE) {
                            cQuery.id(R.id.layoutSwitchType)
                                    .gone();
                            cQuery.id(R.id.txtTitle)
                                    .getTextView()
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            0,
                                            0,
                                            R.drawable.city_change_down, 0);
                        } else {
                            cQuery.id(R.id.layoutSwitchType)
                                    .visible();
                            cQuery.id(R.id.txtTitle)
                                    .getTextView()
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            0,
                                            0,
                                            R.drawable.city_chang_up, 0);
                        }
                    }

                });
        ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                .removeAllViews();
        // The panel has just been emptied, so the buttons added below are the only ones. The title
        // shows the label of the tab chosen by the constructor.
        if (currentType.equals("discover_recommend")) {
            cQuery.id(R.id.txtTitle).text("推荐");
        }
        if (currentType.equals("discover_latest")) {
            cQuery.id(R.id.txtTitle).text("最新");
        }
        if (currentType.equals("discover_intra_city")) {
            cQuery.id(R.id.txtTitle).text("同城");
        }
        if (currentType.equals("discover_friend")) {
            cQuery.id(R.id.txtTitle).text("关注");
        }
        if (currentType.equals("discover_tc")) {
            cQuery.id(R.id.txtTitle).text("吐嘈");
        }

        // switch tab buttons and list management
        String liststring = mCallback.getSharedPreferences().getString(
                "discover_list_order", null);
        // discover_list_order holds comma-separated 'category|name' entries; e.g.
        // 'friend|A,latest|B' gives two buttons labelled A and B. When the preference is absent,
        // the fixed set of five buttons is built instead.
        Log.i(getClass().getName(), "list string: " + liststring);
        // Default order is recommend, friend, latest, city, tucao, with a 1-px separator between
        // each pair and none after the last. These buttons log no analytics event, unlike the ones
        // built from the stored order.
        if (liststring == null) {
            View myLine = new View(getActivity());
            myLine.setBackgroundColor(Color.parseColor("#C4C4C4"));
            // Separators are 1 px high and full width, with 10-px side margins. This one params
            // object is shared by all four separators of the default set.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 1);
            lineParams.setMargins(10, 0, 10, 0);
            myLine.setLayoutParams(lineParams);
            Button btn = new Button(getActivity());
            btn.setTextSize(18);
            btn.setTextColor(Color.parseColor("#626262"));
            btn.setBackgroundResource(0);
            // Every tab button is full width and screenWidth * 90 / 720 px high; e.g. 90 px on a
            // 720-px screen and 135 px on a 1080-px screen.
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
            btn.setText("推荐" + "    ");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tab click closes the panel, resets the arrow and starts the spinner. It
                    // then switches currentType and the title before refreshPost, which reads
                    // currentType to pick the cache and endpoint.
                    cQuery.id(R.id.layoutSwitchType).gone();
                    cQuery.id(R.id.txtTitle)
                            .getTextView()
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.city_change_down, 0);
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                    // currentType has to change before refreshPost runs. The reply's pageType
                    // check then discards any reply still pending for the previous tab.
                    currentType = "discover_recommend";
                    cQuery.id(R.id.txtTitle).text("推荐");
                    refreshPost();
                }
            });
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(btn);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(myLine);

            btn = new Button(getActivity());
            btn.setTextSize(18);
            btn.setTextColor(Color.parseColor("#626262"));
            btn.setBackgroundResource(0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
            btn.setText("关注" + "    ");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cQuery.id(R.id.layoutSwitchType).gone();
                    cQuery.id(R.id.txtTitle)
                            .getTextView()
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.city_change_down, 0);
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                    currentType = "discover_friend";
                    cQuery.id(R.id.txtTitle).text("关注");
                    refreshPost();
                }
            });
            // Each gap gets a new separator View because a view can have only one parent; only the
            // params object is reused.
            myLine = new View(getActivity());
            myLine.setBackgroundColor(Color.parseColor("#C4C4C4"));
            myLine.setLayoutParams(lineParams);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(btn);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(myLine);

            btn = new Button(getActivity());
            btn.setTextSize(18);
            btn.setTextColor(Color.parseColor("#626262"));
            btn.setBackgroundResource(0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
            btn.setText("最新" + "    ");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cQuery.id(R.id.layoutSwitchType).gone();
                    cQuery.id(R.id.txtTitle)
                            .getTextView()
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.city_change_down, 0);
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                    currentType = "discover_latest";
                    cQuery.id(R.id.txtTitle).text("最新");
                    refreshPost();
                }
            });
            myLine = new View(getActivity());
            myLine.setBackgroundColor(Color.parseColor("#C4C4C4"));
            myLine.setLayoutParams(lineParams);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(btn);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(myLine);

            btn = new Button(getActivity());
            btn.setTextSize(18);
            btn.setTextColor(Color.parseColor("#626262"));
            btn.setBackgroundResource(0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
            btn.setText("同城" + "    ");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cQuery.id(R.id.layoutSwitchType).gone();
                    cQuery.id(R.id.txtTitle)
                            .getTextView()
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.city_change_down, 0);
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                    currentType = "discover_intra_city";
                    cQuery.id(R.id.txtTitle).text("同城");
                    refreshPost();
                }
            });
            myLine = new View(getActivity());
            myLine.setBackgroundColor(Color.parseColor("#C4C4C4"));
            myLine.setLayoutParams(lineParams);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(btn);
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(myLine);

            btn = new Button(getActivity());
            btn.setTextSize(18);
            btn.setTextColor(Color.parseColor("#626262"));
            btn.setBackgroundResource(0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
            btn.setText("吐嘈" + "    ");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cQuery.id(R.id.layoutSwitchType).gone();
                    cQuery.id(R.id.txtTitle)
                            .getTextView()
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.city_change_down, 0);
                    ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                            .getView()).setRefreshing(true);
                    currentType = "discover_tc";
                    cQuery.id(R.id.txtTitle).text("吐嘈");
                    refreshPost();
                }
            });
            ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                    .addView(btn);
        } else {
            // Each entry is split on '|', escaped because split takes a regular expression. An
            // entry without '|' has no second part, and listdetail[1] throws
            // ArrayIndexOutOfBoundsException. Parts after the name are ignored.
            String[] lists = liststring.split(",");
            for (int i = 0; i < lists.length; i++) {
                String[] listdetail = lists[i].split("\\|");
                // Declared final so the click listener below can capture them.
                final String category = listdetail[0], name = listdetail[1];
                Button btn = new Button(getActivity());
                btn.setTextSize(18);
                btn.setTextColor(Color.parseColor("#626262"));
                btn.setBackgroundResource(0);
                btn.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, screenWidth * 90 / 720));
                btn.setText(name + "    ");
                btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cQuery.id(R.id.layoutSwitchType)
                                .gone();
                        cQuery.id(R.id.txtTitle)
                                .getTextView()
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.city_change_down, 0);
                        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container)
                                .getView()).setRefreshing(true);
                        // Stored categories map to the same five keys as the constructor, each
                        // with its own analytics event. An unknown category falls back to
                        // discover_recommend while the title still shows the stored name.
                        if (category.equals("recommend")) {
                            UmengLog("yeye_recommend");
                            currentType = "discover_recommend";
                        } else if (category.equals("latest")) {
                            UmengLog("yeye_latest");
                            currentType = "discover_latest";
                        } else if (category.equals("city")) {
                            UmengLog("yeye_intra_city");
                            currentType = "discover_intra_city";
                        } else if (category.equals("friend")) {
                            UmengLog("yeye_friend");
                            currentType = "discover_friend";
                        } else if (category.equals("tucao")) {
                            UmengLog("yeye_tc");
                            currentType = "discover_tc";
                        } else {
                            currentType = "discover_recommend";
                        }
                        cQuery.id(R.id.txtTitle).text(name);
                        refreshPost();
                    }
                });
                ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                        .addView(btn);
                // Separators go only between buttons; e.g. 3 entries give 2 separators, each with
                // its own params.
                if (i != lists.length - 1) {
                    View myLine = new View(getActivity());
                    myLine.setBackgroundColor(Color.parseColor("#C4C4C4"));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, 1);
                    lineParams.setMargins(10, 0, 10, 0);
                    myLine.setLayoutParams(lineParams);
                    ((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
                            .addView(myLine);
                }
            }
        }
        Log.i(getClass().getName(), "checkpoint 7");
        // List setup and the first refresh follow once the title bar is complete.
        initMyPost();
    }


    public void onResultFromShareCard() {

    }

    public void onResultFromDeleteCard() {

    }

    /**
     * Called with the chosen city code. It updates the field, the button label (trimmed as in
     * init) and ResourceTaker.DISCOVER_LOCATION, which the recommend, friend and latest URLs read.
     * The feed is not reloaded here, so the new city applies from the next refresh or load-more.
     */
    public void onResultFromCityList(String cityCode) {
        this.cityCode = cityCode;
        String btncityname = new ResourceTaker(getActivity())
                .getCurrentCityName(cityCode).replace("市", "");
        if (btncityname.length() > 4) {
            btncityname = btncityname.substring(0, 4);
        }
        cQuery.id(R.id.btnCity).text(btncityname);
        // A new Location carrying only cityName and cityCode; its other fields keep their
        // defaults.
        Location location = new Location();
        location.cityName = new ResourceTaker(getActivity())
                .getCurrentCityName(cityCode).replace("市", "");
        location.cityCode = cityCode;
        ResourceTaker.DISCOVER_LOCATION = location;
    }

    public void onResultFromPostDetial(int cardIndex, Post post) {

    }

    /**
     * Starts a one-shot fix, but only while ResourceTaker.LOCATION is null and no request is
     * running. After 15 s without a fix it stops the request and offers a retry dialog. The
     * dialog's second button calls getLocation again; its first button's handler is empty.
     */
    public void getLocation() {
        if (ResourceTaker.LOCATION == null) {
            // lastLocationUpdateTime records when this attempt began.
            lastLocationUpdateTime = new Date().getTime();
            Log.i(getClass().getName(), "no location, get from AMAP");
            if (mAMapLocationManager == null) {
                Log.i(getClass().getName(), "manager null, do get location");
                mAMapLocationManager = LocationManagerProxy
                        .getInstance(getActivity());
                // Uses the AMap network provider, with updates at most every 5000 ms or every 10
                // m. mListener stops them after the first fix.
                mAMapLocationManager.requestLocationUpdates(
                        "lbs", 5000, 10, mListener);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The timeout tests LOCATION, which the listener fills only while it is
                        // null, so any fix within 15 s suppresses the dialog.
                        if (ResourceTaker.LOCATION == null) {
                            if (mAMapLocationManager != null) {
                                mAMapLocationManager
                                        .removeUpdates(mListener);
                                mAMapLocationManager.destory();
                                mAMapLocationManager = null;
                            }
                            // The dialog calls are wrapped because a detached fragment has a null
                            // getActivity() and a getString that throws; in that case the dialog
                            // is simply skipped.
                            try {
                                new CustomPopupDialog(getActivity())
                                        .setContent("定位超时，点击重试！")
                                        .setFirstButton(
                                                getString(R.string.setting_logout_cancel),
                                                new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                })
                                        .setSecondButton("定位",
                                                new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        getLocation();
                                                    }
                                                }).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 15000);
            }
        }
    }

    /**
     * Works like getLocation but runs whether or not LOCATION is set, and shows nothing. It starts
     * a request when none runs, and after 15 s drops the manager only if LOCATION is still null.
     */
    public void refreshLocation() {
        Log.i(getClass().getName(), "refresh location, get from AMAP");
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy
                    .getInstance(getActivity());
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, mListener);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (ResourceTaker.LOCATION == null) {
                        if (mAMapLocationManager != null) {
                            mAMapLocationManager.removeUpdates(mListener);
                            mAMapLocationManager.destory();
                            mAMapLocationManager = null;
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * Only the AMapLocation callback does work; the Android-location and provider callbacks are
     * empty.
     */
    private AMapLocationListener mListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onLocationChanged(android.location.Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Builds a Location from the fix and looks up its city code from the city name through
            // searchCityCode.
            Location l = new Location();
            l.lat = location.getLatitude();
            l.lon = location.getLongitude();
            l.cityName = location.getCity();
            ResourceTaker rt = new ResourceTaker(getActivity());
            l.cityCode = rt.searchCityCode(l.cityName);

            // LOCATION keeps the first fix ever stored, while MY_LOCATION is overwritten with
            // every fix. The intra-city URLs, the city chooser and refreshPost's location check
            // read MY_LOCATION.
            if (ResourceTaker.LOCATION == null) {
                ResourceTaker.LOCATION = l;
            }
            ResourceTaker.MY_LOCATION = l;
            // Updates stop after the first fix and the manager is nulled, which lets a later
            // getLocation or refreshLocation start a new request. The pending timeout then finds
            // LOCATION set and does nothing.
            if (mAMapLocationManager != null) {
                mAMapLocationManager.removeUpdates(mListener);
                mAMapLocationManager.destory();
            }
            mAMapLocationManager = null;
            if (ResourceTaker.MY_LOCATION != null) {
                LatLonPoint mLatLonPoint = new LatLonPoint(
                        ResourceTaker.MY_LOCATION.lat,
                        ResourceTaker.MY_LOCATION.lon);
                // Reverse-geocodes the fix within 2000 m in the autonavi coordinate system;
                // geoListener stores the resulting address.
                RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 2000,
                        "autonavi");
                // 开始选址搜索
                geocoderSearch.getFromLocationAsyn(query);
            }
        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }


    };
    private GeocodeSearch.OnGeocodeSearchListener geoListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
            // The code treats rcode 0 as success. Only a result with a formatted address writes
            // MY_LOCATION.address; otherwise the previous address stays.
            if (rcode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    ResourceTaker.MY_LOCATION.address = result
                            .getRegeocodeAddress().getFormatAddress();
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // Only reverse geocoding is requested in this class. A forward result would just hide
            // the address progress view through the inherited aQuery.
            aQuery.id(R.id.address_search_list_progress)
                    .visibility(View.GONE);
        }
    };

    /**
     * Creates the adapter, a vertical layout manager and the default item animator, then sets the
     * spinner colour and the pull and paging listeners before scheduling the first refresh.
     * isonAdapter starts false so row 1 cannot show the no-record layout before any reply.
     */
    private void initMyPost() {
        isonAdapter = false;
        myPostAdapter = new MyPostAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView())
                .setLayoutManager(layoutManager);
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView())
                .setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView())
                .setAdapter(myPostAdapter);
        Log.i(getClass().getName(), "init recommend");

        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setColorSchemeColors(Color.parseColor("#ea5b44"));
        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setRefreshing(false);
        ((SwipeRefreshLayout) cQuery.id(R.id.swipe_container).getView())
                .setOnRefreshListener(new OnRefreshListener() {

                    // A pull refreshes the current tab; refreshPost's callback stops the spinner.
                    @Override
                    public void onRefresh() {
                        refreshPost();
                    }
                });
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView())
                .setOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                                           int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView
                                .getLayoutManager();
                        // Fires when the last adapter row, which is position posts.size() + 1,
                        // becomes visible. A list of no posts, as before the first page of an
                        // empty cache, has no end to reach.
                        if (posts.size() > 0 && lm.findLastVisibleItemPosition() == myPostAdapter
                                .getItemCount() - 1) {
                            // Scroll events keep firing while the last row stays visible.
                            // isLoadingMore makes them skip while a page is in flight.
                            if (!isLoadingMore) {
                                // While the gate is closed after a failed page or the end notice,
                                // nothing happens here, not even the footer.
                                if (!isFirstToLoadingData)
                                    return;
                                // The footer is shown in both branches: while the page loads, or
                                // for 1 s before the end notice.
                                ll_footer.setVisibility(View.VISIBLE);
                                if (hasMore) {
                                    // Set before the request is built, so scroll events during the
                                    // request cannot start a second one.
                                    isLoadingMore = true;
                                    // The page number rises before the request. If the page fails,
                                    // it stays raised and the gate closes until the next refresh.
                                    currentPage++;
                                    // On the first load-more after a refresh that set no cursor,
                                    // it is taken from the recommend posts already shown.
                                    if (maxCardId == 0) {
                                        // Cursor from the recommend posts on screen: each one
                                        // lifts maxCardId to its recommendId if that is larger,
                                        // otherwise to its cardId if that is larger. E.g. starting
                                        // from 0, recommendId 50 gives 50, recommendId 60 gives
                                        // 60, then recommendId 30 with cardId 70 gives 70. Posts
                                        // with a null recommendId are passed over.
                                        for (Post post : posts) {
                                            if (post != null
                                                    && post.recommendId != null
                                                    && currentType.equals("discover_recommend")) {
                                                if (post.recommendId > maxCardId) {
                                                    maxCardId = post.recommendId;
                                                } else {
                                                    if (post.cardId > maxCardId) {
                                                        maxCardId = post.cardId;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    String url = "";
                                    // Load-more URLs share page, auth_token (only when logged in),
                                    // purpose=load_more and a tab-specific cursor name. E.g.
                                    // recommend with no discover city:
                                    // '?page=2&auth_token=T&purpose=load_more&last_receive_recommend_id=60&city_code=china'.
                                    if (currentType.equals("discover_recommend")) {
                                        url = ResourceTaker
                                                .getDiscoverRecommendV2URL()
                                                + "?page="
                                                + currentPage
                                                + (ResourceTaker.userInfo != null ? "&auth_token="
                                                + ResourceTaker.userInfo.authToken
                                                : "")
                                                + "&purpose=load_more&last_receive_recommend_id="
                                                + maxCardId
                                                + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                                                + ResourceTaker.DISCOVER_LOCATION.cityCode
                                                : "&city_code=china");
                                    } else if (currentType
                                            .equals("discover_friend")) {
                                        // Friend pages send the cursor as last_receive_circle_id,
                                        // along with the discover city.
                                        url = ResourceTaker
                                                .getDiscoverFriendsV2URL()
                                                + "?page="
                                                + currentPage
                                                + "&last_receive_circle_id="
                                                + maxCardId
                                                + "&purpose=load_more"
                                                + (ResourceTaker.userInfo != null ? "&auth_token="
                                                + ResourceTaker.userInfo.authToken
                                                : "")
                                                + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                                                + ResourceTaker.DISCOVER_LOCATION.cityCode
                                                : "&city_code=china");
                                    } else if (currentType
                                            .equals("discover_latest")) {
                                        // Latest pages send last_receive_card_id and the discover
                                        // city. Off the recommend tab the cursor stays 0.
                                        url = ResourceTaker
                                                .getDiscoverLatestV2URL()
                                                + "?page="
                                                + currentPage
                                                + "&last_receive_card_id="
                                                + maxCardId
                                                + "&purpose=load_more"
                                                + (ResourceTaker.userInfo != null ? "&auth_token="
                                                + ResourceTaker.userInfo.authToken
                                                : "")
                                                + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                                                + ResourceTaker.DISCOVER_LOCATION.cityCode
                                                : "&city_code=china");
                                    } else if (currentType
                                            .equals("discover_intra_city")) {
                                        // Intra-city pages take their city from the device fix
                                        // (MY_LOCATION) rather than from the chosen discover city.
                                        url = ResourceTaker.getIntraCityURL()
                                                + "?page=" + currentPage
                                                + "&last_receive_card_id="
                                                + maxCardId
                                                + "&purpose=load_more"
                                                + (ResourceTaker.userInfo != null ? "&auth_token="
                                                + ResourceTaker.userInfo.authToken
                                                : "")
                                                + (ResourceTaker.MY_LOCATION != null ? "&city_code="
                                                + ResourceTaker.MY_LOCATION.cityCode
                                                : "&city_code=china");
                                    } else if (currentType
                                            .equals("discover_tc")) {
                                        // Tucao pages send no city at all.
                                        url = ResourceTaker.getTCURL()
                                                + "?page=" + currentPage
                                                + "&last_receive_card_id="
                                                + maxCardId
                                                + "&purpose=load_more"
                                                + (ResourceTaker.userInfo != null ? "&auth_token="
                                                + ResourceTaker.userInfo.authToken
                                                : "");
                                    }
                                    Log.i(getClass().getName(), "url=" + url);
                                    // The tab this page belongs to; the user can switch tabs
                                    // before it comes.
                                    final String pageType = currentType;
                                    cQuery.ajax(url, JSONObject.class,
                                            new AjaxCallback<JSONObject>() {
                                                @Override
                                                public void callback(
                                                        String url,
                                                        JSONObject object,
                                                        AjaxStatus status) {
                                                    // The footer goes away first, whatever the outcome.
                                                    ll_footer
                                                            .setVisibility(View.GONE);
                                                    if (object != null) {
                                                        try {
                                                            // Only result_code 1 appends posts, and only to the
                                                            // tab still shown. Any other code leaves the list
                                                            // unchanged and shows no popup.
                                                            if (object
                                                                    .getInt("result_code") == 1 && currentType.equals(pageType)) {
                                                                // Posts are parsed with getPostInJSONV2 and appended
                                                                // after the rows already shown.
                                                                List<Post> morePosts = new ResourceTaker(
                                                                        getActivity())
                                                                        .getPostInJSONV2(object);

                                                                posts.addAll(morePosts);
                                                                // An accepted page keeps the gate open for the next
                                                                // load-more.
                                                                isFirstToLoadingData = true;
                                                                // Only recommend-tab pages move the cursor, by the
                                                                // same rule as the loop before the request.
                                                                for (Post post : morePosts) {
                                                                    if (currentType.equals("discover_recommend")) {
                                                                        if (post.recommendId > maxCardId) {
                                                                            maxCardId = post.recommendId;
                                                                        } else {
                                                                            if (post.cardId > maxCardId) {
                                                                                maxCardId = post.cardId;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // The page counts as short when loaded plus skipped
                                                                // items fall below page_size, or 15 if the key is
                                                                // absent. E.g. 10 loaded + 3 skipped = 13 < 15 ends
                                                                // paging, while 12 + 3 = 15 keeps it.
                                                                // skip_item_count is required: without it getInt
                                                                // throws, after the posts were appended, and the
                                                                // catch below runs.
                                                                int loadedPostCount = morePosts
                                                                        .size();
                                                                int skippedPostCount = object
                                                                        .getInt("skip_item_count");
                                                                int targetPostCount = object
                                                                        .has("page_size") ? object
                                                                        .getInt("page_size")
                                                                        : 15;
                                                                if (loadedPostCount
                                                                        + skippedPostCount < targetPostCount) {
                                                                    Log.i(getClass().getName(),
                                                                            "no more cards");
                                                                    hasMore = false;
                                                                }
                                                                // isonAdapter is raised before the redraw so that a
                                                                // newly created row 1 can react to this reply.
                                                                isonAdapter = true;
                                                                myPostAdapter
                                                                        .notifyDataSetChanged();
                                                            }
                                                        } catch (JSONException e) {
                                                            // A malformed reply, such as one missing result_code
                                                            // or skip_item_count, shows the error popup for 1500
                                                            // ms and closes the gate. currentPage stays raised.
                                                            e.printStackTrace();
                                                            new CustomPopupNoButton(
                                                                    getActivity())
                                                                    .setContent(
                                                                            getString(R.string.circle_refresh_error))
                                                                    .setIcon(
                                                                            R.drawable.warning)
                                                                    .show(1500);
                                                            isFirstToLoadingData = false;
                                                        }
                                                    } else {
                                                        // A null object means the request or its JSON parse
                                                        // failed. It gets the same popup and closed gate as
                                                        // a malformed reply.
                                                        new CustomPopupNoButton(
                                                                getActivity())
                                                                .setContent(
                                                                        getString(R.string.circle_refresh_error))
                                                                .setIcon(
                                                                        R.drawable.warning)
                                                                .show(1500);
                                                        isFirstToLoadingData = false;
                                                    }
                                                    // Cleared whether the page was accepted, ignored or
                                                    // failed, so the next scroll can try again if the
                                                    // gate is open.
                                                    isLoadingMore = false;
                                                }

                                            });
                                } else {
                                    // No more pages: after 1 s the footer is swapped for the end
                                    // text and the gate closes, so later scrolls stay quiet. The
                                    // text fades and is hidden 3 s after that.
                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            ll_footer
                                                                    .setVisibility(View.GONE);
                                                            isFirstToLoadingData = false;
                                                            ll_footer_text
                                                                    .setVisibility(View.VISIBLE);
                                                            ll_footer_text
                                                                    .startAnimation(animation_alpha);
                                                            new Handler()
                                                                    .postDelayed(
                                                                            new Runnable() {

                                                                                @Override
                                                                                public void run() {
                                                                                    ll_footer_text
                                                                                            .setVisibility(View.GONE);
                                                                                }
                                                                            },
                                                                            3000);
                                                        }
                                                    }, 1000);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView,
                                                     int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                });
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshPost();
            }
        }, 300);
    }

    /**
     * Switches the list to the current tab: cached posts first, then a fresh first page from the
     * server. Posts, gate and footers are reset and the list is redrawn before the request.
     * currentPage and maxCardId are reset before the URL is built from them.
     */
    private void refreshPost() {
        // The tab's cached posts are shown at once; the server reply may replace them later.
        posts = taker.getPostInList(currentType);
        // Reopens the load-more gate that a failed page or the end notice closed.
        isFirstToLoadingData = true;
        ll_footer.setVisibility(View.GONE);
        ll_footer_text.setVisibility(View.GONE);
        // Drawn even when empty, so that no row of the previous tab outlives its post.
        myPostAdapter.notifyDataSetChanged();
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView())
                .scrollToPosition(0);
        // The spinner is forced on only when at least 5 minutes (300000 ms) have passed since the
        // last forced refresh, or when the cache is empty. Otherwise the request still runs
        // without a spinner, unless a tab button already started one.
        if (new Date().getTime() - lastRefreshTime[0] >= 5 * 60 * 1000
                || posts.size() == 0) {
            Log.i(getClass().getName(), "init recommend refresh post");
            try {
                // Wrapped because getActivity() is null once the fragment is detached. The
                // exception is dropped, and the timestamp below is still updated.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((SwipeRefreshLayout) cQuery
                                .id(R.id.swipe_container).getView())
                                .setRefreshing(true);
                    }
                });
            } catch (Exception e) {

            }
            lastRefreshTime[0] = new Date().getTime();
        }
        // Asks for a location when there is no device city or its code is not 'china'. getLocation
        // itself returns at once unless ResourceTaker.LOCATION is null.
        if (ResourceTaker.MY_LOCATION == null
                || (!ResourceTaker.MY_LOCATION.cityCode.equals("china"))) {
            getLocation();
        }
        // A refresh always restarts paging at page 1, with no cursor of the tab shown before.
        currentPage = 1;
        maxCardId = 0;
        String url = "";
        // Refresh URLs mirror the load-more ones, but with purpose=refresh and a cursor of 0. The
        // friend URL writes page=1 literally, the same value currentPage holds here.
        if (currentType.equals("discover_recommend")) {
            url = ResourceTaker.getDiscoverRecommendV2URL() + "?page="
                    + currentPage
                    + (ResourceTaker.userInfo != null ? "&auth_token="
                    + ResourceTaker.userInfo.authToken : "")
                    + "&purpose=refresh&last_receive_recommend_id="
                    + 0
                    + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                    + ResourceTaker.DISCOVER_LOCATION.cityCode
                    : "&city_code=china");
        } else if (currentType.equals("discover_friend")) {
            url = ResourceTaker.getDiscoverFriendsV2URL()
                    + "?page=1&last_receive_circle_id=0" + "&purpose=refresh"
                    + (ResourceTaker.userInfo != null ? "&auth_token="
                    + ResourceTaker.userInfo.authToken : "")
                    + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                    + ResourceTaker.DISCOVER_LOCATION.cityCode
                    : "&city_code=china");
        } else if (currentType.equals("discover_latest")) {
            url = ResourceTaker.getDiscoverLatestV2URL() + "?page="
                    + currentPage
                    + "&purpose=refresh"
                    + (ResourceTaker.userInfo != null ? "&auth_token="
                    + ResourceTaker.userInfo.authToken : "")
                    + "&last_receive_card_id=0"
                    + (ResourceTaker.DISCOVER_LOCATION != null ? "&city_code="
                    + ResourceTaker.DISCOVER_LOCATION.cityCode
                    : "&city_code=china");
        } else if (currentType.equals("discover_intra_city")) {
            // Intra-city refreshes use the device city; tucao refreshes send none.
            url = ResourceTaker.getIntraCityURL() + "?page=" + currentPage
                    + "&last_receive_card_id=0&purpose=refresh"
                    + (ResourceTaker.userInfo != null ? "&auth_token="
                    + ResourceTaker.userInfo.authToken : "")
                    + (ResourceTaker.MY_LOCATION != null ? "&city_code="
                    + ResourceTaker.MY_LOCATION.cityCode
                    : "&city_code=china");
        } else if (currentType.equals("discover_tc")) {
            url = ResourceTaker.getTCURL() + "?page=" + currentPage
                    + "&last_receive_card_id=0&purpose=refresh"
                    + (ResourceTaker.userInfo != null ? "&auth_token="
                    + ResourceTaker.userInfo.authToken : "");
        }

        Log.i(getClass().getName(), "url=" + url);
        // The tab this reply belongs to; the user can switch tabs before it comes.
        final String pageType = currentType;
        // The reply replaces posts only when it is accepted. The spinner is stopped at the end in
        // each handled case, including a reply dropped because it belongs to another tab.
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    try {
                        // Only result_code 1 replaces the list, and only on the tab still shown.
                        // Other codes keep the cached posts and just stop the spinner.
                        if (object.getInt("result_code") == 1 && currentType.equals(pageType)) {
                            Log.i(getClass().getName(),
                                    "start decode json and save into db");

                            // posts now points to the list refreshPostsV3 builds from the reply
                            // for currentType, and the adapter reads it from here on.
                            posts = taker
                                    .refreshPostsV3(object, currentType);
                            // refreshHadPosts is true when this refresh returned at least one post.
                            if (posts.size() > 0) {
                                refreshHadPosts = true;
                            } else {
                                refreshHadPosts = false;
                            }

                            Log.i(getClass().getName(), "posts size "
                                    + posts.size());
                            // discover_recommnet_update records the time of every accepted
                            // refresh, whatever the tab.
                            SharedPreferences.Editor ed = mCallback.getSharedPreferences()
                                    .edit();
                            ed.putLong("discover_recommnet_update",
                                    new Date().getTime());
                            ed.commit();
                            // A first page counts as full at 12 items including skipped ones, a
                            // fixed threshold unlike load-more's page_size. E.g. 10 posts + 1
                            // skipped = 11 disables load-more, while 9 + 3 = 12 keeps it.
                            hasMore = (posts.size() + object
                                    .getInt("skip_item_count")) >= (12);
                            // Seeds the cursor from the fresh page, so the first load-more needs
                            // no scan; on other tabs it stays 0.
                            for (Post post : posts) {
                                if (currentType.equals("discover_recommend")) {
                                    if (post.recommendId > maxCardId) {
                                        maxCardId = post.recommendId;
                                    } else {
                                        if (post.cardId > maxCardId) {
                                            maxCardId = post.cardId;
                                        }
                                    }
                                }
                            }
                            isonAdapter = true;
                            myPostAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        // On a malformed reply the cached posts stay, and the list is still
                        // redrawn after the popup.
                        e.printStackTrace();
                        new CustomPopupNoButton(getActivity())
                                .setContent(
                                        getString(R.string.circle_refresh_error))
                                .setIcon(R.drawable.warning).show(1500);
                        isonAdapter = true;
                        myPostAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the cached posts stay visible and the error popup shows for 1500
                    // ms.
                    new CustomPopupNoButton(getActivity())
                            .setContent(
                                    getString(R.string.circle_refresh_error))
                            .setIcon(R.drawable.warning).show(1500);
                    isonAdapter = true;
                    myPostAdapter.notifyDataSetChanged();
                }
                ((SwipeRefreshLayout) cQuery
                        .id(R.id.swipe_container).getView())
                        .setRefreshing(false);
            }
        });
    }

    /**
     * Opens the comment bar for post. Index -1 writes a new comment on the post; any other index
     * replies to post.comments at that index. top is the tapped view's offset from getRelativeTop.
     * Both callers run this only after mCallback.checkLogin() succeeds, and the send path reads
     * ResourceTaker.userInfo directly.
     */
    private void showCommentBar(final int index, final Post post, int top) {
        Log.i(getClass().getName(), "show comment bar");
        // Built from the activity instead of this fragment's view, so the ids below are looked up
        // through the activity.
        final PelrinorQuery commentQuery = new PelrinorQuery(getActivity());
        // The list scrolls so the tapped view's top moves to about screenWidth * 700 / 1080 px
        // from the root's top. E.g. on a 1080-px screen a top of 1500 scrolls the list by 800 px,
        // as far as the list can scroll.
        Log.i(getClass().getName(), "top=" + top);
        ((RecyclerView) cQuery.id(R.id.lvDiscover).getView()).scrollBy(0, top
                - screenWidth * 700 / 1080);
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard while it is hidden; the edit field is then made
        // focusable and given focus.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentQuery.id(R.id.layoutComment).visibility(View.VISIBLE);
        commentQuery.id(R.id.edComment).getEditText().setFocusable(true);
        commentQuery.id(R.id.edComment).getEditText()
                .setFocusableInTouchMode(true);
        commentQuery.id(R.id.edComment).getEditText().requestFocus();

        // A full-screen touch catcher. Its first touch hides the keyboard, bar and emotion panel,
        // then it removes its own listener and hides itself. It returns false, so the touch is not
        // consumed.
        commentQuery.id(R.id.viewTouch).visible()
                .getView().setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.i(getClass().getName(), "touched lvDiscover when comment bar showing");
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity()
                                .getCurrentFocus().getWindowToken(), 0);
                        commentQuery.id(R.id.layoutComment).visibility(View.GONE);
                        commentQuery.id(R.id.editor_confirm_btn).text(null);
                        commentQuery.id(R.id.layoutEmotion).gone();
                        v.setOnTouchListener(null);
                        v.setVisibility(View.GONE);
                        commentQuery.id(R.id.btnEmotion).getView().setSelected(false);
                        return false;
                    }
                });

        // Hint for replies: the target's name, or the remark stored on that comment when
        // checkUsersRemark returns a non-empty value. onBindViewHolder filled comment.remark
        // through the same lookup.
        if (index != -1) {
            if (new ResourceTaker(getActivity()).checkUsersRemark(post.comments.get(index).userId) != null) {
                if (new ResourceTaker(getActivity()).checkUsersRemark(post.comments.get(index).userId).equals(""))
                    commentQuery.id(R.id.edComment).getEditText()
                            .setHint("回复 " + post.comments.get(index).userName + ":");
                else
                    commentQuery.id(R.id.edComment).getEditText()
                            .setHint("回复 " + post.comments.get(index).remark + ":");
            } else
                commentQuery.id(R.id.edComment).getEditText()
                        .setHint("回复 " + post.comments.get(index).userName + ":");
        } else {
            commentQuery.id(R.id.edComment).getEditText().setHint("评论");
        }
        // Sends only non-blank text. The comment is added locally with id 0 and drawn before the
        // request. A result_code 1 reply then sets its id, and a reply object with any result_code
        // saves it through addComment. The bar closes whether or not anything was sent.
        commentQuery.id(R.id.btnComment)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (commentQuery.id(R.id.edComment).getText().toString() != null
                                && !commentQuery.id(R.id.edComment).getText().toString().trim().equals("")) {
                            UmengLog("yeye_item_comment");
                            final Comment comment = new Comment();
                            comment.userId = ResourceTaker.userInfo.userId;
                            comment.userName = ResourceTaker.userInfo.nickname;
                            // Replies carry the target's id and name; targetRemark is copied only
                            // when it is non-empty.
                            if (index != -1) {
                                comment.targetId = post.comments.get(index).userId;
                                comment.targetName = post.comments.get(index).userName;
                                if (post.comments.get(index).remark != null && !post.comments.get(index).remark.equals(""))
                                    comment.targetRemark = post.comments.get(index).remark;
                            }
                            comment.comment = commentQuery.id(R.id.edComment).getText().toString();
                            // id 0 marks a comment the server has not confirmed. Such rows offer
                            // no delete dialog in the list.
                            comment.id = 0;
                            comment.time = new Date().getTime();
                            comment.avatar = ResourceTaker.userInfo.avatar;
                            post.comments.add(comment);
                            myPostAdapter.notifyDataSetChanged();
                            Map<String, Object> ajaxParams = new HashMap<String, Object>();
                            ajaxParams.put("auth_token",
                                    ResourceTaker.userInfo.authToken);
                            ajaxParams.put("card_id", post.cardId);
                            // parent_id carries the target user's id for replies and is left out
                            // for plain comments.
                            if (index != -1) {
                                ajaxParams.put("parent_id", comment.targetId);
                            }
                            ajaxParams.put("post_user_id", post.postUserId);
                            // post_at is the current time in ms as text; source_post_at is the
                            // post's own time.
                            ajaxParams.put("post_at", System.currentTimeMillis() + "");
                            ajaxParams.put("source_post_at", post.postAt);
                            ajaxParams.put("app", "msxx");
                            // Content is sent as Base64 of the text's bytes in the platform
                            // default charset. Base64.DEFAULT wraps long output with line breaks.
                            ajaxParams.put("content", Base64.encodeToString(commentQuery.id(R.id.edComment).getText().toString().getBytes(),
                                    Base64.DEFAULT));
                            Log.i(getClass().getName(), "comment content: " + comment.comment + ", encoded: "
                                    + Base64.encodeToString(comment.comment.getBytes(), Base64.DEFAULT));
                            cQuery.ajax(ResourceTaker.getCommentURL(),
                                    ajaxParams, JSONObject.class,
                                    new AjaxCallback<JSONObject>() {
                                        @Override
                                        public void callback(String url,
                                                             JSONObject object, AjaxStatus status) {
                                            if (object != null) {
                                                Log.i(getClass().getName(),
                                                        object.toString());
                                                try {
                                                    // Only a result_code 1 reply supplies comment_id;
                                                    // otherwise the id stays 0.
                                                    if (object
                                                            .getInt("result_code") == 1) {
                                                        comment.id = object
                                                                .getInt("comment_id");
                                                    }
                                                    // Stored through addComment even when result_code is
                                                    // not 1, as long as the reply had a result_code.
                                                    new ResourceTaker(
                                                            getActivity())
                                                            .addComment(
                                                                    post.postUserId,
                                                                    post.cardId,
                                                                    comment);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }

                                    });
                        }
                        // Runs after a send and after an empty tap alike: it hides the keyboard,
                        // bar, emotion panel and overlay, and clears the field.
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity()
                                .getCurrentFocus().getWindowToken(), 0);
                        commentQuery.id(R.id.layoutComment).visibility(View.GONE);
                        commentQuery.id(R.id.layoutEmotion).gone();
                        commentQuery.id(R.id.viewTouch).gone()
                                .getView().setOnTouchListener(null);
                        commentQuery.id(R.id.edComment).text(null);
                    }
                });
        commentQuery.id(R.id.btnEmotion)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opening the emotion panel selects the button and hides the keyboard.
                        // Closing it brings the keyboard back with toggleSoftInput and refocuses
                        // the field.
                        if (commentQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                            v.setSelected(true);
                            commentQuery.id(R.id.layoutEmotion).visible();
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(), 0);
                        } else {
                            v.setSelected(false);
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            commentQuery.id(R.id.layoutEmotion).gone();
                            commentQuery.id(R.id.edComment)
                                    .getEditText().setFocusable(true);
                            commentQuery.id(R.id.edComment)
                                    .getEditText().setFocusableInTouchMode(true);
                            commentQuery.id(R.id.edComment)
                                    .getEditText().requestFocus();
                        }

                    }
                });
        // A tap in the field closes the emotion panel and unselects its button.
        commentQuery.id(R.id.edComment)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commentQuery.id(R.id.layoutEmotion).gone();
                        commentQuery.id(R.id.btnEmotion).selected(false);
                    }
                });

        // Backspace removes a whole [emotion] token at once
        commentQuery.id(R.id.edComment).getEditText()
                .setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Every DEL key event is consumed, so the field's own deletion never runs;
                        // all deleting is done here.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            Log.i(getClass().getName(), "delete");
                            // The listener does not check the key action, so a press and a release
                            // both arrive here. Any DEL within 15 ms of the last handled one is
                            // consumed without editing.
                            if ((new Date().getTime() - lastDelete) > 15) {
                                int start = commentQuery.id(R.id.edComment).getEditText().getSelectionStart();
                                String temp = commentQuery.id(R.id.edComment).getText().toString();
                                // With empty text or the cursor at 0 nothing is removed, but the
                                // time is still recorded and the event consumed.
                                if (temp.length() > 0 && start > 0) {
                                    // When the text before the cursor ends in ']', everything back
                                    // to and including the last '[' is removed. E.g. for
                                    // 'hi[smile]' with the cursor at 9, the last '['-piece is
                                    // 'smile]' (6 chars). The field then keeps 9 - 6 - 1 = 2
                                    // characters, 'hi', plus whatever follows the cursor, and the
                                    // cursor goes to 2.
                                    if (temp.substring(0, start).endsWith("]")) {
                                        String[] arrayStr = temp.substring(0, start).split("\\[");
                                        commentQuery
                                                .id(R.id.edComment)
                                                .text(temp.substring(
                                                        0,
                                                        start
                                                                - arrayStr[arrayStr.length - 1]
                                                                .length()
                                                                - 1)
                                                        + temp.substring(start,
                                                        temp.length()));
                                        commentQuery
                                                .id(R.id.edComment)
                                                .getEditText()
                                                .setSelection(
                                                        start
                                                                - arrayStr[arrayStr.length - 1]
                                                                .length() - 1);
                                    } else {
                                        // Otherwise one character before the cursor is removed and
                                        // the cursor steps back by one.
                                        commentQuery
                                                .id(R.id.edComment)
                                                .text(temp.substring(0,
                                                        start - 1)
                                                        + temp.substring(start,
                                                        temp.length()));
                                        commentQuery
                                                .id(R.id.edComment)
                                                .getEditText().setSelection(
                                                start - 1);
                                    }
                                }
                                lastDelete = new Date().getTime();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
    }


    /**
     * Removes post.comments[index] on screen first, then asks the server to delete it. The ids are
     * captured before removal because the entry is gone by the time the reply comes. On
     * result_code 1 the stored copy is removed with RemovePostComment. A null reply makes getInt
     * throw, and the catch prints it.
     */
    public void deleteComment(final int index, final Post post) {
        Map<String, Object> ajaxParams = new HashMap<String, Object>();
        ajaxParams.put("auth_token", ResourceTaker.userInfo.authToken);
        ajaxParams.put("comment_id", post.comments.get(index).id);
        ajaxParams.put("app", "msxx");
        final int commentid = post.comments.get(index).id;
        final int postcardid = post.cardId;
        post.comments.remove(index);
        myPostAdapter.notifyDataSetChanged();
        cQuery.ajax(ResourceTaker.getDeleteCommentURL(), ajaxParams,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        Log.i(getClass().getName(), "delete comment result: " + object);
                        try {
                            if (object.getInt("result_code") == 1) {
                                new ResourceTaker(getActivity()).RemovePostComment(postcardid, commentid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sums getTop up the parent chain until the parent is the root view, giving the view's top in
     * the root's coordinates by layout positions. E.g. a view at 20 inside a row at 300 inside a
     * list at 150, whose parent is the root, yields 470.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            int ownTop = myView.getTop();
            int parentTop = getRelativeTop((View) myView.getParent());
            return ownTop + parentTop;
        }
    }

    /**
     * Row 0 is the event banner, row 1 the no-record placeholder, and rows 2 and up the posts at
     * index row - 2. The two header rows exist even when posts is empty. Their content is decided
     * only when their holders are created, since onBindViewHolder skips rows 0 and 1.
     */
    class MyPostAdapter extends RecyclerView.Adapter<MyPostViewHolder> {
        /**
         * View types equal the row numbers they serve: 0 and 1 for the two headers, 2 for every
         * post row.
         */
        private final int HEAD_0 = 0;
        private final int HEAD_1 = 1;
        private final int HEAD_2 = 2;

        @Override
        public MyPostViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

            View v = null;

            switch (viewType) {
                // The event pager row, or an empty View when there are no open events. The empty
                // View is 1 px high, so that at the top of the feed the list reports it cannot
                // scroll up and a pull refreshes.
                case HEAD_0: {
                    // The banner is built at holder creation, so a banner holder shows the open
                    // events as they stood then. The shared aQuery is reassigned to this row.
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_search_event_v2, null);
                    aQuery = new AQuery(v);
                    final List<History> events = new ResourceTaker(
                            getActivity()).getOpenEvents();
                    // With events present, a pager, its circle indicator and the rotating timer
                    // are set up.
                    if (events.size() > 0) {
                        EventsAdapter adapter = new EventsAdapter(events);
                        final ViewPager pager = (ViewPager) aQuery
                                .id(R.id.vpEvent).getView();
                        pager.setAdapter(adapter);
                        CirclePageIndicator mIndicator = (CirclePageIndicator) aQuery
                                .id(R.id.indicator).getView();
                        mIndicator.setViewPager(pager);
                        // Every time this holder is created, a Timer starts in place of the last
                        // one that advances the pager every 2000 ms after a 2000 ms delay.
                        if (eventTimer != null)
                            eventTimer.cancel();
                        eventTimer = new Timer();
                        eventTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Advances one page and wraps to 0 after the last;
                                            // with 3 events the order is 0, 1, 2, 0. The TimerTask
                                            // runs on the Timer's thread, hence runOnUiThread. The
                                            // exception from a null getActivity() after detach is
                                            // dropped.
                                            pager.setCurrentItem(pager
                                                    .getCurrentItem() + 1 < events
                                                    .size() ? pager
                                                    .getCurrentItem() + 1 : 0);
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }, 2000, 2000);
                    } else {
                        // The inflated banner view is dropped in favour of this empty View.
                        v = new View(getActivity());
                        v.setMinimumHeight(1);

                    }
                    break;
                }
                case HEAD_1: {
                    // The no-record layout needs an empty list, a handled reply (isonAdapter) and
                    // refreshHadPosts, and picking it clears isonAdapter. Otherwise row 1 is an
                    // empty View with no set size.
                    if (posts.size() == 0 && isonAdapter && refreshHadPosts) {
                        isonAdapter = false;
                        v = LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_discover_norecord, null);
                    } else {
                        v = new View(getActivity());
                    }
                    break;
                }
                case HEAD_2: {
                    // Post rows share one card layout, whose views MyPostViewHolder exposes for
                    // binding.
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_dish_card_v3, null);
                    break;
                }
            }
            return new MyPostViewHolder(v, viewType);
        }

        /**
         * Fills a post card. Views are recycled, so every optional part is reset or set on each
         * bind. Click targets get the post or position as a tag and read it back at click time.
         */
        @Override
        public void onBindViewHolder(MyPostViewHolder holder, final int position) {
            if (position > 1) {
                // Posts start at row 2, so row 2 shows posts[0].
                final Post post = posts.get(position - 2);
                // The shared aQuery is rebuilt over the fragment's root, and the holder's views
                // are passed directly to id().
                aQuery = new AQuery(view);

                // The avatar URL is sized to 132: a URL ending in '/0' has that 0 replaced, e.g.
                // '.../0' becomes '.../132'. Any other URL gets '!132' appended.
                String avatarURL = post.postUserAvatar;
                if (avatarURL.endsWith("/0")) {
                    avatarURL = avatarURL.substring(0, avatarURL.length() - 1)
                            + "132";
                } else {
                    avatarURL += "!132";
                }
                ImageOptions options = new ImageOptions();
                // Corner radius 66 is half of the 132 size. The gender default is the preset shown
                // while loading.
                options.round = 66;
                if (post.postgender == 0) {
                    options.preset = defaultfamanAvatar;
                } else {
                    options.preset = defaultmanAvatar;
                }
                options.animation = AQuery.FADE_IN_NETWORK;
                if (post.postUserAvatar.trim().equals("")
                        || avatarURL.trim().equals("http://!132")) {
                    if (post.postgender == 0) {
                        aQuery.id(holder.cardAvatar)
                                .image(defaultfamanAvatar);
                    } else {
                        aQuery.id(holder.cardAvatar)
                                .image(defaultmanAvatar);
                    }
                } else {
                    aQuery.id(holder.cardAvatar).image(avatarURL,
                            options);
                }
                // Own posts get the more-button background and others get the share one. With no
                // logged-in user, every post counts as someone else's.
                if (ResourceTaker.userInfo != null
                        && post.postUserId == ResourceTaker.userInfo.userId) {
                    aQuery.id(holder.btnMore)
                            .background(R.drawable.circle_more_btn_normal);
                } else {
                    aQuery.id(holder.btnMore)
                            .background(R.drawable.circle_share_btn_normal);
                }

                // A non-empty remark replaces the poster's nickname.
                String remark = new ResourceTaker(getActivity()).checkUsersRemark(post.postUserId);
                if (remark != null && !remark.equals(""))
                    aQuery.id(holder.cardNickName).text(remark);
                else
                    aQuery.id(holder.cardNickName)
                            .text(post.postUserNickname);
                switch (checkUserLevel(post.postUserexp)) {
                    case 1:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv1);
                        break;
                    case 2:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv2);
                        break;
                    case 3:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv3);
                        break;
                    case 4:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv4);
                        break;
                    case 5:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv5);
                        break;
                    case 6:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv6);
                        break;
                    case 7:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv7);
                        break;
                    case 8:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv8);
                        break;
                    case 9:
                        aQuery.id(holder.imageuserlevel)
                                .image(expLv9);
                        break;
                }
                // Posts by user id 100009 get the user_level_admin badge in place of the level
                // badge.
                if (post.postUserId == 100009) {
                    aQuery.id(holder.imageuserlevel)
                            .image(cQuery.getCachedImage(
                                    R.drawable.user_level_admin));
                }
                // Reset before the check, because a recycled card may still show the previous
                // post's owner comment.
                aQuery.id(holder.imageOwercommentline).gone();
                aQuery.id(holder.txtOwnerComment).gone();
                if (post.comment != null && !post.comment.trim().equals("")) {
                    aQuery.id(holder.txtOwnerComment).text(
                            post.comment).visibility(View.VISIBLE);
                    aQuery.id(holder.imageOwercommentline)
                            .visible();
                }
                // The dish image is a square as wide as the display.
                Display display = getActivity().getWindowManager()
                        .getDefaultDisplay();
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                        display.getWidth(), display.getWidth());

                aQuery.id(holder.imgDish).getView()
                        .setLayoutParams(imgParams);
                CustomTagShowingImageView imgDish = (CustomTagShowingImageView) aQuery
                        .id(holder.imgDish).getImageView();
                // Per-bind reset of the recycled image: poi set, loaded flag cleared, tags hidden
                // at once and removed, so tags from a previous post never show.
                imgDish.setRestPoi(post.poiId);
                imgDish.setImageLoaded(false);
                imgDish.hideTagsAtOnce();
                imgDish.setScaleType(ScaleType.FIT_XY);

                imgDish.removeAllTags();
                if (post.tags.size() > 0) {
                    for (PostTag postTag : post.tags) {
                        Rect rect = new Rect();
                        // Tag positions are percentages of the width on both axes, which fits the
                        // square image. E.g. xPercent 25 and yPercent 50 on a 1080-px screen put
                        // the tag at (270, 540).
                        rect.left = (int) ((double) postTag.xPercent / 100.00 * (double) display
                                .getWidth());
                        rect.top = (int) ((double) postTag.yPercent / 100.00 * (double) display
                                .getWidth());
                        // For type 103 tags on a post without a restaurant name, ' · ' is removed
                        // from the content. The post's own tag object is changed, so it stays
                        // changed on later binds.
                        if ((post.restName == null || post.restName.equals(""))
                                && postTag.type == 103) {
                            postTag.content = postTag.content.replace(" · ", "");
                        }

                        imgDish.addTag(rect, postTag.content, postTag.type,
                                postTag.rotated);
                    }
                } else {
                    // Without tags, one location tag goes near the bottom left, at left = 22/720
                    // of the width and top = width − 74/720 of it; e.g. (33, 969) on a 1080-px
                    // screen. Its text is the city name without 市, followed by '·' and the
                    // restaurant name when there is one.
                    Rect rect = new Rect();
                    rect.left = (int) (22f * display.getWidth() / 720f);
                    rect.top = display.getWidth()
                            - (int) (74f * display.getWidth() / 720f);
                    if (post.restName != null && !post.restName.equals(""))
                        imgDish.addTag(
                                rect,
                                new ResourceTaker(getActivity())
                                        .getCurrentCityName(post.citycode)
                                        .replace("市", "")
                                        + "·" + post.restName,
                                PostTag.LOCATION, false);
                    else
                        imgDish.addTag(
                                rect,
                                new ResourceTaker(getActivity())
                                        .getCurrentCityName(post.citycode)
                                        .replace("市", ""),
                                PostTag.LOCATION, false);

                }
                // After the base callback sets the bitmap, a URL starting with 'http' marks the
                // image loaded and lets the tags show on their own. Any other URL leaves the image
                // marked unloaded.
                BitmapAjaxCallback callback = new BitmapAjaxCallback() {

                    protected void callback(String url, ImageView iv,
                                            Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        if (url.startsWith("http")) {
                            ((CustomTagShowingImageView) iv)
                                    .setImageLoaded(true);
                            ((CustomTagShowingImageView) iv)
                                    .setTagsAutoShowing();
                        } else {
                            ((CustomTagShowingImageView) iv)
                                    .setImageLoaded(false);
                        }
                    }
                };

                // Only the first image of the post is shown.
                String url = post.images.get(0).url;

                // Cached in memory and on file, with no fallback image, a target width of 0 and a
                // fade-in on network loads.
                callback.url(url).memCache(true).fileCache(true)
                        .fallback(0).targetWidth(0)
                        .animation(AQuery.FADE_IN_NETWORK);

                // A tap on the image toggles its tags.
                aQuery.id(holder.imgDish).image(callback)
                        .clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((CustomTagShowingImageView) v)
                                        .getShowTags()) {
                                    ((CustomTagShowingImageView) v)
                                            .setShowTags(false);
                                } else {
                                    ((CustomTagShowingImageView) v)
                                            .setShowTags(true);
                                }

                            }
                        });

                // Age of the post: under 10 s shows the circle_soon_ago text, under 60 s seconds,
                // under 1 h minutes, under 24 h hours, otherwise a date in circle_date_format.
                // E.g. 125000 ms shows 2 minutes and 7300000 ms shows 2 hours. A post time in the
                // future falls into the first case.
                long past = new Date().getTime() - post.postAt;
                if (past < 10000) {
                    aQuery.id(holder.txtTime)
                            .text(getString(R.string.circle_soon_ago));
                } else if (past < 60000) {
                    long pastSeconds = past / 1000;
                    aQuery.id(holder.txtTime)
                            .text(pastSeconds
                                    + getString(R.string.circle_seconds_ago));
                } else if (past < 3600000) {
                    long pastMinutes = past / 1000 / 60;

                    aQuery.id(holder.txtTime)
                            .text(pastMinutes
                                    + getString(R.string.circle_mintues_ago));
                } else if (past < 24 * 3600000) {
                    long pastHours = past / 1000 / 60 / 60;
                    aQuery.id(holder.txtTime)
                            .text(pastHours
                                    + getString(R.string.circle_hours_ago));
                } else {
                    DateFormat df = new SimpleDateFormat(
                            getString(R.string.circle_date_format));
                    aQuery.id(holder.txtTime).text(df.format(
                            new Date(post.postAt)).toString());

                }
                // Meal types 1 to 5 map to five fixed labels; any other value sets no text.
                switch (post.type) {
                    case 1:
                        aQuery.id(holder.txtTimeType)
                                .text("早餐");
                        break;
                    case 2:
                        aQuery.id(holder.txtTimeType)
                                .text("午餐");
                        break;
                    case 3:
                        aQuery.id(holder.txtTimeType)
                                .text("晚餐");
                        break;
                    case 4:
                        aQuery.id(holder.txtTimeType)
                                .text("宵夜");
                        break;
                    case 5:
                        aQuery.id(holder.txtTimeType)
                                .text("下午茶");
                        break;
                }

                // The category badge is hidden first and shown only on the recommend tab, for two
                // known category names. Any other name keeps it hidden.
                aQuery.id(holder.imgType).gone();
                if(currentType=="discover_recommend"){
                    if(post.recommendCategory!=null&&!post.recommendCategory.equals("")){
                        if(post.recommendCategory.equals("精品推荐"))
                            aQuery.id(holder.imgType).visible().image(R.drawable.discover_recommend_jp);
                        else if(post.recommendCategory.equals("时下热门"))
                            aQuery.id(holder.imgType).visible().image(R.drawable.discover_recommend_hot);
                        else
                            aQuery.id(holder.imgType).gone();
                    }
                }else{
                    aQuery.id(holder.imgType).gone();
                }
                // The add-friend control shows only when kind is 0 or 2, a user is logged in, and
                // the poster is neither a friend nor the user. In every other case it is hidden.
                if (kind == 0 || kind == 2) {
                    if (ResourceTaker.userInfo != null
                            && (!new ResourceTaker(getActivity())
                            .checkIsFriend(post.postUserId))
                            && post.postUserId != ResourceTaker.userInfo.userId) {
                        // add friend
                        if (new ResourceTaker(getActivity())
                                .checkIsAuthFriend(post.postUserId)) {
                            // A request already sent shows a grey pending label with its click
                            // cleared.
                            aQuery.id(holder.btnAddFriend).visible()
                                    .background(R.drawable.list_auth_friend_bg)
                                    .text("验证中")
                                    .textColor(Color.parseColor("#C8C8C8"))
                                    .clicked(null);
                        } else {
                            // Otherwise a red add button carries the poster's id as its tag, which
                            // is read back when the request is sent.
                            aQuery.id(holder.btnAddFriend).visible().background(0)
                                    .text(R.string.discover_add_friend).textColor(Color.parseColor("#ea5b44"))
                                    .tag(post.postUserId).clicked(new OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // After login, a popup takes the request message. Sending
                                    // shows the loading dialog, which the reply callback hides
                                    // first thing.
                                    if (mCallback.checkLogin()) {
                                        UmengLog("yeye_item_add_friend");
                                        new CustomFriendAuthPopup(getActivity(),
                                                new onSendClickListener() {

                                                    @Override
                                                    public void onSendClick(
                                                            final String msg) {
                                                        UmengLog("yeye_item_add_friend_send");
                                                        mCallback.showLoadingDialog();
                                                        Map<String, Object> ajaxParams = new HashMap<String, Object>();
                                                        ajaxParams.put("auth_token",
                                                                ResourceTaker.userInfo.authToken);
                                                        ajaxParams.put("user_id",
                                                                (Integer) v.getTag());
                                                        ajaxParams.put("req_msg", msg);
                                                        ajaxParams.put("app", "msxx");
                                                        cQuery.ajax(
                                                                ResourceTaker.getRequestAddFriendURL(),
                                                                ajaxParams, JSONObject.class,
                                                                new AjaxCallback<JSONObject>() {
                                                                    @Override
                                                                    public void callback(
                                                                            String url,
                                                                            JSONObject json,
                                                                            AjaxStatus status) {
                                                                        mCallback.hideLoadingDialog();
                                                                        if (json != null) {
                                                                            try {
                                                                                // On success the request is recorded as pending and
                                                                                // the list is redrawn, which turns this button into
                                                                                // the pending label. Otherwise the server's
                                                                                // error_msg is shown.
                                                                                if (json.getInt("result_code") == 1) {
                                                                                    new ResourceTaker(
                                                                                            getActivity())
                                                                                            .addAuthFriend(
                                                                                                    (Integer) v.getTag(),
                                                                                                    ResourceTaker.userInfo.userId);
                                                                                    myPostAdapter.notifyDataSetChanged();
                                                                                    new CustomPopupNoButton(
                                                                                            getActivity())
                                                                                            .setContent(
                                                                                                    R.string.search_phone_request_sent)
                                                                                            .setIcon(
                                                                                                    R.drawable.tick)
                                                                                            .show(1500);
                                                                                } else {
                                                                                    new CustomPopupNoButton(
                                                                                            getActivity())
                                                                                            .setContent(
                                                                                                    json.getString("error_msg"))
                                                                                            .setIcon(
                                                                                                    R.drawable.tick)
                                                                                            .show(1500);
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                                new CustomPopupNoButton(
                                                                                        getActivity())
                                                                                        .setContent(
                                                                                                R.string.failed_with_network_problem)
                                                                                        .setIcon(
                                                                                                R.drawable.tick)
                                                                                        .show(1500);
                                                                            }
                                                                        }
                                                                    }

                                                                });
                                                    }
                                                }).show();
                                    }
                                }

                            });
                        }
                    } else {
                        aQuery.id(holder.btnAddFriend).gone();

                    }
                } else {
                    aQuery.id(holder.btnAddFriend).gone();
                }
                // With no owner comment, the text view is hidden and imageViewCommentDrive is
                // shown; otherwise the reverse.
                if (post.comment == null || post.comment.equals("")) {
                    aQuery.id(holder.textViewOwnerComment).getTextView()
                            .setVisibility(View.GONE);
                    aQuery.id(holder.imageViewCommentDrive).getImageView()
                            .setVisibility(View.VISIBLE);
                } else {
                    // Emotion markup: the text is split on '['. The first piece is plain text,
                    // with its first character enlarged to screenWidth * 40 / 720 px (60 px on a
                    // 1080-px screen). E.g. 'good[smile]food' gives 'good', an image over 'smile',
                    // then 'food'.
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    String[] arr = post.comment.split("\\[");
                    for (int k = 0; k < arr.length; k++) {
                        Log.i(getClass().getName(), k + " = " + arr[k]);
                    }
                    for (int k = 0; k < arr.length; k++) {
                        if (k != 0) {
                            // The part before the first ']' is the emotion name, the rest is text.
                            String arr2[] = arr[k].split("]", 2);
                            Drawable d = null;
                            // Names are matched against EMOTION_STRING_LIST, and the drawable
                            // comes from EMOTION_IMAGE_LIST at the same index. If several names
                            // match, the last match wins.
                            for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
                                if (ResourceTaker.EMOTION_STRING_LIST[l].equals(arr2[0])) {
                                    d = getResources().getDrawable(ResourceTaker.EMOTION_IMAGE_LIST[l]);
                                }
                            }

                            // An unknown name still gets an image, icon_refresh.
                            if (d == null)
                                d = getResources().getDrawable(R.drawable.icon_refresh);
                            // Icons are square, 30/720 of the screen width on each side; 45 px on
                            // a 1080-px screen.
                            d.setBounds(
                                    0,
                                    0,
                                    (int) (30 * ((float) screenWidth / (float) 720)), (int) (30 * ((float) screenWidth / (float) 720)));

                            // The span is laid over the name's characters. A piece with no ']'
                            // puts the span over all of its text.
                            CustomImageSpan span = new CustomImageSpan(d,
                                    2, screenWidth);
                            sb.append(arr2[0]);
                            sb.setSpan(span,
                                    sb.length() - arr2[0].length(),
                                    sb.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            if (arr2.length > 1) {
                                sb.append(arr2[1]);
                            }
                        } else {
                            sb.append(arr[k]);
                            if (arr[k].length() > 0) {
                                AbsoluteSizeSpan asp = new AbsoluteSizeSpan(
                                        screenWidth * 40 / 720);
                                sb.setSpan(asp, 0, 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    aQuery.id(holder.textViewOwnerComment).getTextView()
                            .setText(sb);
                    aQuery.id(holder.textViewOwnerComment).getTextView()
                            .setVisibility(View.VISIBLE);
                    aQuery.id(holder.imageViewCommentDrive).getImageView()
                            .setVisibility(View.GONE);
                }
                // The share button keeps the row position as its tag; the click turns it back into
                // posts[position − 2] at click time.
                aQuery.id(holder.btnShare).tag(position);
                aQuery.id(holder.btnShare)
                        .clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup runs only while the fragment is attached. The share
                                // activity gets the post as a Serializable.
                                final int indexV = (Integer) v.getTag();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            new CustomPopupNoButton(
                                                    getActivity())
                                                    .setContent(
                                                            "分享模版生成中...")
                                                    .show(1500);
                                        }
                                    });
                                }
                                startActivity(new Intent(getActivity(),
                                        ShareCardActivityV3.class)
                                        .putExtra("from", "min")
                                        .putExtra("post",(Serializable) posts.get(indexV-2))
                                        .putExtra("sharetype", "shareDetialCard"));
                            }
                        });
                // Social avatars: at most 9, so e.g. 12 socials show 9. The ninth is covered by a
                // mask showing likeCount and opens the detail screen; the first eight open the
                // user's diary. The row is cleared on each bind.
                if (post.socials.size() == 0) {
                    aQuery.id(holder.layoutSocial).visibility(View.GONE);
                } else {
                    aQuery.id(holder.layoutSocial).visibility(View.VISIBLE);
                    ((LinearLayout) aQuery.id(holder.layoutWant).getView())
                            .removeAllViews();
                    // Avatars are width / 11 square with 10/720 of the width between them; e.g. 98
                    // px and 15 px on a 1080-px screen.
                    int width = ((WindowManager) getActivity()
                            .getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getWidth();
                    LinearLayout wantLayout = (LinearLayout) aQuery
                            .id(holder.layoutWant).getView();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, (int) (10.0f * (width / 720.0f)));
                    wantLayout.setLayoutParams(layoutParams);
                    for (int j = 0; j < (post.socials.size() < 9 ? post.socials
                            .size() : 9); j++) {
                        final Social want = post.socials.get(j);
                        CircleImageView imgView = new CircleImageView(
                                getActivity());
                        AQuery imgAQuery = new AQuery(imgView);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                width / 11, width / 11);
                        params.setMargins(0, 0,
                                (int) (10.0f * (width / 720.0f)), 0);
                        imgView.setPadding(1, 1, 1, 1);
                        imgView.setLayoutParams(params);
                        // Same URL rule as the poster avatar, sized 64. A null avatar is treated
                        // as empty.
                        String avatarUrl = want.avatar == null ? "" : want.avatar;
                        if (avatarUrl.endsWith("/0")) {
                            avatarUrl = avatarUrl.substring(0,
                                    avatarUrl.length() - 1)
                                    + "64";
                        } else {
                            avatarUrl += "!64";
                        }
                        ImageOptions option = new ImageOptions();
                        if (want.gender == 0) {
                            option.preset = defaultfamanAvatar;
                        } else {
                            option.preset = defaultmanAvatar;
                        }
                        option.animation = AQuery.FADE_IN_NETWORK;
                        // No avatar, or the bare "http://", shows the default one.
                        if (want.avatar == null
                                || want.avatar.trim().equals("")
                                || avatarUrl.trim().equals("http://!64")) {
                            if (want.gender == 0) {
                                imgAQuery.image(defaultfamanAvatar);
                            } else {
                                imgAQuery.image(defaultmanAvatar);
                            }

                        } else {
                            imgAQuery.image(avatarUrl, option);
                        }
                        // Indices 0 to 7 open DiaryActivity for that user, passing on the host
                        // activity's fromDiary flag (false when absent).
                        if (j != 8) {

                            imgAQuery
                                    .clicked(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            UmengLog("yeye_item_social_avatar");
                                            startActivity(new Intent(
                                                    getActivity(),
                                                    DiaryActivity.class)
                                                    .putExtra(
                                                            "user_id",
                                                            want.id)
                                                    .putExtra(
                                                            "user_name",
                                                            want.nickname)
                                                    .putExtra(
                                                            "fromDiary",
                                                            getActivity()
                                                                    .getIntent()
                                                                    .getBooleanExtra(
                                                                            "fromDiary",
                                                                            false)));

                                        }

                                    });
                            wantLayout.addView(imgView);
                        } else {
                            // The ninth slot stacks the avatar, the avatar_mask image and a
                            // centred white likeCount. Its tag is the post, read when tapped.
                            FrameLayout frameLayout = new FrameLayout(getActivity());
                            frameLayout.setLayoutParams(params);

                            frameLayout.addView(imgView);

                            ImageView cover = new ImageView(getActivity());
                            cover.setLayoutParams(params);
                            cover.setImageResource(R.drawable.avatar_mask);
                            frameLayout.addView(cover);

                            TextView txt = new TextView(getActivity());
                            txt.setText(post.likeCount + "");
                            txt.setTextColor(Color.parseColor("#FFFFFF"));
                            txt.setGravity(Gravity.CENTER);
                            frameLayout.addView(txt);

                            frameLayout.setTag(post);
                            frameLayout
                                    .setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            UmengLog("yeye_item_social_count");
                                            startActivity(new Intent(
                                                    getActivity(),
                                                    PostDetailActivity.class)
                                                    .putExtra(
                                                            "card_id",
                                                            ((Post) v.getTag()).cardId)
                                                    .putExtra(
                                                            "user_id",
                                                            ((Post) v.getTag()).postUserId));
                                        }

                                    });
                            wantLayout.addView(frameLayout);
                        }
                    }
                }
                // With no comments, the block is hidden. With more than 3, a link to the full list
                // in PostDetailActivity is added and only the last 3 are shown.
                if (post.comments.size() == 0) {
                    aQuery.id(holder.layoutComments).visibility(View.GONE);
                    aQuery.id(holder.txtShowAllComment).gone();
                } else {
                    aQuery.id(holder.layoutComments).visibility(View.VISIBLE);
                    if (post.comments.size() > 3) {
                        aQuery.id(holder.txtShowAllComment).tag(post).visible()
                                .text("查看全部" + post.comments.size() + "条评论")
                                .clicked(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(getActivity(),
                                                PostDetailActivity.class).putExtra(
                                                "card_id", ((Post) v.getTag()).cardId)
                                                .putExtra("user_id", ((Post) v.getTag()).postUserId)
                                        );
                                    }

                                });
                    } else
                        aQuery.id(holder.txtShowAllComment).gone();

                    ((LinearLayout) aQuery.id(holder.layoutScore).getView())
                            .removeAllViews();
                    // Index of the first comment shown; e.g. 5 comments give 2, so rows are made
                    // for comments 2, 3 and 4.
                    int firstShown = 0;
                    if (post.comments.size() > 3) {
                        firstShown = post.comments.size() - 3;
                    }
                    for (int j = firstShown; j < post.comments.size(); j++) {
                        final Comment comment = post.comments.get(j);
                        TextView tv = new TextView(getActivity());
                        tv.setTextSize(14);
                        tv.setTextColor(Color.parseColor("#6B6865"));
                        tv.setIncludeFontPadding(false);
                        // Rows after the first one shown get a 14 px top gap.
                        if (j != firstShown) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 14,
                                    0, 0);
                            tv.setLayoutParams(params);
                        }
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        // The remark is looked up and stored on the comment at each bind;
                        // showCommentBar reads it for the reply hint.
                        comment.remark = new ResourceTaker(
                                getActivity())
                                .checkUsersRemark(comment.userId);
                        int nameEnd = 0;
                        // The author's remark, or the name when the remark is blank, gets a
                        // clickable span. A space is added after it when the comment is a reply.
                        // nameEnd is that name's length.
                        if (comment.remark == null
                                || comment.remark.trim().equals("")) {
                            sb.append(comment.userName
                                    + ((comment.targetId != null && comment.targetId != 0) ? " "
                                    : ""));
                            sb.setSpan(
                                    new CommentNameClickableSpan(
                                            comment.userName, comment.userId,
                                            getActivity()), 0,
                                    comment.userName.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            nameEnd = comment.userName.length();
                        } else {
                            sb.append(comment.remark
                                    + ((comment.targetId != null && comment.targetId != 0) ? " "
                                    : ""));
                            sb.setSpan(
                                    new CommentNameClickableSpan(comment.remark,
                                            comment.userId, getActivity()),
                                    0, comment.remark.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            nameEnd = comment.remark.length();
                        }

                        // targetId null or 0 means a plain comment. For a reply, the comment_reply
                        // text and a space follow the name. The target's span starts at nameEnd +
                        // 4 (one space, then the reply text and its space), which matches the
                        // target's start when comment_reply is two characters long. E.g. author
                        // 'Ann' puts the target's span at 7.
                        if (comment.targetId != null && comment.targetId != 0) {
                            sb.append(getActivity().getString(
                                    R.string.comment_reply)
                                    + " ");
                            comment.targetRemark = new ResourceTaker(
                                    getActivity())
                                    .checkUsersRemark(comment.targetId);
                            // A null or blank remark for the target shows targetName; otherwise
                            // the remark is shown.
                            if (comment.targetRemark == null) {
                                sb.append(comment.targetName);
                                sb.setSpan(
                                        new CommentNameClickableSpan(
                                                comment.targetName,
                                                comment.targetId, getActivity()),
                                        nameEnd + 4,
                                        nameEnd + 4 + comment.targetName.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                if (comment.targetRemark.trim().equals("")) {
                                    sb.append(comment.targetName);
                                    sb.setSpan(
                                            new CommentNameClickableSpan(
                                                    comment.targetName,
                                                    comment.targetId,
                                                    getActivity()), nameEnd + 4,
                                            nameEnd + 4 + comment.targetName.length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    sb.append(comment.targetRemark);
                                    sb.setSpan(
                                            new CommentNameClickableSpan(
                                                    comment.targetRemark,
                                                    comment.targetId,
                                                    getActivity()), nameEnd + 4,
                                            nameEnd + 4 + comment.targetRemark.length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        // A full-width colon ends the name part. The body follows with the same
                        // emotion parsing as the owner comment, but with plain bottom-aligned
                        // ImageSpans and no enlarged first character.
                        sb.append("：");

                        String[] arr = comment.comment.split("\\[");
                        for (int k = 0; k < arr.length; k++) {
                            Log.i(getClass().getName(), k + " = " + arr[k]);
                        }

                        for (int k = 0; k < arr.length; k++) {
                            if (k != 0) {
                                String arr2[] = arr[k].split("]", 2);
                                Drawable d = null;
                                for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
                                    if (ResourceTaker.EMOTION_STRING_LIST[l].equals(arr2[0])) {
                                        d = getResources().getDrawable(ResourceTaker.EMOTION_IMAGE_LIST[l]);
                                    }
                                }

                                if (d == null)
                                    d = getResources().getDrawable(R.drawable.icon_refresh);
                                d.setBounds(
                                        0,
                                        0,
                                        (int) (30 * ((float) screenWidth / (float) 720)),
                                        (int) (30 * ((float) screenWidth / (float) 720)));

                                ImageSpan span = new ImageSpan(d,
                                        ImageSpan.ALIGN_BOTTOM);
                                sb.append(arr2[0]);
                                sb.setSpan(span,
                                        sb.length() - arr2[0].length(),
                                        sb.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                if (arr2.length > 1) {
                                    sb.append(arr2[1]);
                                }
                            } else
                                sb.append(arr[k]);
                        }

                        // LinkMovementMethod lets the name spans receive taps inside the text
                        // view.
                        tv.setText(sb);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setBackgroundResource(R.drawable.discover_text_commer_color);
                        // The row is tagged with its post. pos is the comment's index in
                        // post.comments, not the row's position, because rows start at firstShown.
                        tv.setTag(post);
                        final int pos = j;
                        tv.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                if (mCallback.checkLogin()) {
                                    // Tapping someone else's comment opens a reply to it. Tapping
                                    // one's own offers deletion, but only when its id is non-zero,
                                    // that is, once the server has confirmed it; the dialog's
                                    // cancel handler is empty.
                                    if (comment.userId != ResourceTaker.userInfo.userId)
                                        showCommentBar(pos, (Post) v.getTag(),
                                                getRelativeTop(v));
                                    else {
                                        if (comment.id != 0) {
                                            new CustomPopupDialog(
                                                    getActivity())
                                                    .setContent(
                                                            R.string.circle_delete_my_comment)
                                                    .setFirstButton(
                                                            R.string.circle_delete,
                                                            new OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        View button) {
                                                                    deleteComment(
                                                                            pos,
                                                                            (Post) v.getTag());
                                                                }

                                                            })
                                                    .setSecondButton(
                                                            R.string.text_cancel,
                                                            new OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        View button) {

                                                                }

                                                            })
                                                    .show();
                                        }

                                    }
                                }

                            }
                        });
                        // A long press stores the comment's text for copying and opens the copy
                        // popup with its single copy row.
                        tv.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                Post post = (Post) v.getTag();
                                strcopy = post.comments.get(pos).comment;
                                copyDialog = new CustomCopyPopupList(getActivity())
                                        .adapter(new CopyListAdapter());
                                copyDialog.show();
                                return false;
                            }
                        });
                        ((LinearLayout) aQuery.id(holder.layoutScore)
                                .getView()).addView(tv);

                    }
                }
                // The comment button opens the bar for a new comment on this post.
                aQuery.id(holder.btnComment)
                        .tag(post).clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mCallback.checkLogin()) {
                            showCommentBar(-1, (Post) v.getTag(), getRelativeTop(v));
                        }
                    }
                });
                // A liked post shows a disabled, selected, red button with the liked label and the
                // count. A local post not yet uploaded is only disabled, and its text is not set
                // here. Every other post shows an enabled grey count.
                if (post.like) {
                    aQuery.id(holder.btnLike).enabled(false).getView()
                            .setSelected(true);
                    aQuery.id(holder.btnLike).text("赞了 "
                            + post.likeCount).textColor(Color
                            .parseColor("#ea5b44"));
                } else {
                    if (post.isLocalCreated && !post.uploaded) {
                        aQuery.id(holder.btnLike).enabled(false);
                    } else {
                        aQuery.id(holder.btnLike).text("赞 "
                                + post.likeCount).textColor(Color
                                .parseColor("#7c7c7c"));
                        aQuery.id(holder.btnLike).enabled(true).getView()
                                .setSelected(false);
                    }
                }

                // Likes show before the server answers: like is set, the user's Social moves or is
                // added to the front, the list is redrawn, the listener is removed, the count is
                // raised, then the request is sent. A post already liked ignores the tap.
                aQuery.id(holder.btnLike).tag(post).clicked(
                        new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                Log.i(getClass().getName(), "ate func");
                                if (mCallback.checkLogin()) {
                                    UmengLog("yeye_item_ate");
                                    Log.i(getClass().getName(), "ate check login");
                                    final Post post = (Post) v.getTag();
                                    if (!post.like) {
                                        Log.i(getClass().getName(), "do ate");
                                        ((Post) v.getTag()).like = true;
                                        final Social social = new Social();
                                        social.id = ResourceTaker.userInfo.userId;
                                        social.nickname = ResourceTaker.userInfo.nickname;
                                        social.avatar = ResourceTaker.userInfo.avatar;
                                        social.gender = ResourceTaker.userInfo.gender;
                                        // Any existing entry for the user is removed first, so the
                                        // user appears once. The break right after remove stops
                                        // the iteration over the changed list.
                                        for (Social s : ((Post) v.getTag()).socials) {
                                            if (s.id == ResourceTaker.userInfo.userId) {
                                                ((Post) v.getTag()).socials.remove(s);
                                                break;
                                            }
                                        }
                                        ((Post) v.getTag()).socials.add(0, social);
                                        // notifyDataSetChanged only schedules the redraw, so the
                                        // likeCount increment below still shows.
                                        myPostAdapter.notifyDataSetChanged();
                                        // The button stops reacting until it is rebound; after the
                                        // redraw it is disabled because like is true.
                                        v.setOnClickListener(null);
                                        Map<String, Object> ajaxParams = new HashMap<String, Object>();
                                        ajaxParams.put("auth_token",
                                                ResourceTaker.userInfo.authToken);
                                        ajaxParams.put("card_id",
                                                ((Post) v.getTag()).cardId);
                                        ajaxParams.put("app", "msxx");
                                        post.likeCount++;
                                        cQuery.ajax(ResourceTaker.getLikeCardURL(),
                                                ajaxParams, JSONObject.class,
                                                new AjaxCallback<JSONObject>() {
                                                    @Override
                                                    public void callback(String url,
                                                                         JSONObject object, AjaxStatus status) {
                                                        if (object != null) {
                                                            Log.i(getClass().getName(),
                                                                    object.toString());
                                                            try {
                                                                // Only result_code 1 stores the like through
                                                                // updateLike. A reply whose first field equals 1
                                                                // also shows a 1500 ms popup with the first-like
                                                                // text.
                                                                if (object.getInt("result_code") == 1) {
                                                                    new ResourceTaker(
                                                                            getActivity())
                                                                            .updateLike(
                                                                                    ((Post) v
                                                                                            .getTag()).postUserId,
                                                                                    ((Post) v
                                                                                            .getTag()).cardId,
                                                                                    social);
                                                                    if (object.getInt("first") == 1)
                                                                        new CustomPopupNoButton(
                                                                                getActivity(),
                                                                                0)
                                                                                .setContent("抢沙发",
                                                                                        "获得 经验+1")
                                                                                .setIcon(
                                                                                        R.drawable.tick)
                                                                                .show(1500);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    }

                                                });
                                    }
                                }

                            }
                        });
                // Tapping the poster's avatar opens DiaryActivity with the poster's id and
                // nickname.
                aQuery.id(holder.cardAvatar).tag(post).clicked(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UmengLog("yeye_item_post_user_avatar");

                                startActivity(new Intent(getActivity(),
                                        DiaryActivity.class)
                                        .putExtra(
                                                "user_id",
                                                ((Post) v
                                                        .getTag()).postUserId)
                                        .putExtra(
                                                "user_name",
                                                ((Post) v
                                                        .getTag()).postUserNickname));
                            }
                        });
                // The want-eat tutorial shows once: only at row wanteattruile, and only while the
                // post_first_wanteat_cliick preference is still true, which is its default.
                // Showing it hides any earlier overlay, stores false and clears wanteattruile.
                if (wanteattruile != -1
                        && mCallback.getSharedPreferences().getBoolean(
                        "post_first_wanteat_cliick", true) == true) {
                    if (wanteattruile == position) {
                        clearalltruile();
                        aQuery.id(holder.layoutWantEatTutorial).tag(post)
                                .getView().setVisibility(View.VISIBLE);
                        SharedPreferences.Editor e = mCallback.getSharedPreferences().edit();
                        e.putBoolean("post_first_wanteat_cliick", false);
                        e.commit();
                        wanteattruile = -1;
                        layout_wantturil = (FrameLayout) aQuery
                                .id(holder.layoutWantEatTutorial).getView();
                        // A background thread hides the overlay after 3000 ms on the UI thread.
                        // Once the activity is gone, the exception is swallowed.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (layout_wantturil != null)
                                                layout_wantturil.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

                Drawable d = getResources().getDrawable(R.drawable.discover_rest_icon);
                d.setBounds(0, 0, d.getMinimumWidth(),
                        d.getMinimumHeight());
                // The detail button opens PostDetailActivity with card_id and user_id from the
                // tagged post.
                aQuery.id(holder.btnDetail).tag(post).clicked(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UmengLog("yeye_item_detail");
                                startActivity(new Intent(getActivity(),
                                        PostDetailActivity.class).putExtra("card_id",
                                        ((Post) v.getTag()).cardId).putExtra(
                                        "user_id",
                                        ((Post) v.getTag()).postUserId));
                            }

                        });
            }

        }

        /**
         * Two header rows plus one row per post, so even an empty feed has 2 rows.
         */
        @Override
        public int getItemCount() {
            return posts.size() + 2;
        }

        /**
         * Rows 0 and 1 get their own types; every other row is a post.
         */
        @Override
        public int getItemViewType(int position) {
            int type = HEAD_2;
            if (position == 0) {
                type = HEAD_0;
            } else if (position == 1)
                type = HEAD_1;
            return type;
        }
    }

    /**
     * Hides the last tutorial overlay, so that only one is visible at a time.
     */
    private void clearalltruile() {
        if (layout_wantturil != null) {
            layout_wantturil.setVisibility(View.GONE);
        }
    }

    /**
     * Banner pages, one per open event. Each position's ImageView is made once and kept in
     * eventImages, so the pager adds and removes the same instance as pages come and go.
     */
    class EventsAdapter extends PagerAdapter {

        List<History> mEvents;
        private ImageView[] eventImages;

        public EventsAdapter(List<History> events) {
            this.mEvents = events;
            // One slot per event, filled lazily by instantiateItem.
            eventImages = new ImageView[mEvents.size()];

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in eventImages for reuse.
            container.removeView(eventImages[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (eventImages[position] == null) {
                eventImages[position] = new ImageView(getActivity());
                eventImages[position].setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                eventImages[position].setScaleType(ScaleType.FIT_XY);
            }
            // The kept view is added back to the container.
            container.addView(eventImages[position]);
            // The shared aQuery is pointed at this page's image.
            aQuery = new AQuery(eventImages[position]);
            String imagevalue = mEvents.get(position).avatar;
            // The event's avatar is preferred; a null or empty one falls back to the image field.
            if (imagevalue == null || imagevalue.equals(""))
                imagevalue = mEvents.get(position).image;
            aQuery.id(eventImages[position]).image(imagevalue).tag(mEvents.get(position))
                    .clicked(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Events whose cardId is 1 require login, and with a user get
                            // auth_token appended after '&' if the URL already has '?', otherwise
                            // after '?'. E.g. 'e?x=1' becomes 'e?x=1&auth_token=T' and 'e' becomes
                            // 'e?auth_token=T'. Other events open with their plain URL. Both kinds
                            // pass nickname as type, along with the event id.
                            if (((History) v.getTag()).cardId == 1) {
                                if (mCallback.checkLogin()) {
                                    startActivity(new Intent(getActivity(),
                                            EventActivity.class).putExtra(
                                            "type",
                                            ((History) v.getTag()).nickname)
                                            .putExtra(
                                                    "url",
                                                    ResourceTaker.userInfo == null ? ((History) v
                                                            .getTag()).eventUrl
                                                            : ((History) v
                                                            .getTag()).eventUrl
                                                            + (((History) v
                                                            .getTag()).eventUrl
                                                            .contains("?") ? "&"
                                                            : "?")
                                                            + "auth_token="
                                                            + ResourceTaker.userInfo.authToken)
                                            .putExtra(
                                                    "eventid",
                                                    ((History) v
                                                            .getTag()).eventId));
                                }
                            } else
                                startActivity(new Intent(getActivity(),
                                        EventActivity.class).putExtra(
                                        "type", ((History) v.getTag()).nickname)
                                        .putExtra("url", ((History) v.getTag()).eventUrl)
                                        .putExtra("eventid", ((History) v.getTag()).eventId));
                        }
                    });
            return eventImages[position];
        }
    }

    /**
     * Content of the copy popup: a single row whose tap dismisses copyDialog, logs the copy event
     * and puts strcopy on the clipboard.
     */
    class CopyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always one row; for it getItem returns null and getItemId returns 0.
            return 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView on each call, with 25-px padding, text size 20 and the copy label.
            TextView tv = new TextView(getActivity());
            tv.setPadding(25, 25, 25, 25);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(20);
            tv.setText("复制");
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    copyDialog.dismiss();
                    MobclickAgent.onEvent(getActivity(), "复制内容");
                    // 得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // setText here is the text-only clipboard call of
                    // android.content.ClipboardManager.
                    cmb.setText(strcopy);
                }
            });
            return tv;
        }

    }
}
