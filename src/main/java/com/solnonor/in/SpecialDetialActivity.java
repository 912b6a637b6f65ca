/*
 * Shows one special collection of posts: pages of posts come from ResourceTaker.getSpecialList()
 * into the shared posts list. They are drawn as full cards (PostAdapter) or as rows of three
 * photos (CardAdapter), picked by selecttype and swapped from the header row that both adapters
 * draw. Row controls for like, want, comment, reply, delete, copy and add-friend first change the
 * Post in memory and refresh postAdapter, then post to the server and pass the result into
 * ResourceTaker's local store. A bottom comment bar with an emoji pager (EmotionAdapter) is placed
 * by a global layout listener above the keyboard or the emoji panel; emoji go into text as
 * "[name]" tokens that rows draw as image spans. A slide-up panel shares the collection to WeChat
 * through the Umeng social SDK, using fields filled by the latest page response.
 */
package com.solnonor.in;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CommentNameClickableSpan;
import com.pelrinor.util.CustomCopyPopupList;
import com.pelrinor.util.CustomFriendAuthPopup;
import com.pelrinor.util.CustomImageSpan;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.CustomTagShowingImageView;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Comment;
import com.solnonor.in.db.Post;
import com.solnonor.in.db.Social;
import com.solnonor.in.taker.ResourceTaker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the activity, its adapters and all callbacks. onCreate reads the
 * intent extras first, then init builds the views and calls initData, which makes the first
 * request.
 */
public class SpecialDetialActivity extends _AbstractActivity {
    /**
     * Page number of the latest request. initData sets it to 1, and each load-more raises it
     * before its request is sent; a failed request does not lower it again.
     */
    private int currpage = 1;
    /**
     * 1 selects the card list (PostAdapter, the default) and 0 the photo grid (CardAdapter). Both
     * getCount methods, the scroll listener and the page callbacks read it to pick the adapter to
     * notify; only the header's grid and list icons change it.
     */
    private int selecttype = 1;
    private CardAdapter cardAdater;
    private PostAdapter postAdapter;
    private EmotionAdapter adapter;
    /**
     * Time in ms of the last delete done by the comment field's key listener; a DEL down event
     * less than 15 ms after it is ignored.
     */
    private long lastDelete;
    private ViewPager pager;
    /**
     * Page views of the emoji pager, by pager position; EmotionAdapter.getCount allocates it and
     * instantiateItem inflates its entries when first needed.
     */
    View[] emotionPageList;
    /**
     * The Post bound by the latest PostAdapter.getView call. Each row bind overwrites it, so click
     * handlers read their Post from the clicked view's tag and not from this field.
     */
    private Post post;
    /**
     * Source list for both adapters. initData replaces it and load-more appends to it. List row i
     * shows posts[i - 1]; grid row i shows posts[3i - 3] to posts[3i - 1].
     */
    private List<Post> posts = new ArrayList<>();

    private Bitmap defaultImage, defaultAvatar, defaultRestImage;
    private Bitmap defaultmanAvatar, defaultfamanAvatar;
    private IWXAPI iwxapi;
    private UMSocialService mController = null;
    private int screenWidth;

    /**
     * Window y coordinate of the comment bar's bottom edge and of the emoji panel's top edge. It
     * is recomputed only while the emoji panel is gone, so opening the panel leaves the bar where
     * the keyboard last put it.
     */
    private int layoutBottom;
    /**
     * Highest cardId among the loaded posts; the first load-more fills it from posts if it is
     * still 0.
     */
    private int maxTagCardId = 0;
    /**
     * True only after a page came back with at least page_size posts. It is cleared before each
     * load-more request, so scroll events during that request start no second one; a short page,
     * an error, or an empty first page leaves it false and paging stops.
     */
    private boolean isloadmore = false;
    /**
     * Starts from the "shareid" extra and is replaced by praise_card_list_id from each successful
     * page; shareToWechat puts it in the target URL.
     */
    private int shareId;

    /**
     * spimage, spCardTag, spDesctiption and spTitle come from the latest successful page response.
     * The header row reads them without null checks; this holds because that row exists only when
     * posts is non-empty, and the same callback fills both.
     */
    private String spimage ;
    private String spCardTag ;
    private String spDesctiption;
    private String spTitle ;
    /**
     * The "specialid" intent extra (0 when absent), sent as the id parameter of every page
     * request.
     */
    private int specialid;
/**
 * Screen width over a 720 px design width; for example 1080 px gives 1.5.
 */
private float imgRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detial);
        specialid = getIntent().getIntExtra("specialid",0);
        shareId = getIntent().getIntExtra("shareid",0);
        // init looks up views by id, so it must run after setContentView.
        init();
    }
    private void init() {
        // The WeChat API object is created and registered with the app id from resources before
        // any share is attempted.
        iwxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_id), true);
        iwxapi.registerApp(getString(R.string.wechat_id));
        // One social service instance for this screen; shareToWechat sets new share media on it
        // before each post.
        mController = UMServiceFactory.getUMSocialService("com.night.snack", RequestType.SOCIAL);
        // Each default bitmap is loaded only while still null. Row binding picks the avatar
        // presets by gender: 0 gets defaultfamanAvatar, any other value defaultmanAvatar.
        if (defaultImage==null)
        defaultImage = cQuery.getCachedImage(R.drawable.default_photo);
        if (defaultAvatar==null)
            defaultAvatar = cQuery.getCachedImage(R.drawable.default_avatar);
        if (defaultmanAvatar == null)//男性头像
            defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
        if (defaultfamanAvatar == null)//女性头像
            defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
        if (defaultRestImage==null)
            defaultRestImage = cQuery.getCachedImage(R.drawable.rest_default);
        // Pixel sizes below are written for a 720 or 1080 px wide design and scaled by screenWidth
        // divided by that width.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        imgRating = (float) screenWidth / 720;

        cQuery.id(R.id.back_btn)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Runs after every layout pass of the root view and places the comment bar and emoji panel
        // by hand, replacing the positions the parent layout gave them. The visible display frame
        // shrinks while the soft keyboard is up, so the bar follows the keyboard's top edge.
        cQuery.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int actionBarHeight;
                        Rect inputViewRect = new Rect();
                        // Only while the emoji panel is hidden is layoutBottom taken from the
                        // visible frame; with the panel shown, the earlier value is reused and
                        // only the bar height is measured again.
                        if (cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                            Rect r = new Rect();
                            cQuery.getView().getWindowVisibleDisplayFrame(r);
                            cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                            actionBarHeight = inputViewRect.bottom - inputViewRect.top;

                            // The bar sits 75 px (on a 1080 px design) above the visible bottom.
                            // For example, width 1080 and frame bottom 1100 with the keyboard up
                            // give 1100 - 75 = 1025.
                            layoutBottom = r.bottom - (int) (75 * ((float) screenWidth / 1080));
                        } else {
                            cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                            actionBarHeight = inputViewRect.bottom - inputViewRect.top;
                        }
                        // The bar spans from layoutBottom minus its own visible height down to
                        // layoutBottom; with height 120 and layoutBottom 1025 it takes 905 to
                        // 1025. The emoji panel fills the space from layoutBottom to the bottom of
                        // the root view.
                        cQuery.id(R.id.layoutComment).getView().layout(0, layoutBottom - actionBarHeight, inputViewRect.right, layoutBottom);
                        cQuery.id(R.id.layoutEmotion).getView().layout(0, layoutBottom, cQuery.getView().getRootView().getWidth(), cQuery.getView().getRootView().getHeight());
                    }
                });


        // All three adapters exist before any list or pager is bound, since the header row of
        // either list can switch to the other adapter.
        postAdapter = new PostAdapter();
        cardAdater = new CardAdapter();
        adapter = new EmotionAdapter();
        pager = (ViewPager) cQuery.id(R.id.vpEmotion).getView();
        pager.setAdapter(adapter);
        CirclePageIndicator mIndicator = (CirclePageIndicator) cQuery.id(R.id.indicator).getView();
        mIndicator.setViewPager(pager);

        // The indicator dot radius is 2 dp in pixels; for example, density 3 gives 6 px.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(2 * density);
        mIndicator.setPageColor(0xffa0a0a0);
        mIndicator.setFillColor(0xff51565C);
        mIndicator.setStrokeWidth(0);
        mIndicator.setCentered(true);

        // Loads the next page when the user nears the end of the list.
        cQuery.id(R.id.lvDiscover)
                .scrolled(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        boolean isneedmore = false;
                        // In grid mode a page is wanted when the last row is visible; for example,
                        // with 5 rows, first visible 2 and 3 visible, 2 + 3 >= 5. It is also
                        // wanted when the first visible row is the second to last.
                        if (selecttype == 0) {
                            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                isneedmore = true;
                            } else if (firstVisibleItem == totalItemCount - 2) {
                                isneedmore = true;
                            }
                        }
                        // In list mode it fires only when the first visible row index equals total
                        // - 2; for example, with 22 rows, when row 20 reaches the top.
                        if (selecttype == 1) {
                            if (firstVisibleItem == totalItemCount - 2) {
                                isneedmore = true;
                            }
                        }
                        // isloadmore is cleared at once, so the many scroll events that follow do
                        // not send the same page again.
                        if (isneedmore && isloadmore) {
                            currpage += 1;
                            isloadmore = false;
                            // Only on the first load-more is maxTagCardId built from posts; null
                            // posts and null card ids are skipped.
                            if (maxTagCardId == 0) {
                                for (Post post : posts) {
                                    if (post != null && post.cardId != null && post.cardId > maxTagCardId)
                                        maxTagCardId = post.cardId;
                                }
                            }
                            // For example page 2 gives getSpecialList() + "?page=2&id=" +
                            // specialid, with "&auth_token=..." added only when a user is logged
                            // in.
                            String url = ResourceTaker.getSpecialList() + "?page=" + currpage +
                                    "&id="+specialid+
                                    (ResourceTaker.userInfo != null ? "&auth_token=" + ResourceTaker.userInfo.authToken : "");
                            cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    if (object != null) {
                                        try {
                                            // Any other result_code appends nothing and leaves
                                            // isloadmore false, so paging stops for this screen.
                                            if (object.getInt("result_code") == 1) {
                                                List<Post> newPosts = new ResourceTaker(SpecialDetialActivity.this).getPostInJSONV2(object);
                                                posts.addAll(newPosts);
                                                // A page shorter than page_size is treated as the
                                                // last one; for example, 12 posts against a
                                                // page_size of 20 set isloadmore to false.
                                                if (newPosts.size() < object.getInt("page_size"))
                                                    isloadmore = false;
                                                else
                                                    isloadmore = true;

                                                for (Post post : newPosts) {
                                                    if (post.cardId > maxTagCardId)
                                                        maxTagCardId = post.cardId;
                                                }
                                                // Header and share fields are refreshed from every
                                                // page, so shareToWechat uses the latest values.
                                                spTitle= object.getString("title");
                                                spDesctiption = object.getString("description");
                                                spCardTag = object.getString("card_tag");
                                                spimage = object.getString("img");
                                                shareId = object.getInt("praise_card_list_id");
                                                // Only the adapter that selecttype says is on screen
                                                // is notified.
                                                if (selecttype == 1) {
                                                    postAdapter.notifyDataSetChanged();
                                                } else {
                                                    cardAdater.notifyDataSetChanged();
                                                }
                                                hideLoadingDialog();

                                            }
                                        } catch (JSONException e) {
                                            // A JSONException, including a missing key in the
                                            // success path, shows the response's error_msg for 1.5
                                            // s; if error_msg is also missing, the exception is
                                            // only printed.
                                            try {
                                                new CustomPopupNoButton(SpecialDetialActivity.this)
                                                        .setContent(object.getString("error_msg"))
                                                        .setIcon(R.drawable.warning)
                                                        .show(1500);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // A null response hides the loading dialog and shows a
                                        // dialog whose only button closes the screen.
                                        hideLoadingDialog();
                                        new CustomPopupDialog(SpecialDetialActivity.this).setContent("网络太贪吃").setFirstButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }).show();
                                    }
                                }
                            });
                        }
                    }
                });
        // The list starts in card mode: postAdapter is wrapped in an animation adapter that slides
        // rows in from the bottom after a 300 ms initial delay. setAbsListView gives it the
        // ListView whose rows it animates.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(postAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDiscover).getView());
        cQuery.id(R.id.lvDiscover).adapter(swingBottomInAnimationAdapter);
        cQuery.id(R.id.btn_share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharingDialog();
            }
        });
        // initData runs last, so the adapters and listeners it depends on exist before its
        // response arrives.
        initData();
    }

    /**
     * Loads page 1 and replaces posts with it, showing the loading dialog until a response comes.
     */
    private void initData() {
        currpage = 1;
        showLoadingDialog(true);
        String url = ResourceTaker.getSpecialList() + "?page=" + currpage +
                "&id="+specialid+
                (ResourceTaker.userInfo != null ? "&auth_token=" + ResourceTaker.userInfo.authToken : "");
        cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    try {
                        if (object.getInt("result_code") == 1) {
                            // posts is replaced rather than appended to, so both adapters read the
                            // new list through the field.
                            posts = new ResourceTaker(SpecialDetialActivity.this).getPostInJSONV2(object);
                            // isloadmore changes only when page 1 returned posts; an empty first
                            // page leaves it false and scrolling requests nothing.
                            if (posts.size() > 0) {

                                if (posts.size() < object.getInt("page_size"))
                                    isloadmore = false;
                                else
                                    isloadmore = true;
                            }

                            // Raises maxTagCardId to the highest cardId on the first page.
                            for (Post post : posts) {
                                if (post.cardId > maxTagCardId)
                                    maxTagCardId = post.cardId;
                            }

                            // These assignments come before notifyDataSetChanged, so the header
                            // row binds with the new values.
                            spTitle= object.getString("title");
                            spDesctiption = object.getString("description");
                            spCardTag = object.getString("card_tag");
                            spimage = object.getString("img");
                            shareId = object.getInt("praise_card_list_id");
                            if (selecttype == 1) {
                                postAdapter.notifyDataSetChanged();
                            } else {
                                cardAdater.notifyDataSetChanged();
                            }
                            hideLoadingDialog();
                        } else {
                            // A result_code other than 1 only hides the dialog; posts stay empty
                            // and the list shows no rows.
                            hideLoadingDialog();
                        }
                    } catch (JSONException e) {
                        // Missing keys land here: the dialog is hidden and error_msg, when
                        // present, is shown for 1.5 s.
                        hideLoadingDialog();
                        try {
                            new CustomPopupNoButton(SpecialDetialActivity.this)
                                    .setContent(object.getString("error_msg"))
                                    .setIcon(R.drawable.warning)
                                    .show(1500);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // No response: the error dialog's button closes the screen.
                    hideLoadingDialog();
                    new CustomPopupDialog(SpecialDetialActivity.this).setContent("网络太贪吃").setFirstButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Shares the collection page to WeChat: to the timeline when timeline is true, to a friend
     * chat otherwise. Both cases use spTitle, the image URL spimage and a target URL built from
     * shareId, for example getSpecialShare() + "/praise_list?id=42" for shareId 42.
     */
    private void shareToWechat(boolean timeline) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (timeline) {
            // A new handler is made and added to the SDK on each share; setToCircle(true) sends it
            // to the timeline.
            UMWXHandler wxCircleHandler = new UMWXHandler(this, getString(R.string.wechat_id));
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
            CircleShareContent circleMedia = new CircleShareContent();
            UMImage mUMImgBitmap = new UMImage(this, spimage);
            circleMedia.setTargetUrl(ResourceTaker.getSpecialShare()+"/praise_list?id="+shareId);
            circleMedia.setTitle(spTitle);
            // Timeline shares carry a single space as their text, since the title and link carry
            // the content.
            circleMedia.setShareContent(" ");
            circleMedia.setShareImage(mUMImgBitmap);
            mController.setShareMedia(circleMedia);
            // Start and completion callbacks are empty, so the share result is not checked.
            mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
                    new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {

                        }
                    });
        } else {
            // The friend-chat share uses the collection description as its text.
            UMWXHandler wxHandler = new UMWXHandler(this, getString(R.string.wechat_id));
            wxHandler.addToSocialSDK();
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            UMImage mUMImgBitmap = new UMImage(this, spimage);
            weixinContent.setTitle(spTitle);
            weixinContent.setShareImage(mUMImgBitmap);
            weixinContent.setTargetUrl(ResourceTaker.getSpecialShare()+"/praise_list?id="+shareId);
            weixinContent.setShareContent(spDesctiption);
            mController.setShareMedia(weixinContent);
            mController.postShare(this, SHARE_MEDIA.WEIXIN,
                    new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {

                        }
                    });
        }
    }
    /**
     * Opens the share panel only when it is hidden; an open panel makes this call do nothing.
     * Click handlers are attached again on each open.
     */
    public void showSharingDialog() {
        if (cQuery.id(R.id.layoutShare).getVisibility() == View.GONE) {
            SpecialDetialActivity.this.UmengLog("appointment_detail_share");
            // The panel slides from one of its own heights below its place up to its place, over
            // 100 ms.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            animation.setDuration(100l);

            cQuery.id(R.id.layoutShare).visible().animate(animation);
            // A tap on the dimmed background closes the panel, as does the cancel button.
            cQuery.id(R.id.viewPopupBGshare).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSharingDialog();
                }
            });

            cQuery.id(R.id.btnShareCancel).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSharingDialog();
                }
            });
            cQuery.id(R.id.btnShareWechatFriend).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SpecialDetialActivity.this, "event_detail_share_wechat");
                    // Sharing needs a logged-in user; the panel closes and the event is logged
                    // whether or not the share started.
                    if (SpecialDetialActivity.this.checkLogin()) {
                        shareToWechat(false);
                    }

                    closeSharingDialog();
                    SpecialDetialActivity.this.UmengLog("appointment_detail_share_wechat");
                }
            });
            cQuery.id(R.id.btnShareWechatTimeline).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SpecialDetialActivity.this, "event_detail_share_circle");
                    if (SpecialDetialActivity.this.checkLogin()) {
                        shareToWechat(true);
                    }
                    closeSharingDialog();
                    SpecialDetialActivity.this.UmengLog("appointment_detail_share_circle");
                }
            });
        }
    }

    /**
     * Slides the share panel down and hides it; when the panel is already gone, nothing happens.
     */
    public void closeSharingDialog() {
        if (cQuery.id(R.id.layoutShare).getVisibility() != View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
            animation.setDuration(100l);
            // Both views are hidden only when the animation ends, so the panel stays visible while
            // it slides out.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cQuery.id(R.id.layoutShare).gone();
                    cQuery.id(R.id.viewPopupBGshare).gone();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cQuery.id(R.id.layoutShare).animate(animation);
        }
    }
    /**
     * Card-list adapter: row 0 is the collection header and each later row is one full post card
     * with its social, comment and action controls.
     */
    class PostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // In list mode the count is posts + 1 for the header. In grid mode it is posts / 3 + 2
            // when there are more than 3 posts, else 0; for example, 7 posts give 4. With no posts
            // the count is 0, so not even the header is drawn.
            int count = 0;
            if (posts.size()!=0) {
                if (selecttype == 1) {
                    count = posts.size() + 1;
                } else if (selecttype == 0) {
                    if (posts.size()>3) {
                        int value = posts.size()/3;
                        count= value +2;
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Row 0 has no item; row i maps to posts[i - 1] in both modes.
            Object o = null;
            if (selecttype == 0) {
                if (i>=1)
                o = posts.get(i - 1);
            } else {
                if (i>=1)
                o = posts.get(i - 1);
            }
            return o;
        }

        @Override
        public long getItemId(int i) {
            // The header's id is -1 and each post row's id is its index in posts.
            return i - 1;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // Post rows reuse a convertView that carries a PostViewHolder.
            if (i>0) {
                PostViewHolder viewHolder;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_dish_card_v3, null, false);
                    viewHolder = new PostViewHolder();
                    viewHolder.cardAvatar = (ImageView) view.findViewById(R.id.card_avatar);
                    viewHolder.layout_PostComment_tutorial= (FrameLayout) view.findViewById(R.id.layout_PostComment_tutorial);
                    viewHolder.btnMore=(ImageButton) view.findViewById(R.id.btnMore);
                    viewHolder.layoutMore=(LinearLayout) view.findViewById(R.id.layoutMore);
                    viewHolder.cardNickName = (TextView) view.findViewById(R.id.card_nick_name);
                    viewHolder.txtOwnerComment= (TextView) view.findViewById(R.id.txtOwnerComment);
                    viewHolder.layoutUserInfo = (LinearLayout) view.findViewById(R.id.layoutUserInfo);
                    viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
                    viewHolder.cardLaber = (ImageView) view.findViewById(R.id.card_laber);
                    viewHolder.textViewOwnerComment = (TextView) view.findViewById(R.id.textview_ownercomment);
                    viewHolder.imageOwercommentline= (ImageView) view.findViewById(R.id.iamge_comment_line);
                    viewHolder.imageViewCommentDrive = (ImageView) view.findViewById(R.id.imageview_comment_drive);
                    viewHolder.layoutSocial = (LinearLayout) view.findViewById(R.id.layoutSocial);
                    viewHolder.dividerWant = (ImageView) view.findViewById(R.id.dividerWant);
                    viewHolder.layoutWant = (LinearLayout) view.findViewById(R.id.layoutWant);
                    viewHolder.layoutComments = (LinearLayout) view.findViewById(R.id.layoutComments);
                    viewHolder.layoutScore = (LinearLayout) view.findViewById(R.id.layoutScore);
                    viewHolder.btnWant = (Button) view.findViewById(R.id.btnWant);
                    viewHolder.btnLike = (Button) view.findViewById(R.id.btnLike);
                    viewHolder.btnComment = (Button) view.findViewById(R.id.btn_comment);
                    viewHolder.LayoutRestname=(FrameLayout) view.findViewById(R.id.layout_restname);
                    viewHolder.layoutHadEatTutorial=(FrameLayout) view.findViewById(R.id.layout_hadeat_tutorial);
                    viewHolder.layoutWantEatTutorial=(FrameLayout) view.findViewById(R.id.layout_wanteat_tutorial);
                    viewHolder.btnShare=(Button) view.findViewById(R.id.btnShare);
                    viewHolder.txtRestName = (TextView) view.findViewById(R.id.txtRestName);
                    viewHolder.txtTimeType = (TextView) view.findViewById(R.id.txttimetype);
                    viewHolder.btnAddFriend = (Button) view.findViewById(R.id.btnAddFriend);
                    viewHolder.imageuserlevel= (ImageView) view.findViewById(R.id.image_userlevel);
                    viewHolder.btnDetail = (Button) view.findViewById(R.id.btnDetail);
                    viewHolder.imgDish = (CustomTagShowingImageView) view.findViewById(R.id.imgDish);
                    viewHolder.pbPhoto = (ProgressBar) view.findViewById(R.id.pbPhoto);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (PostViewHolder) view.getTag();
                }
                // A recycled header view was inflated without a tag, so its tag is null and a
                // fresh card view is inflated instead.
                if (viewHolder == null) {
                    view = getLayoutInflater().inflate(R.layout.item_dish_card_v3, null, false);
                    viewHolder = new PostViewHolder();
                    viewHolder.cardAvatar = (ImageView) view.findViewById(R.id.card_avatar);
                    viewHolder.layout_PostComment_tutorial= (FrameLayout) view.findViewById(R.id.layout_PostComment_tutorial);
                    viewHolder.btnMore=(ImageButton) view.findViewById(R.id.btnMore);
                    viewHolder.layoutMore=(LinearLayout) view.findViewById(R.id.layoutMore);
                    viewHolder.cardNickName = (TextView) view.findViewById(R.id.card_nick_name);
                    viewHolder.txtOwnerComment= (TextView) view.findViewById(R.id.txtOwnerComment);
                    viewHolder.imageOwercommentline= (ImageView) view.findViewById(R.id.iamge_comment_line);
                    viewHolder.layoutUserInfo = (LinearLayout) view.findViewById(R.id.layoutUserInfo);
                    viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
                    viewHolder.cardLaber = (ImageView) view.findViewById(R.id.card_laber);
                    viewHolder.textViewOwnerComment = (TextView) view.findViewById(R.id.textview_ownercomment);
                    viewHolder.imageViewCommentDrive = (ImageView) view.findViewById(R.id.imageview_comment_drive);
                    viewHolder.layoutSocial = (LinearLayout) view.findViewById(R.id.layoutSocial);
                    viewHolder.dividerWant = (ImageView) view.findViewById(R.id.dividerWant);
                    viewHolder.layoutWant = (LinearLayout) view.findViewById(R.id.layoutWant);
                    viewHolder.layoutComments = (LinearLayout) view.findViewById(R.id.layoutComments);
                    viewHolder.layoutScore = (LinearLayout) view.findViewById(R.id.layoutScore);
                    viewHolder.btnWant = (Button) view.findViewById(R.id.btnWant);
                    viewHolder.btnLike = (Button) view.findViewById(R.id.btnLike);
                    viewHolder.btnComment = (Button) view.findViewById(R.id.btn_comment);
                    viewHolder.LayoutRestname=(FrameLayout) view.findViewById(R.id.layout_restname);
                    viewHolder.imageuserlevel= (ImageView) view.findViewById(R.id.image_userlevel);
                    viewHolder.btnDetail = (Button) view.findViewById(R.id.btnDetail);
                    viewHolder.layoutHadEatTutorial=(FrameLayout) view.findViewById(R.id.layout_hadeat_tutorial);
                    viewHolder.layoutWantEatTutorial=(FrameLayout) view.findViewById(R.id.layout_wanteat_tutorial);
                    viewHolder.btnShare=(Button) view.findViewById(R.id.btnShare);
                    viewHolder.txtRestName = (TextView) view.findViewById(R.id.txtRestName);
                    viewHolder.txtTimeType = (TextView) view.findViewById(R.id.txttimetype);
                    viewHolder.btnAddFriend = (Button) view.findViewById(R.id.btnAddFriend);
                    viewHolder.imgDish = (CustomTagShowingImageView) view.findViewById(R.id.imgDish);
                    viewHolder.pbPhoto = (ProgressBar) view.findViewById(R.id.pbPhoto);
                    view.setTag(viewHolder);
                }

                // The shared post field is set for this row; the handlers below store the Post as
                // a view tag because the field changes with every bind.
                post = null;
                post = posts.get(i - 1);
                aQuery = new AQuery(view);
                String avatar = post.postUserAvatar;
                // Asks for a 132 px avatar. A URL ending in "/0" has its last character replaced,
                // so ".../a/0" becomes ".../a/132"; any other URL gets "!132" appended.
                if (avatar.endsWith("/0")) {
                    avatar = avatar.substring(0, avatar.length() - 1) + "132";
                } else {
                    avatar = avatar + "!132";
                }
                ImageOptions options = new ImageOptions();
                // Round corners of 66, and a gender default shown while the image loads.
                options.round = 66;

                if(post.postgender==0){
                    options.preset = defaultfamanAvatar;
                }else
                {
                    options.preset=defaultmanAvatar;
                }
                options.animation = AQuery.FADE_IN_NETWORK;
                if (avatar.trim().equals("") || avatar.trim().equals("http://!132")) {
                    if(post.postgender==0){
                        aQuery.id(viewHolder.cardAvatar).image(defaultfamanAvatar);
                    }else
                    {
                        aQuery.id(viewHolder.cardAvatar).image(defaultmanAvatar);
                    }
                } else {
                    aQuery.id(viewHolder.cardAvatar).image(avatar, options);
                }
                // The more button shows one background on the logged-in user's own posts and
                // another on anyone else's.
                if (ResourceTaker.userInfo != null && post.postUserId == ResourceTaker.userInfo.userId) {
                    aQuery.id(viewHolder.btnMore).background(R.drawable.circle_more_btn_normal);

                } else {
                    aQuery.id(viewHolder.btnMore).background(R.drawable.circle_share_icon_sel);
                }
                // A local remark for the poster, when present and non-empty, replaces the
                // nickname.
                String remark = new ResourceTaker(SpecialDetialActivity.this).checkUsersRemark(post.postUserId);
                if (remark != null && !remark.equals("")) {
                    aQuery.id(viewHolder.cardNickName).text(remark);
                } else {
                    aQuery.id(viewHolder.cardNickName).text(post.postUserNickname);
                }
                // Levels 1 to 9 each set their badge; any other value leaves the badge the
                // recycled row already had.
                switch (checkUserLevel(post.postUserexp)){
                    case 1:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level1);
                        break;
                    case 2:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level2);
                        break;
                    case 3:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level3);
                        break;
                    case 4:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level4);
                        break;
                    case 5:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level5);
                        break;
                    case 6:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level6);
                        break;
                    case 7:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level7);
                        break;
                    case 8:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level8);
                        break;
                    case 9:
                        aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level9);
                        break;
                    default:
                        break;
                }

                // This one user id always shows the user_level_admin badge, replacing the level
                // badge set just above.
                if(post.postUserId==100009){
                    aQuery.id(viewHolder.imageuserlevel).background(R.drawable.user_level_admin);
                }
                // The owner-comment divider is hidden first and shown again only for a non-blank
                // comment, so recycled rows do not keep it.
                aQuery.id(viewHolder.imageOwercommentline).gone();
                if (post.comment != null && !post.comment.trim().equals("")) {
                    aQuery.id(viewHolder.txtOwnerComment).text(post.comment).visibility(View.VISIBLE);
                    aQuery.id(viewHolder.imageOwercommentline).visible();
                }
                FrameLayout.LayoutParams lp;
                Display display = getWindowManager().getDefaultDisplay();
                // The dish photo is a square as wide as the display.
                lp = new FrameLayout.LayoutParams(display.getWidth(), display.getWidth());
                aQuery.id(viewHolder.imgDish).getView().setLayoutParams(lp);
                CustomTagShowingImageView img = (CustomTagShowingImageView) aQuery.id(viewHolder.imgDish).getImageView();

                // The recycled photo view is reset: not loaded, tags hidden at once and removed,
                // so old tags do not flash on the new photo.
                img.setImageLoaded(false);
                img.hideTagsAtOnce();
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.removeAllTags();
                if (post.tags.size() > 0) {
                    for (PostTag postTag : post.tags) {
                        Rect position = new Rect();
                        // Both percentages scale by the display width, since the photo is square;
                        // xPercent 25 and yPercent 50 on 1080 px place the tag at (270, 540).
                        position.left = (int) (postTag.xPercent / 100.0 * display.getWidth());
                        position.top = (int) (postTag.yPercent / 100.0 * display.getWidth());
                        // A location tag on a post without a restaurant name has " · " removed
                        // from its text.
                        if ((post.restName == null || post.restName.equals("")) && postTag.type.intValue() == PostTag.LOCATION) {
                            postTag.content = postTag.content.replace(" · ", "");
                        }
                        img.addTag(position, postTag.content, postTag.type, postTag.rotated);
                    }
                } else {
                    // With no tags, one location tag goes near the bottom-left corner: at (22,
                    // 646) on a 720 px screen, or (33, 969) on 1080 px. Its text is the city name
                    // with "市" removed, followed by "·" and the restaurant name when there is one.
                    Rect position = new Rect();
                    position.left = (int) (22.0F * display.getWidth() / 720.0F);
                    position.top = display.getWidth() - (int) (74.0F * display.getWidth() / 720.0F);
                    if (post.restName!= null && !post.restName.equals(""))
                        img.addTag(position, new ResourceTaker(SpecialDetialActivity.this).getCurrentCityName((post.citycode)).replace("市","")+"·"+post.restName, PostTag.LOCATION, false);
                    else
                        img.addTag(position, new ResourceTaker(SpecialDetialActivity.this).getCurrentCityName((post.citycode)).replace("市",""), PostTag.LOCATION, false);
                }
                // The card shows the post's first image, so every post must have at least one.
                String url = post.images.get(0).url;
                BitmapAjaxCallback callback = new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        // After the default bitmap handling, tags are set to auto-show only for
                        // network URLs; any other URL leaves the view marked not loaded.
                        if (url.startsWith("http")) {
                            ((CustomTagShowingImageView) iv).setImageLoaded(true);
                            ((CustomTagShowingImageView) iv).setTagsAutoShowing();
                        } else
                            ((CustomTagShowingImageView) iv).setImageLoaded(false);
                    }
                };
                // While the list is flinging, AQuery can delay the load; the view gets resource 0
                // for now and the real image comes on a later bind.
                if (aQuery.shouldDelay(i, view, viewGroup, url)) {
                    aQuery.id(viewHolder.imgDish).image(0);
                } else {
                    // Loads with the row's progress bar, memory and file caches and a fade-in;
                    // tapping the photo toggles its tags.
                    aQuery.id(viewHolder.imgDish).progress(viewHolder.pbPhoto).image(callback.url(url).memCache(true).fileCache(true).fallback(0).targetWidth(0).preset(null).animation(AQuery.FADE_IN_NETWORK)).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CustomTagShowingImageView) v).getShowTags()) {
                                ((CustomTagShowingImageView) v).setShowTags(false);
                            } else {
                                ((CustomTagShowingImageView) v).setShowTags(true);
                            }
                        }
                    });
                }
                // Age is in ms: under 10 s a fixed label, under 1 min seconds, under 1 h minutes,
                // under 24 h hours, else a formatted date. For example, 90000 ms falls in the
                // minutes case and shows 90000 / 1000 / 60 = 1.
                long past = new Date().getTime() - post.postAt;
                if (past < 10000) {
                    aQuery.id(viewHolder.txtTime).text(getString(R.string.circle_soon_ago));
                } else if (past < 60000) {
                    long pastStr = past / 1000;
                    aQuery.id(viewHolder.txtTime).text(pastStr + getString(R.string.circle_seconds_ago));
                } else if (past < 3600000) {
                    long pastStr = past / 1000 / 60;
                    aQuery.id(viewHolder.txtTime).text(pastStr + getString(R.string.circle_mintues_ago));
                } else if (past < 3600000 * 24) {
                    long pastStr = past / 1000 / 60 / 60;
                    aQuery.id(viewHolder.txtTime).text(pastStr + getString(R.string.circle_hours_ago));
                } else {
                    DateFormat df = new SimpleDateFormat(getString(R.string.circle_date_format));
                    aQuery.id(viewHolder.txtTime).text(df.format(new Date(post.postAt)));
                }
                // Meal types 1 to 5 each map to a fixed label; other values leave the recycled
                // text.
                switch (post.type) {
                    case 1:
                        aQuery.id(viewHolder.txtTimeType).text("早餐");
                        break;
                    case 2:
                        aQuery.id(viewHolder.txtTimeType).text("午餐");
                        break;
                    case 3:
                        aQuery.id(viewHolder.txtTimeType).text("晚餐");
                        break;
                    case 4:
                        aQuery.id(viewHolder.txtTimeType).text("宵夜");
                        break;
                    case 5:
                        aQuery.id(viewHolder.txtTimeType).text("下午茶");
                        break;
                    default:
                        break;
                }
                // The add-friend button shows only for a logged-in user looking at a non-friend's
                // post that is not their own; every other case hides it.
                if (ResourceTaker.userInfo != null && !new ResourceTaker(SpecialDetialActivity.this).checkIsFriend(post.postUserId) && post.postUserId != ResourceTaker.userInfo.userId) {
                    if (new ResourceTaker(SpecialDetialActivity.this).checkIsAuthFriend(post.postUserId)) {
                        // A request already pending gets a grey pending label and no click
                        // handler.
                        aQuery.id(viewHolder.btnAddFriend).visible().background(R.drawable.list_auth_friend_bg).text("验证中").textColor(Color.parseColor("#C8C8C8")).clicked(null);
                    } else {
                        // The button is tagged with the poster's id, which the send callback reads
                        // back as user_id.
                        aQuery.id(viewHolder.btnAddFriend).visible().background(0).text(R.string.discover_add_friend).textColor(Color.parseColor("#ea5b44")).tag(post.postUserId).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                //判断登陆
                                if (SpecialDetialActivity.this.checkLogin()) {
                                    SpecialDetialActivity.this.UmengLog("yeye_item_add_friend");

                                    new CustomFriendAuthPopup(SpecialDetialActivity.this, new CustomFriendAuthPopup.onSendClickListener() {
                                        @Override
                                        public void onSendClick(String msg) {
                                            SpecialDetialActivity.this.UmengLog("yeye_item_add_friend_send");

                                            SpecialDetialActivity.this.showLoadingDialog();
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("auth_token", ResourceTaker.userInfo.authToken);
                                            params.put("user_id", view.getTag());
                                            params.put("req_msg", msg);
                                            params.put("app", "msxx");

                                            cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                                                @Override
                                                public void callback(String url, JSONObject json, AjaxStatus status) {
                                                    SpecialDetialActivity.this.hideLoadingDialog();
                                                    if (json != null) {
                                                        try {
                                                            // On success the pending request is recorded locally
                                                            // and the list refreshed, so this row switches to
                                                            // the pending state.
                                                            if (json.getInt("result_code") == 1) {
                                                                new ResourceTaker(SpecialDetialActivity.this).addAuthFriend((int) view.getTag(), ResourceTaker.userInfo.userId);
                                                                postAdapter.notifyDataSetChanged();
                                                                new CustomPopupNoButton(SpecialDetialActivity.this).setContent(R.string.search_phone_request_sent).setIcon(R.drawable.tick).show(1500);
                                                            } else {
                                                                new CustomPopupNoButton(SpecialDetialActivity.this).setContent(json.getString("error_msg")).setIcon(R.drawable.tick).show(1500);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            new CustomPopupNoButton(SpecialDetialActivity.this).setContent(R.string.failed_with_network_problem).setIcon(R.drawable.tick).show(1500);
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
                    aQuery.id(viewHolder.btnAddFriend).gone();
                }

                // Builds the owner's comment with emoji: the text is split on "[", the first piece
                // is plain, and each later piece starts with an emoji name that ends at "]".
                if (post.comment != null && !post.comment.equals("")) {

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    // For example "good[smile]yes" splits into "good" and "smile]yes".
                    String[] strings = post.comment.split("\\[");
                    for (int k = 0; k < strings.length; k++) {
                        Log.i(getClass().getName(), k + " = " + strings[k]);
                    }
                    for (int k = 0; k < strings.length; k++) {
                        if (k == 0) {
                            spannableStringBuilder.append(strings[k]);
                            // The first character of the leading text gets a size of 40 px on a
                            // 720 px design, or 60 px on a 1080 px screen.
                            if (strings[k].length()>0) {
                                AbsoluteSizeSpan span = new AbsoluteSizeSpan(((screenWidth * 40) / 720));
                                spannableStringBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            String[] strSp = strings[k].split("]");
                            Drawable drawable = null;
                            // EMOTION_STRING_LIST and EMOTION_IMAGE_LIST are parallel arrays; the
                            // name found at index l selects image l.
                            for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
                                if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0]))
                                    drawable = getResources().getDrawable(ResourceTaker.EMOTION_IMAGE_LIST[l]);
                            }
                            // A name that is not in the list is drawn with the icon_refresh image.
                            if (drawable == null) {
                                drawable = getResources().getDrawable(R.drawable.icon_refresh);
                            }
                            // Emoji are 30 px squares on a 720 px design, or 45 px on a 1080 px
                            // screen.
                            drawable.setBounds(0, 0, (int) (30 * (screenWidth / 720f)), (int) (30 * (screenWidth / 720f)));
                            CustomImageSpan imageSpan = new CustomImageSpan(drawable, CustomImageSpan.ALIGN_CENTER, screenWidth);
                            spannableStringBuilder.append(strSp[0]);
                            // The name text is appended and covered by the image span, so the icon
                            // shows in place of the name and the brackets are not shown.
                            spannableStringBuilder.setSpan(imageSpan, spannableStringBuilder.length() - strSp[0].length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Only text after the first "]" is appended; "smile]" splits to just
                            // "smile", so nothing follows the icon.
                            if (strSp.length > 1) {
                                spannableStringBuilder.append(strSp[1]);
                            }
                        }
                    }

                    // A comment shows its text and hides the placeholder image; no comment does
                    // the reverse.
                    aQuery.id(viewHolder.textViewOwnerComment).getTextView().setText(spannableStringBuilder);
                    aQuery.id(viewHolder.textViewOwnerComment).getTextView().setVisibility(View.VISIBLE);
                    aQuery.id(viewHolder.imageViewCommentDrive).getImageView().setVisibility(View.GONE);
                } else {
                    aQuery.id(viewHolder.textViewOwnerComment).getTextView().setVisibility(View.GONE);
                    aQuery.id(viewHolder.imageViewCommentDrive).getImageView().setVisibility(View.VISIBLE);
                }
                // Share opens ShareCardActivityV2 with the tagged Post, from "special", and
                // sharetype "shareDetialCard", after showing a 3.5 s notice.
                aQuery.id(R.id.btnShare).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CustomPopupNoButton(SpecialDetialActivity.this).setContent("分享模版生成中...").show(3500);
                            }
                        });

                        startActivity(new Intent(SpecialDetialActivity.this, ShareCardActivityV2.class).putExtra("from","special").putExtra("post", (Post) v.getTag()).putExtra("sharetype","shareDetialCard"));
                    }
                });

                // The social strip is hidden when nobody has liked the post; otherwise it is
                // rebuilt from scratch on every bind.
                if (post.socials.size() == 0) {
                    aQuery.id(viewHolder.layoutSocial).visibility(View.GONE);
                } else {
                    aQuery.id(viewHolder.layoutSocial).visibility(View.VISIBLE);
                    ((LinearLayout) aQuery.id(viewHolder.layoutWant).getView()).removeAllViews();
                    int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    LinearLayout wantLayout = (LinearLayout) aQuery.id(viewHolder.layoutWant).getView();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A 10 px bottom margin on a 720 px design, or 15 px on 1080 px.
                    layoutParams.setMargins(0, 0, 0, (int) (10 * ((float) width / 720)));
                    wantLayout.setLayoutParams(layoutParams);
                    // At most 9 avatars are shown, indexes 0 to 8.
                    for (int j=0; j<(post.socials.size() <9 ? post.socials.size() : 9); j++) {
                        final Social want = post.socials.get(j);
                        CircleImageView imgView = new CircleImageView(SpecialDetialActivity.this);
                        AQuery imgAQuery = new AQuery(imgView);
                        // Each avatar is a square one eleventh of the screen width, for example 98
                        // px on 1080 px, with a right margin of 10 px scaled to the width.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 11, width / 11);
                        params.setMargins(0, 0, (int) (10 * ((float) width / 720)), 0);
                        imgView.setPadding(1,1,1,1);
                        imgView.setLayoutParams(params);
                        String avatarUrl = want.avatar;
                        // Same avatar URL rewrite as the poster's, but at size 64.
                        if (avatarUrl.endsWith("/0")) {
                            avatarUrl = avatarUrl.substring(0, avatarUrl.length() - 1) + "64";
                        } else {
                            avatarUrl = avatarUrl + "!64";
                        }
                        ImageOptions option=new ImageOptions();
                        if(want.gender==0){
                            option.preset = defaultfamanAvatar;
                        }else
                        {
                            option.preset=defaultmanAvatar;
                        }
                        option.animation = AQuery.FADE_IN_NETWORK;
                        if (avatarUrl == null || avatarUrl.trim().equals("") || avatarUrl.trim().equals("http://!64")) {
                            if(want.gender==0){//女
                                imgAQuery.image(defaultfamanAvatar);
                            }else
                            {
                                imgAQuery.image(defaultmanAvatar);
                            }
                        } else {
                            imgAQuery.image(avatarUrl, option);
                        }
                        // Avatars 0 to 7 open that user's diary and pass on this screen's
                        // fromDiary extra.
                        if (j!=8) {
                            imgAQuery.clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SpecialDetialActivity.this.UmengLog("yeye_item_social_avatar");

                                    SpecialDetialActivity.this.startActivity(new Intent(SpecialDetialActivity.this, DiaryActivity.class).putExtra("user_id", want.id).putExtra("user_name", want.nickname).putExtra("fromDiary", SpecialDetialActivity.this.getIntent().getBooleanExtra("fromDiary", false)));
                                }
                            });
                            wantLayout.addView(imgView);
                        } else {
                            // The ninth cell appears only with 9 or more socials. It stacks the
                            // avatar, a mask and the like count, and opens the post detail page.
                            FrameLayout frameLayout = new FrameLayout(SpecialDetialActivity.this);

                            frameLayout.setLayoutParams(params);
                            frameLayout.addView(imgView);
                            ImageView coverImg = new ImageView(SpecialDetialActivity.this);
                            coverImg.setLayoutParams(params);
                            coverImg.setImageResource(R.drawable.avatar_mask);
                            frameLayout.addView(coverImg);

                            TextView txtCount = new TextView(SpecialDetialActivity.this);
                            txtCount.setText("" +post.likeCount);
                            txtCount.setTextColor(Color.parseColor("#FFFFFF"));
                            txtCount.setGravity(Gravity.CENTER);
                            frameLayout.addView(txtCount);
                            frameLayout.setTag(post);
                            frameLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SpecialDetialActivity.this.UmengLog("yeye_item_social_count");

                                    SpecialDetialActivity.this.startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                                }
                            });
                            wantLayout.addView(frameLayout);
                        }
                    }
                }

                // txtShowAllComment is found by id inside this row's view, so it belongs to the
                // row being bound.
                if (post.comments.size() == 0) {
                    aQuery.id(viewHolder.layoutComments).visibility(View.GONE);

                    aQuery.id(R.id.txtShowAllComment).gone();
                } else {
                    aQuery.id(viewHolder.layoutComments).visibility(View.VISIBLE);
                    // With more than 3 comments a link shows the total and opens the post detail
                    // page.
                    if (post.comments.size() > 3) {
                        aQuery.id(R.id.txtShowAllComment).tag(post).visible().text("查看全部" + post.comments.size() + "条评论").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                            }
                        });
                    } else {
                        aQuery.id(R.id.txtShowAllComment).gone();
                    }
                    ((LinearLayout) aQuery.id(viewHolder.layoutScore).getView()).removeAllViews();
                    // Only the last three comments are drawn; for example, 5 comments give j = 2,
                    // 3, 4.
                    for (int j = post.comments.size() > 3 ? post.comments.size() - 3 : 0; j < post.comments.size(); j++) {
                        final Comment comment = post.comments.get(j);
                        final int pos = j;
                        TextView tv = new TextView(SpecialDetialActivity.this);
                        tv.setTextSize(14);
                        tv.setTextColor(Color.parseColor("#6B6865"));
                        tv.setIncludeFontPadding(false);
                        // Every line but comment 0 gets a 14 px top margin, so when more than 3
                        // exist the first shown line has it too.
                        if (j != 0) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, (int) (7 * 2), 0, 0);
                            tv.setLayoutParams(params);
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        // The remark is stored on the Comment; showCommentBar later reads
                        // comment.remark for its reply hint.
                        comment.remark = new ResourceTaker(SpecialDetialActivity.this).checkUsersRemark(comment.userId);
                        int nameLength;
                        if (comment.remark != null && !comment.remark.trim().equals("")) {
                            // A reply gets a space after the author's name. The name, from the
                            // remark or the user name, becomes a clickable span that opens that
                            // user.
                            spannableStringBuilder.append(comment.remark + (comment.targetId != null && comment.targetId != 0 ? " " : ""));
                            spannableStringBuilder.setSpan(new CommentNameClickableSpan(comment.remark, comment.userId, SpecialDetialActivity.this), 0, comment.remark.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            nameLength = comment.remark.length();
                        } else {
                            spannableStringBuilder.append(comment.userName + (comment.targetId != null && comment.targetId != 0 ? " " : ""));
                            spannableStringBuilder.setSpan(new CommentNameClickableSpan(comment.userName, comment.userId, SpecialDetialActivity.this), 0, comment.userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            nameLength = comment.userName.length();
                        }

                        // Reply lines add the reply label and then the target's name. The span
                        // offset nameLength + 4 counts the space, the label and a second space, so
                        // it is right only when R.string.comment_reply is 2 characters long; for
                        // example, a 3-character name puts the target at 7.
                        if (comment.targetId != null && comment.targetId != 0) {
                            spannableStringBuilder.append(getString(R.string.comment_reply) + " ");
                            comment.targetRemark = new ResourceTaker(SpecialDetialActivity.this).checkUsersRemark(comment.targetId);
                            // A null or blank target remark falls back to targetName.
                            if (comment.targetRemark != null) {
                                if (comment.targetRemark.trim().equals("")) {
                                    spannableStringBuilder.append(comment.targetName);
                                    spannableStringBuilder.setSpan(new CommentNameClickableSpan(comment.targetName, comment.targetId, SpecialDetialActivity.this), nameLength + 4, nameLength + 4 + comment.targetName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannableStringBuilder.append(comment.targetRemark);
                                    spannableStringBuilder.setSpan(new CommentNameClickableSpan(comment.targetRemark, comment.targetId, SpecialDetialActivity.this), nameLength + 4, nameLength + 4 + comment.targetRemark.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            } else {
                                spannableStringBuilder.append(comment.targetName);
                                spannableStringBuilder.setSpan(new CommentNameClickableSpan(comment.targetName, comment.targetId, SpecialDetialActivity.this), nameLength + 4, nameLength + 4 + comment.targetName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // A full-width colon separates the names from the text.
                        spannableStringBuilder.append("：");
                        // The comment text is parsed as the owner comment is, but with no size
                        // span and with the emoji aligned to the bottom.
                        String[] strings = comment.comment.split("\\[");
                        for (int k = 0; k < strings.length; k++) {
                            Log.i(getClass().getName(), k + " = " + strings[k]);
                        }
                        for (int k = 0; k < strings.length; k++) {
                            if (k == 0) {
                                spannableStringBuilder.append(strings[k]);
                            } else {
                                String[] strSp = strings[k].split("]");
                                Drawable drawable = null;
                                for (int l = 0; l < ResourceTaker.EMOTION_STRING_LIST.length; l++) {
                                    if (ResourceTaker.EMOTION_STRING_LIST[l].equals(strSp[0]))
                                        drawable = getResources().getDrawable(ResourceTaker.EMOTION_IMAGE_LIST[l]);
                                }
                                if (drawable == null) {
                                    drawable = getResources().getDrawable(R.drawable.icon_refresh);
                                }
                                drawable.setBounds(0, 0, (int) (30 * (screenWidth / 720f)), (int) (30 * (screenWidth / 720f)));
                                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                                spannableStringBuilder.append(strSp[0]);
                                spannableStringBuilder.setSpan(imageSpan, spannableStringBuilder.length() - strSp[0].length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                if (strSp.length > 1) {
                                    spannableStringBuilder.append(strSp[1]);
                                }
                            }
                        }
                        tv.setText(spannableStringBuilder);
                        // LinkMovementMethod makes the clickable name spans respond to taps.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setBackgroundResource(R.drawable.discover_text_commer_color);
                        // The Post goes on the line's tag so the click handlers get this row's
                        // Post, not the shared field.
                        tv.setTag(post);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                if (checkLogin()) {
                                    // Tapping someone else's comment opens the reply bar for
                                    // comment pos; tapping one's own asks to delete it.
                                    if (comment.userId != ResourceTaker.userInfo.userId) {

                                        showCommentBar(pos, (Post) view.getTag(),getRelativeTop(view));
                                    } else {
                                        // Id 0 marks a comment added here that the server has not
                                        // confirmed yet, so it cannot be deleted.
                                        if (comment.id != 0) {
                                            new CustomPopupDialog(SpecialDetialActivity.this).setContent(R.string.circle_delete_my_comment).setFirstButton(R.string.circle_delete, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    deleteComment(pos, (Post) view.getTag());
                                                }
                                            }).setSecondButton(R.string.text_cancel, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                        }
                                    }
                                }

                            }
                        });

                        // A long press puts the comment text in strcopy and opens the copy popup,
                        // which reads strcopy.
                        tv.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                Post post = (Post) view.getTag();
                                strcopy = post.comments.get(pos).comment;
                                copyDialog = new CustomCopyPopupList(SpecialDetialActivity.this)
                                        .adapter(new CopyListAdapter());
                                copyDialog.show();
                                // Returning false leaves the long press unconsumed, so the click
                                // listener can still run when the finger lifts.
                                return false;
                            }
                        });

                        ((LinearLayout) aQuery.id(viewHolder.layoutScore).getView()).addView(tv);
                    }
                }

                // The comment button opens the bar with index -1, meaning a new top-level comment.
                aQuery.id(viewHolder.btnComment).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLogin())
                            showCommentBar(-1, (Post) v.getTag(),getRelativeTop(v));
                    }
                });
                // Liked posts show a disabled, selected button with the count. Local posts not yet
                // uploaded disable it. All others show an enabled, unselected button.
                if (post.like) {
                    aQuery.id(viewHolder.btnLike).enabled(false).getView().setSelected(true);
                    aQuery.id(viewHolder.btnLike).text("赞了 " + post.likeCount).textColor(Color.parseColor("#ea5b44"));
                } else if (post.isLocalCreated && !post.uploaded) {
                    aQuery.id(viewHolder.btnLike).enabled(false);
                } else {
                    aQuery.id(viewHolder.btnLike).text("赞 " + post.likeCount).textColor(Color.parseColor("#7c7c7c"));
                    aQuery.id(viewHolder.btnLike).enabled(true).getView().setSelected(false);
                }
                aQuery.id(viewHolder.btnLike).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Log.i(getClass().getName(), "ate func");
                        if (SpecialDetialActivity.this.checkLogin()) {
                            SpecialDetialActivity.this.UmengLog("yeye_item_ate");
                            Log.i(getClass().getName(), "ate check login");
                            // A like changes the Post first: like is set, the user's own Social
                            // entry moves to the front, and the list is refreshed before the
                            // request goes out.
                            if (!((Post) view.getTag()).like) {
                                Log.i(getClass().getName(), "do ate");
                                ((Post) view.getTag()).like = true;

                                final Social social = new Social();
                                social.id = ResourceTaker.userInfo.userId;
                                social.nickname = ResourceTaker.userInfo.nickname;
                                social.avatar = ResourceTaker.userInfo.avatar;
                                // The loop stops right after removing an entry, since going on
                                // with the iteration after a remove would throw
                                // ConcurrentModificationException.
                                for (Social s : ((Post) view.getTag()).socials) {
                                    if (s.id == ResourceTaker.userInfo.userId) {
                                        ((Post) view.getTag()).socials.remove(s);
                                        break;
                                    }
                                }
                                ((Post) view.getTag()).socials.add(0, social);
                                postAdapter.notifyDataSetChanged();

                                // The listener is removed so more taps send no second request.
                                view.setOnClickListener(null);
                                Map<String, Object> params = new HashMap<>();
                                params.put("auth_token", ResourceTaker.userInfo.authToken);
                                params.put("card_id", ((Post) view.getTag()).cardId);
                                params.put("app", "msxx");
                                // The forwarding flag follows the "ate_repost" preference, which
                                // is true by default.
                                if (sharedPreferences.getBoolean("ate_repost", true))
                                    params.put("forwarding", 1);
                                else
                                    params.put("forwarding", 0);
                                ((Post) view.getTag()).likeCount++;
                                cQuery.ajax(ResourceTaker.getLikeCardURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject object, AjaxStatus status) {
                                        Log.i(getClass().getName(), String.valueOf(object));
                                        if (object != null) {
                                            try {
                                                // Only on result_code 1 is the like copied into
                                                // local storage; the change in memory stays either
                                                // way.
                                                if (object.getInt("result_code") == 1) {

                                                    new ResourceTaker(SpecialDetialActivity.this).updateLike(((Post) view.getTag()).postUserId, ((Post) view.getTag()).cardId, social);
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
                aQuery.id(viewHolder.cardAvatar).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpecialDetialActivity.this.UmengLog("yeye_item_post_user_avatar");

                        startActivity(new Intent(SpecialDetialActivity.this, DiaryActivity.class).putExtra("user_id", ((Post) v.getTag()).postUserId).putExtra("user_name", ((Post) v.getTag()).postUserNickname));
                    }
                });
                // Want works like like: desired is set and the list refreshed, then the request is
                // sent with the source post time and the current time.
                aQuery.id(viewHolder.btnWant).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (checkLogin()) {
                            SpecialDetialActivity.this.UmengLog("yeye_item_desire");
                            if (!((Post) view.getTag()).desired) {
                                ((Post) view.getTag()).desired = true;

                                postAdapter.notifyDataSetChanged();
                                Map<String, Object> params = new HashMap<>();
                                params.put("auth_token", ResourceTaker.userInfo.authToken);
                                params.put("card_id", ((Post) view.getTag()).cardId);
                                params.put("post_user_id", ((Post) view.getTag()).postUserId);
                                params.put("post_at", "" + System.currentTimeMillis());
                                params.put("source_post_at", ((Post) view.getTag()).postAt);
                                view.setOnClickListener(null);
                                ((Post) view.getTag()).desireCount++;
                                cQuery.ajax(ResourceTaker.getDesireCardURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject object, AjaxStatus status) {
                                        try {
                                            if (object != null) {
                                                if (object.getInt("result_code") == 1) {

                                                    // Only a result_code of 1 writes the want into local
                                                    // storage.
                                                    new ResourceTaker(SpecialDetialActivity.this).updateWant(((Post) view.getTag()).postUserId,  ((Post) view.getTag()).cardId);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                Drawable drawable = getResources().getDrawable(R.drawable.discover_rest_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                // The detail button opens the post detail page for the tagged Post.
                aQuery.id(viewHolder.btnDetail).tag(post).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                    }
                });

            }else if (i==0){
                // The header is inflated fresh on each call and never tagged, so the post branch
                // re-inflates if it gets this view back.
                view = getLayoutInflater().inflate(R.layout.item_card_special, null, false);
                aQuery = new AQuery(view);
                aQuery.id(R.id.image_title).image(spimage);
                // The card tag text shows only when non-empty.
                if (!spCardTag.equals("")){
                aQuery.id(R.id.txt_cardtitle).visible().text(spCardTag);
                }

                aQuery.id(R.id.txtDesction).text(spDesctiption);
                aQuery.id(R.id.txt_special_title).text(spTitle);
                final View headerView = view;
                // The grid and list icons show the mode that is active.
                if (selecttype == 0) {

                    aQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_select_icon);
                    aQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_noselect_icon);

                } else {

                    aQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_noselect_icon);
                    aQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_select_icon);

                }
                // Choosing grid sets selecttype to 0 and puts cardAdater, in a new animation
                // wrapper, on the list.
                aQuery.id(R.id.image_gride).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AQuery bQuery = new AQuery(headerView);
                        bQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_select_icon);
                        bQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_noselect_icon);
                        selecttype = 0;
                        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(cardAdater);
                        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
                        swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDiscover).getView());
                        cQuery.id(R.id.lvDiscover).adapter(swingBottomInAnimationAdapter);
                    }
                });
                // Choosing list sets selecttype to 1 and puts postAdapter back, in a new wrapper.
                aQuery.id(R.id.image_list).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AQuery bQuery = new AQuery(headerView);
                        bQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_noselect_icon);
                        bQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_select_icon);
                        selecttype = 1;
                        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(postAdapter);
                        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
                        swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDiscover).getView());
                        cQuery.id(R.id.lvDiscover).adapter(swingBottomInAnimationAdapter);
                    }
                });

            }
            return view;
        }
    }

    /**
     * Views of one post card, looked up once per inflated view and kept as its tag.
     */
    class PostViewHolder {
        ImageView cardAvatar;
        ImageButton btnMore;
        LinearLayout layoutMore;
        TextView cardNickName;
        LinearLayout layoutUserInfo;
        TextView txtTime, txtOwnerComment;
        ImageView cardLaber, imageOwercommentline, imageuserlevel;
        TextView textViewOwnerComment;
        CustomTagShowingImageView imgDish;
        ImageView imageViewCommentDrive;
        LinearLayout layoutSocial;
        LinearLayout layoutWant, layoutComments, layoutScore;
        ImageView dividerWant;
        Button btnWant, btnLike, btnComment, btnDetail, btnShare, btnAddFriend;
        ProgressBar pbPhoto;
        TextView txtTimeType, txtRestName;
        FrameLayout LayoutRestname, layout_PostComment_tutorial;
        FrameLayout layoutHadEatTutorial, layoutWantEatTutorial;
        RelativeLayout textcomment_relativeLayout;
    }
    /**
     * Grid adapter: row 0 is the same header and each later row shows up to three post photos.
     */
    class CardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // More than 3 posts give ceil(posts / 3) + 1 rows: 7 posts give 2 + 2 = 4, and 6 give
            // 2 + 1 = 3. With 1 to 3 posts there are 2 rows, with none 0, and outside grid mode
            // always 0.
            int count = 0;
            if (posts.size()!=0 && (selecttype == 0)) {
                if(posts.size()>3) {
                    int value = posts.size()/3;
                    if ((posts.size() %3) != 0) {
                        count = value + 2;
                    } else count= value + 1;

                } else {
                    count = 2;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // A row's item is its first post, index 3i - 3.
            return i<1? null : posts.get(i * 3 - 3);
        }

        @Override
        public long getItemId(int i) {
            return i - 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row i shows posts 3i - 3, 3i - 2 and 3i - 1; for example, row 2 shows 3, 4 and 5.
            if(i>0) {
                postGreadHolder viewHolder;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_card_special_gridview, null, false);
                    viewHolder = new postGreadHolder();
                    viewHolder.dateImage1 = (ImageView) view.findViewById(R.id.date_image1);
                    viewHolder.dateImage2 = (ImageView) view.findViewById(R.id.date_image2);
                    viewHolder.dateImage3 = (ImageView) view.findViewById(R.id.date_image3);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (postGreadHolder) view.getTag();
                }
                // A recycled header view carries no holder, so a grid row view is inflated
                // instead.
                if (viewHolder == null) {
                    view = getLayoutInflater().inflate(R.layout.item_card_special_gridview, null, false);
                    viewHolder = new postGreadHolder();
                    viewHolder.dateImage1 = (ImageView) view.findViewById(R.id.date_image1);
                    viewHolder.dateImage2 = (ImageView) view.findViewById(R.id.date_image2);
                    viewHolder.dateImage3 = (ImageView) view.findViewById(R.id.date_image3);
                    view.setTag(viewHolder);
                }
                aQuery = new AQuery(view);


                // By the count rules the first slot of every row has a post.
                try {

                    Post post1 = posts.get(i * 3 - 3);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(post1.images.get(0).url, (ImageView) view.findViewById(R.id.date_image1));
                    aQuery.id(viewHolder.dateImage1).tag(post1).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                        }
                    });
                } catch (Exception e) {

                }
                // The second and third slots may run past the end of posts. The index error lands
                // in the catch, which clears the image and sets an empty click handler so a
                // recycled cell does not open an old post.
                try {

                    Post post2 = posts.get(i * 3 - 2);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(post2.images.get(0).url, (ImageView) view.findViewById(R.id.date_image2));
                    aQuery.id(viewHolder.dateImage2).tag(post2).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                        }
                    });
                } catch (Exception e) {
                    aQuery.id(viewHolder.dateImage2).image("");
                    aQuery.id(viewHolder.dateImage2).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                try {

                    Post post3 = posts.get(i * 3 - 1);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(post3.images.get(0).url, (ImageView) view.findViewById(R.id.date_image3));
                    aQuery.id(viewHolder.dateImage3).tag(post3).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SpecialDetialActivity.this, PostDetailActivity.class).putExtra("card_id", ((Post) v.getTag()).cardId).putExtra("user_id", ((Post) v.getTag()).postUserId));
                        }
                    });
                } catch (Exception e) {
                    aQuery.id(viewHolder.dateImage3).image("");
                    aQuery.id(viewHolder.dateImage3).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            } else if (i==0){
                // Same header as in PostAdapter; its icons switch selecttype and the list's
                // adapter.
                view = getLayoutInflater().inflate(R.layout.item_card_special, null, false);
                aQuery = new AQuery(view);
                    aQuery.id(R.id.image_title).image(spimage);
                if (!spCardTag.equals("")){
                    aQuery.id(R.id.txt_cardtitle).visible().text(spCardTag);
                }

                aQuery.id(R.id.txtDesction).text(spDesctiption);
                aQuery.id(R.id.txt_special_title).text(spTitle);
                final View headerView = view;
                if (selecttype == 0) {

                    aQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_select_icon);
                    aQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_noselect_icon);

                } else {

                    aQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_noselect_icon);
                    aQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_select_icon);

                }
                aQuery.id(R.id.image_gride).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AQuery bQuery = new AQuery(headerView);
                        bQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_select_icon);
                        bQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_noselect_icon);
                        selecttype = 0;
                        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(cardAdater);
                        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
                        swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDiscover).getView());
                        cQuery.id(R.id.lvDiscover).adapter(swingBottomInAnimationAdapter);
                    }
                });
                aQuery.id(R.id.image_list).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AQuery bQuery = new AQuery(headerView);
                        bQuery.id(R.id.image_gride).getImageView().setImageResource(R.drawable.taggrid_noselect_icon);
                        bQuery.id(R.id.image_list).getImageView().setImageResource(R.drawable.taglisy_select_icon);
                        selecttype = 1;
                        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(postAdapter);
                        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
                        swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDiscover).getView());
                        cQuery.id(R.id.lvDiscover).adapter(swingBottomInAnimationAdapter);
                    }
                });
            }

            return view;
        }

    }
    /**
     * The three image cells of one grid row.
     */
    class postGreadHolder{
        ImageView dateImage1;
        ImageView dateImage2;
        ImageView dateImage3;
    }
    /**
     * Text the copy popup puts on the clipboard; the comment long-press handler sets it.
     */
    private String strcopy = "";
    private CustomCopyPopupList copyDialog;
    /**
     * One-item popup list with a copy action for strcopy.
     */
    class CopyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            TextView tv = new TextView(SpecialDetialActivity.this);
            tv.setPadding(25, 25, 25, 25);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(20);
            tv.setText("复制");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed first, then the event is logged and strcopy set as
                    // the clipboard text.
                    copyDialog.dismiss();
                    MobclickAgent.onEvent(SpecialDetialActivity.this, "复制内容");
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(strcopy);
                }
            });
            return tv;
        }
    }

    /**
     * Pager of emoji pages, 27 emoji slots each plus a delete button, writing into edComment of
     * the comment bar.
     */
    class EmotionAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Page count is length / 27 + 1; for example, 60 emoji give 3 pages. Each call also
            // gives emotionPageList a fresh array of that size.
            emotionPageList = new View[ResourceTaker.EMOTION_STRING_LIST.length / 27 + 1];
            return ResourceTaker.EMOTION_STRING_LIST.length / 27 + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached page view for the position leaves the container.
            container.removeView(emotionPageList[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (emotionPageList[position] == null) {
                emotionPageList[position] = getLayoutInflater().inflate(R.layout.item_emotion_page, null, false);
            }
            container.addView(emotionPageList[position]);
            aQuery = new AQuery(emotionPageList[position]);

            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).removeAllViews();
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).removeAllViews();
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).removeAllViews();
            // Slot i runs over global emoji indexes position * 27 to position * 27 + 26.
            for (int i = (position * 27); i < ((position + 1) * 27); i++) {
                ImageView imgEmotion = new ImageView(SpecialDetialActivity.this);
                // Each slot is a square of 54 + 26 px on a 720 px design, for example 120 px on
                // 1080 px, with 13 px padding scaled the same way.
                int width = (int) (54f * ((float) screenWidth / 720)) + (int) (26f * ((float) screenWidth / 720));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // The right margin is skipped for global indexes 6, 13 and 20.
                if (i != 6 && i != 13 && i != 20) {
                    params.setMargins(0, 0, (int) (13f * ((float) screenWidth / 720)), 0);
                }
                imgEmotion.setLayoutParams(params);
                imgEmotion.setPadding((int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)));

                // Slots past the end of the list stay empty image views, so the last page keeps
                // its grid shape.
                if (i < ResourceTaker.EMOTION_STRING_LIST.length) {
                    imgEmotion.setImageResource(ResourceTaker.EMOTION_IMAGE_LIST[i]);
                    final int emotionIndex = i;
                    imgEmotion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int start = cQuery.id(R.id.edComment).getEditText().getSelectionStart();
                            String oldStr = cQuery.id(R.id.edComment).getText().toString();
                            // The emoji goes in at the cursor as "[name]" and the cursor moves
                            // past it; for example, "ab" with the cursor at 1 and name "xy"
                            // becomes "a[xy]b" with the cursor at 5.
                            String newStr = oldStr.substring(0, start) + "[" + ResourceTaker.EMOTION_STRING_LIST[emotionIndex] + "]" + oldStr.substring(start, oldStr.length());
                            cQuery.id(R.id.edComment).text(newStr);

                            cQuery.id(R.id.edComment).getEditText().setSelection(start + ResourceTaker.EMOTION_STRING_LIST[emotionIndex].length() + 2);
                        }
                    });
                }
                if (i - (position * 27) < 7) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).addView(imgEmotion);
                } else if (i - (position * 27) < 14) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).addView(imgEmotion);
                } else if (i - (position * 27) < 21) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).addView(imgEmotion);
                } else {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);

                }
            }
            ImageView imgEmotion = new ImageView(SpecialDetialActivity.this);
            int width = (int) (54f * ((float) screenWidth / 720)) + (int) (26f * ((float) screenWidth / 720));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            imgEmotion.setLayoutParams(params);
            imgEmotion.setPadding((int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)), (int) (13f * ((float) screenWidth / 720)));
            imgEmotion.setImageResource(R.drawable.emotion_delete);
            imgEmotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = cQuery.id(R.id.edComment).getEditText().getSelectionStart();
                    String s = cQuery.id(R.id.edComment).getText().toString();
                    if (s.length() > 0 && start > 0) {
                        // When the text before the cursor ends in "]" and holds a "[", the whole
                        // "[name]" is cut; else one character is.
                        // The last part of the "[" split holds "name]", so its length plus one for
                        // the "[" is removed; for example, "hi[ab]" with the cursor at 6 becomes
                        // "hi".
                        if (s.substring(0, start).endsWith("]") && s.substring(0, start).contains("[")) {
                            String[] ss = s.substring(0, start).split("\\[");
                            cQuery.id(R.id.edComment).text(s.substring(0, start - ss[ss.length - 1].length() - 1) + s.substring(start, s.length()));
                            cQuery.id(R.id.edComment).getEditText().setSelection(start - ss[ss.length - 1].length() - 1);
                        } else {
                            cQuery.id(R.id.edComment).text(s.substring(0, start - 1) + s.substring(start, s.length()));
                            cQuery.id(R.id.edComment).getEditText().setSelection(start - 1);
                        }
                    }
                }
            });

            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);

            return emotionPageList[position];
        }
    }

    /**
     * Removes comment commentIdx from the post at once and refreshes the list, then asks the
     * server to delete it.
     */
    public void deleteComment(int commentIdx, Post post) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_token", ResourceTaker.userInfo.authToken);
        params.put("comment_id", post.comments.get(commentIdx).id);
        params.put("app", "msxx");
        // The comment and card ids are kept before removal, since the callback cannot read them
        // from the list afterward.
        final int commentid = post.comments.get(commentIdx).id;
        final int postcardid = post.cardId;
        post.comments.remove(commentIdx);
        postAdapter.notifyDataSetChanged();
        cQuery.ajax(ResourceTaker.getDeleteCommentURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.i(getClass().getName(), "delete comment result: " + object);
                try {
                    // Only a result_code of 1 removes the comment from local storage; a failed or
                    // null response is caught and printed, and the comment stays gone from the
                    // list.
                    if (object.getInt("result_code") == 1) {
                        new ResourceTaker(SpecialDetialActivity.this).RemovePostComment(postcardid, commentid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the comment bar for post, replying to post.comments[index] or, with index -1, adding a
     * new comment. pos_top is the tapped view's top from getRelativeTop, used to scroll the row
     * above the keyboard.
     */
    private void showCommentBar(final int index, final Post post,int pos_top) {
        Log.i(getClass().getName(), "show comment bar");
        final PelrinorQuery commentQuery = new PelrinorQuery(SpecialDetialActivity.this);
        Log.i(getClass().getName(), "top="+pos_top);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Scrolls by pos_top minus 700 px scaled from a 1080 px design; for example, width
            // 1080 and top 1500 scroll by 800. scrollListBy needs API 19, so older devices use
            // scrollBy.
            cQuery.id(R.id.lvDiscover).getListView().scrollListBy(pos_top - screenWidth *700 / 1080);
        }else{
            cQuery.id(R.id.lvDiscover).getListView().scrollBy(0,pos_top - screenWidth *700 / 1080);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, which brings it up when hidden, before the bar is shown and
        // focused.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentQuery.id(R.id.layoutComment).visibility(View.VISIBLE);
        commentQuery.id(R.id.edComment).getEditText().setFocusable(true);
        commentQuery.id(R.id.edComment).getEditText().setFocusableInTouchMode(true);
        commentQuery.id(R.id.edComment).getEditText().requestFocus();
        // A full-screen touch view catches the next touch outside the bar: it hides the keyboard,
        // bar and emoji panel, then removes its listener and hides itself.
        commentQuery.id(R.id.viewTouch).visible().getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(getClass().getName(), "touched lvDiscover when comment bar showing");

                InputMethodManager m = (InputMethodManager)
                        SpecialDetialActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(SpecialDetialActivity.this.getCurrentFocus().getWindowToken(), 0);
                commentQuery.id(R.id.layoutComment).visibility(View.GONE);
                commentQuery.id(R.id.editor_confirm_btn).text(null);
                commentQuery.id(R.id.layoutEmotion).gone();
                view.setOnTouchListener(null);
                view.setVisibility(View.GONE);
                commentQuery.id(R.id.btnEmotion).getView().setSelected(false);
                // Returning false lets the touch go on to the views below.
                return false;
            }
        });
        // A reply hint uses the target's remark when local lookup finds a non-empty one, else the
        // target's user name; a new comment gets a plain hint.
        if (index != -1) {
            if (new ResourceTaker(SpecialDetialActivity.this).checkUsersRemark(post.comments.get(index).userId) != null) {
                if (new ResourceTaker(SpecialDetialActivity.this).checkUsersRemark(post.comments.get(index).userId).equals("")) {
                    commentQuery.id(R.id.edComment).getEditText().setHint("回复 " + post.comments.get(index).userName + ":");
                } else {
                    commentQuery.id(R.id.edComment).getEditText().setHint("回复 " + post.comments.get(index).remark + ":");
                }
            } else {
                commentQuery.id(R.id.edComment).getEditText().setHint("回复 " + post.comments.get(index).userName + ":");
            }
        } else {
            commentQuery.id(R.id.edComment).getEditText().setHint("评论");
        }

        commentQuery.id(R.id.btnComment).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text is sent; the bar closes in every case.
                if (commentQuery.id(R.id.edComment).getText().toString() != null && !commentQuery.id(R.id.edComment).getText().toString().trim().equals("")) {
                    SpecialDetialActivity.this.UmengLog("yeye_item_comment");
                    final Comment comment = new Comment();
                    comment.userId = ResourceTaker.userInfo.userId;
                    comment.userName = ResourceTaker.userInfo.nickname;
                    if (index != -1) {
                        comment.targetId = post.comments.get(index).userId;
                        comment.targetName = post.comments.get(index).userName;
                        if (post.comments.get(index).remark != null && !post.comments.get(index).remark.equals("")) {
                            comment.targetRemark = post.comments.get(index).remark;
                        }
                    }
                    comment.comment = commentQuery.id(R.id.edComment).getText().toString();
                    // Id 0 marks the comment as unconfirmed until the server returns comment_id.
                    comment.id = 0;
                    comment.time = new Date().getTime();
                    comment.avatar = ResourceTaker.userInfo.avatar;
                    // The new comment goes at the end of the list and shows at once as one of the
                    // last three lines.
                    post.comments.add(comment);
                    postAdapter.notifyDataSetChanged();
                    Map<String, Object> params = new HashMap<>();
                    params.put("auth_token", ResourceTaker.userInfo.authToken);
                    params.put("card_id", post.cardId);
                    if (index != -1) {
                        // parent_id is the user id of the comment being answered.
                        params.put("parent_id", comment.targetId);
                    }
                    params.put("post_user_id", post.postUserId);
                    params.put("post_at", "" + System.currentTimeMillis());
                    params.put("source_post_at", post.postAt);
                    params.put("app", "msxx");
                    // The content is sent Base64-encoded from the string's bytes in the platform
                    // default charset.
                    params.put("content", (Base64.encodeToString((commentQuery.id(R.id.edComment).getText().toString()).getBytes(), Base64.DEFAULT)));
                    Log.i(getClass().getName(), "comment content: " + comment.comment + ", encoded: " + Base64.encodeToString(comment.comment.getBytes(), Base64.DEFAULT));
                    cQuery.ajax(ResourceTaker.getCommentURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            if (object != null) {
                                Log.i(getClass().getName(), object.toString());
                                try {
                                    if (object.getInt("result_code") == 1) {
                                        // On success the server's comment_id replaces 0, which
                                        // allows deleting it later.
                                        comment.id = object.getInt("comment_id");
                                    }
                                    // The comment is stored locally whenever the response parses,
                                    // whatever its result_code.
                                    new ResourceTaker(SpecialDetialActivity.this).addComment(post.postUserId, post.cardId, comment);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // Keyboard, bar, emoji panel and touch overlay are closed and the text cleared,
                // including when nothing was sent.
                InputMethodManager m = (InputMethodManager)
                        SpecialDetialActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(SpecialDetialActivity.this.getCurrentFocus().getWindowToken(), 0);
                commentQuery.id(R.id.layoutComment).visibility(View.GONE);
                commentQuery.id(R.id.layoutEmotion).gone();
                commentQuery.id(R.id.viewTouch).gone().getView().setOnTouchListener(null);
                commentQuery.id(R.id.edComment).text(null);
            }
        });
        // Opening the emoji panel hides the keyboard; closing it brings the keyboard back and
        // focuses the field again.
        commentQuery.id(R.id.btnEmotion).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                    v.setSelected(true);
                    commentQuery.id(R.id.layoutEmotion).visible();
                    InputMethodManager m = (InputMethodManager)
                            SpecialDetialActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(SpecialDetialActivity.this.getCurrentFocus().getWindowToken(), 0);
                } else {
                    v.setSelected(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


                    commentQuery.id(R.id.layoutEmotion).gone();
                    commentQuery.id(R.id.edComment).getEditText().setFocusable(true);
                    commentQuery.id(R.id.edComment).getEditText().setFocusableInTouchMode(true);
                    commentQuery.id(R.id.edComment).getEditText().requestFocus();
                }
            }
        });
        // A tap in the text field hides the emoji panel and deselects its button.
        commentQuery.id(R.id.edComment).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentQuery.id(R.id.layoutEmotion).gone();
                commentQuery.id(R.id.btnEmotion).selected(false);
            }
        });
        // DEL is handled by hand so that a "[name]" token left of the cursor is removed as a
        // whole, as the emoji panel's delete button does.
        commentQuery.id(R.id.edComment).getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    Log.i(getClass().getName(), "delete");
                    // Only the key's down event deletes, so one press deletes once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (new Date().getTime() - lastDelete) > 15) {
                        int start = commentQuery.id(R.id.edComment).getEditText().getSelectionStart();
                        String s = commentQuery.id(R.id.edComment).getText().toString();
                        if (s.length() > 0 && start > 0) {
                            if (s.substring(0, start).endsWith("]") && s.substring(0, start).contains("[")) {
                                String[] ss = s.substring(0, start).split("\\[");
                                commentQuery.id(R.id.edComment).text(s.substring(0, start - ss[ss.length - 1].length() - 1) + s.substring(start, s.length()));
                                commentQuery.id(R.id.edComment).getEditText().setSelection(start - ss[ss.length - 1].length() - 1);
                            } else {
                                commentQuery.id(R.id.edComment).text(s.substring(0, start - 1) + s.substring(start, s.length()));
                                commentQuery.id(R.id.edComment).getEditText().setSelection(start - 1);
                            }
                        }
                        lastDelete = new Date().getTime();
                    }
                    // Every DEL event is consumed, so the EditText never runs its own
                    // one-character delete.
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Adds each view's top to its parent's until the parent is the root view, giving the top
     * relative to the root; for example, a view at 40 in a parent at 300 gives 340.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
}
