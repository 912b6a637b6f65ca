/*
 * Final edit screen for a draft card before it is sent. init loads the stored draft through Utils,
 * shows its share picture and wires the card-type, time-slot, list-visibility and comment
 * controls; most handlers change the shared `draf` field and save it at once with Utils.saveDraft.
 * The send button starts UploadService. postBroadcast, registered in init and unregistered in
 * onDestroy, reports progress, failure or success; on success saveCardTodb stores a Post through
 * ORMLite and the share screen opens. The emotion panel is an EmotionAdapter pager whose icons
 * insert "[name]" tokens into the comment. The key listener and the panel's delete icon remove
 * those tokens as one unit.
 */
package com.solnonor.in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.CommentSuggestion.SuggestionItem;
import com.solnonor.in.data.Recommendation;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;
import com.solnonor.in.db.Social;
import com.solnonor.in.service.UploadService;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The working state is the `draf` field. Every option handler writes to it, and it is reloaded
 * from storage in saveCardTodb, so any change meant to be posted must reach Utils.saveDraft first.
 */
public class CardEditActivityV2 extends _AbstractActivity {

    private DraftImage drafimage;

    private List<DraftImage> drafimagelist = new ArrayList<DraftImage>();

    /**
     * Holds the CheckDraft records decoded from the "poi_oldkey" preference by getCheckpoi and
     * written back by saveCheckpoi. Elements are stored as Object and cast back to CheckDraft on
     * each read.
     */
    private List<Object> oldpoiListData = new ArrayList<Object>();

    /**
     * Decode options for the share picture; ARGB_8888 keeps four bytes per pixel.
     */
    private BitmapFactory.Options options;

    /**
     * The decoded share picture shown in the photo view. BitmapFactory.decodeFile returns null
     * when the file at birmappath cannot be decoded, and the view then gets a null image.
     */
    private Bitmap orginBitmap;

    private String birmappath;

    /**
     * Draft being edited, loaded in init and replaced by a fresh load in saveCardTodb.
     */
    private Draft draf;

    /**
     * Suggested comments from Utils.getCommentList; the random buttons and the initial fill pick
     * from this list by index.
     */
    private List<Recommendation> recommentlist = new ArrayList<Recommendation>();

    /**
     * Id of the last suggestion put into the input, from a random pick or from
     * CardRecommentActivity. It is sent to the comment statistic URL after a successful post, and
     * editing the text by hand does not reset it.
     */
    private int commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before init, because every cQuery lookup in init searches
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_editv2);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init. Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered, so the two must stay matched.
        unregisterReceiver(postBroadcast);
        hideLoadingDialog();
        // Dismissing the share popup here keeps it from outliving the window that owns it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Runs once from onCreate. It restores the draft, stamps its time, attaches all listeners,
     * fills the comment and starts the one-time guide. The global layout listener reads
     * screenWidth, which is set further down; it still works because layout callbacks run only
     * after init returns.
     */
    private void init() {
        draf = Utils.getDraft(this);
        // When no CheckDraft is held in ResourceTaker, or the one held has no original picture
        // path, a new one is built from the draft's place and picture fields so that later screens
        // can read them.
        if (ResourceTaker.checkList == null || ResourceTaker.checkList.originPicPath == null) {
            CheckDraft checkdraft = new CheckDraft();
            checkdraft.poiId = draf.poiId;
            checkdraft.lat = draf.lat;
            checkdraft.lng = draf.lng;
            checkdraft.city = draf.city;
            checkdraft.cityadcode = draf.cityadcode;
            checkdraft.shopname = draf.shopname;
            checkdraft.shoptel = draf.shoptel;
            checkdraft.address = draf.address;
            checkdraft.isRestaurant = draf.isRestaurant;
            checkdraft.creadCardType = draf.creadCardType;
            checkdraft.originPicPath = draf.originPicPath;
            checkdraft.uesrPicPath = draf.uesrPicPath;
            ResourceTaker.checkList = checkdraft;
        }
        options = new BitmapFactory.Options();
        options.outHeight = 100;
        options.outWidth = 100;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        drafimagelist = Utils.getDraftImages(this);
        birmappath = draf.sharePicPath;
        // The share picture comes from draf.sharePicPath, the same file the send button later
        // copies.
        orginBitmap = BitmapFactory.decodeFile(birmappath, options);
        cQuery.id(R.id.iamge_photo).image(orginBitmap);
        // A time of 0 means the draft was never stamped, so the current moment is used. timetype
        // is then recomputed from that time on every entry to this screen, which replaces any slot
        // picked on an earlier visit.
        if (draf.time == 0) {
            draf.time = new Date().getTime();
        }
        draf.timetype = Utils.getTimeType(new Date(draf.time));
        Utils.saveDraft(this, draf);
        checkTimeType();
        // This row only records an analytics event and changes nothing on the draft.
        cQuery.id(R.id.layout_price).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengLog("post_preview_save");
            }
        });

        // 喜欢选项
        cQuery.id(R.id.btn_card_like).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengLog("post_preview_like");
                Drawable drawable = getResources().getDrawable(R.drawable.card_edit_like_on);
                Drawable drawableoff = getResources().getDrawable(R.drawable.card_edit_tkm_off);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawableoff.setBounds(0, 0, drawableoff.getMinimumWidth(),
                        drawableoff.getMinimumHeight());
                cQuery.id(R.id.btn_card_like).getTextView()
                        .setCompoundDrawables(drawable, null, null, null);

                cQuery.id(R.id.btn_card_like).textColor(Color
                        .parseColor("#ea5840"));
                cQuery.id(R.id.btn_card_tkm).getTextView()
                        .setCompoundDrawables(drawableoff, null, null, null);
                cQuery.id(R.id.btn_card_tkm).textColor(Color
                        .parseColor("#9ea0a1"));
                // The like button stores cardtype 1 and the recommend button below stores 0. Each
                // one highlights itself and greys out the other, so only one appears chosen.
                draf.cardtype = 1;
                Utils.saveDraft(CardEditActivityV2.this, draf);

            }
        });
        // 推荐选项
        cQuery.id(R.id.btn_card_tkm).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengLog("post_preview_tc");
                Drawable drawable = getResources().getDrawable(R.drawable.card_edit_tkm_on);
                Drawable drawableoff = getResources().getDrawable(R.drawable.card_edit_like_off);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawableoff.setBounds(0, 0, drawableoff.getMinimumWidth(),
                        drawableoff.getMinimumHeight());
                cQuery.id(R.id.btn_card_tkm).getTextView()
                        .setCompoundDrawables(drawable, null, null, null);
                cQuery.id(R.id.btn_card_tkm).textColor(Color
                        .parseColor("#ea5840"));
                cQuery.id(R.id.btn_card_like).getTextView()
                        .setCompoundDrawables(drawableoff, null, null, null);
                cQuery.id(R.id.btn_card_like).textColor(Color
                        .parseColor("#9ea0a1"));
                draf.cardtype = 0;
                Utils.saveDraft(CardEditActivityV2.this, draf);
            }

        });

        // 时段选项
        cQuery.id(R.id.btn_card_time_morning)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Slot codes are morning 1, noon 2, night 3, after_night 4 and noonTea 5.
                        // checkTimeType must use the same mapping, or the highlight will not match
                        // the stored value.
                        draf.timetype = 1;
                        Utils.saveDraft(CardEditActivityV2.this, draf);
                        checkTimeType();

                    }
                });

        cQuery.id(R.id.btn_card_time_noon).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                draf.timetype = 2;
                Utils.saveDraft(CardEditActivityV2.this, draf);
                checkTimeType();

            }
        });

        cQuery.id(R.id.btn_card_time_noonTea).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                draf.timetype = 5;
                Utils.saveDraft(CardEditActivityV2.this, draf);
                checkTimeType();

            }
        });

        cQuery.id(R.id.btn_card_time_night).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                draf.timetype = 3;
                Utils.saveDraft(CardEditActivityV2.this, draf);
                checkTimeType();

            }
        });

        cQuery.id(R.id.btn_card_time_after_night)
                .clicked(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        draf.timetype = 4;
                        Utils.saveDraft(CardEditActivityV2.this, draf);
                        checkTimeType();

                    }
                });

        // The list switch is shown only for creadCardType 5 or 6. For other types showincardlist
        // keeps whatever value the draft already holds.
        if (draf.creadCardType == 5 || draf.creadCardType == 6) {
            cQuery.id(R.id.layout_show_in_card).visible();

            // 添加不在将此点加入卡片列表开关
            if (sharedPreferences.getBoolean("show_in_cardlist", false)) {
                cQuery.id(R.id.btnSwitchPushToList).selected(true);
                draf.showincardlist = false;
            } else {
                cQuery.id(R.id.btnSwitchPushToList).selected(false);
                draf.showincardlist = true;
            }

            cQuery.id(R.id.btnSwitchPushToList).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The switch changes draf only in memory, without calling saveDraft. The value
                    // reaches storage with the next save, for example a comment edit or a
                    // time-slot tap.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        sharedPreferences.edit()
                                .putBoolean("show_in_cardlist", false)
                                .commit();

                        draf.showincardlist = true;
                    } else {
                        v.setSelected(true);
                        sharedPreferences.edit()
                                .putBoolean("show_in_cardlist", true)
                                .commit();

                        draf.showincardlist = false;
                    }

                }
            });
        }
        cQuery.id(R.id.txtCommentMore).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardEditActivityV2.this, CardRecommentActivity.class);
                // onActivityResult checks the result code, not this request code, so the picker
                // must finish with result code 120 for its suggestion to be used.
                startActivityForResult(intent, 120);
            }
        });

        commentInput = cQuery.id(R.id.dish_comment_input).getEditText();
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke saves the trimmed comment, so the stored draft always holds the
                // current text. Programmatic changes through cQuery.text also pass through here.
                draf.ownercomment = s.toString().trim();
                Utils.saveDraft(CardEditActivityV2.this, draf);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Restoring the saved comment fires the watcher once more, which saves the same text
        // again.
        if (draf.ownercomment != null && !draf.ownercomment.equals("")) {
            commentInput.setText(draf.ownercomment.toString().trim());
        }

        cQuery.id(R.id.back_btn).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengLog("post_preview_back");
                onBackPressed();
            }
        });
        cQuery.id(R.id.next_btn).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengLog("post_preview_send");
                // Draft images are reread from storage rather than taken from drafimagelist, so
                // images changed since init are counted. With none, a warning shows for 1500 ms
                // and nothing is uploaded.
                List<DraftImage> images = Utils.getDraftImages(CardEditActivityV2.this);

                if (images.size() > 0) {
                    // The share picture is copied to a hidden JPEG at quality 80, named "IMG" plus
                    // a yyyyMMdd_HHmmss stamp plus "_share.jpg". If saving throws, the error is
                    // ignored and the upload runs with the previous usePicPath.
                    Bitmap thumbBmp = BitmapFactory.decodeFile(draf.sharePicPath);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String imgName = "IMG" + dateFormat.format(new Date()) + "_share.jpg";
                    try {
                        String uri = Utils.savePicToSdCardHidden(thumbBmp, imgName,
                                Bitmap.CompressFormat.JPEG, 80);
                        draf.usePicPath = uri;
                        Utils.saveDraft(CardEditActivityV2.this, draf);
                    } catch (Exception e) {
                    }
                    // The loading dialog stays up until postBroadcast reports failure or success.
                    showLoadingDialog(R.string.card_sending_progress_text);
                    Intent intent = new Intent(CardEditActivityV2.this, UploadService.class);
                    intent.putExtra("task_type", UploadService.TASK_UPLOAD_CARD);
                    startService(intent);
                } else {
                    new CustomPopupNoButton(CardEditActivityV2.this).setContent(
                            R.string.toast_no_photo_warning).setIcon(R.drawable.warning).show(1500);
                }

            }
        });

        // Only intents carrying this action reach postBroadcast.
        registerReceiver(postBroadcast, new IntentFilter("com.night.snack.POST_ACTION"));

        // The comment bar and emotion panel are placed with View.layout, which the next layout
        // pass can override, so they are repositioned on every global layout. In keyboard mode
        // (panel gone), layoutBottom is taken from the visible window frame. While the panel is
        // open the previous layoutBottom is reused, so the bar stays where the keyboard left it.
        cQuery.getView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect inputViewRect = new Rect();
                        if (cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                            Rect r = new Rect();
                            cQuery.getView().getWindowVisibleDisplayFrame(r);

                            cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                            int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                            // The offset is 75 px on a 1280-wide reference, scaled by screen
                            // width. At 720 px wide that is 75 * 0.5625 = 42.19, truncated to 42,
                            // so the bar ends 42 px above the visible bottom.
                            layoutBottom = r.bottom
                                    - (int) (75.0F * (screenWidth / 1280.0F));
                            cQuery.id(R.id.layoutComment)
                                    .getView()
                                    .layout(0, layoutBottom - inputViewHeight, inputViewRect.right,
                                            layoutBottom);
                        } else {
                            cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                            int inputViewHeight = inputViewRect.bottom - inputViewRect.top;

                            cQuery.id(R.id.layoutComment)
                                    .getView()
                                    .layout(0, layoutBottom - inputViewHeight, inputViewRect.right,
                                            layoutBottom);
                        }
                        // The emotion panel fills from layoutBottom to the bottom of the root
                        // view, directly under the comment bar.
                        cQuery.id(R.id.layoutEmotion)
                                .getView()
                                .layout(0, layoutBottom,
                                        cQuery.getView().getRootView().getWidth(),
                                        cQuery.getView().getRootView().getHeight());
                    }
                });
        // screenWidth is in pixels. Emotion sizes scale it against 720 and the bar offset scales
        // it against 1280.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        adapter = new EmotionAdapter();
        pager = (ViewPager) cQuery.id(R.id.vpEmotion).getView();
        pager.setAdapter(adapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator) cQuery.id(R.id.indicator).getView();
        mIndicator.setViewPager(pager);

        // Focusing the input switches back to keyboard mode: the panel is hidden and the emotion
        // button deselected, then the bar is placed with the same computation as the layout
        // listener. Because the panel has just been hidden, the check below sees GONE.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i(this.getClass().getName(), "comment input clicked");
                    cQuery.id(R.id.layoutComment).visibility(View.VISIBLE);
                    cQuery.id(R.id.layoutEmotion).gone();
                    cQuery.id(R.id.btnEmotion).selected(false);

                    Rect inputViewRect = new Rect();
                    if (cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                        Rect r = new Rect();
                        cQuery.getView().getWindowVisibleDisplayFrame(r);

                        cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                        int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                        layoutBottom = r.bottom
                                - (int) (75.0F * (screenWidth / 1280.0F));
                        cQuery.id(R.id.layoutComment)
                                .getView()
                                .layout(0, layoutBottom - inputViewHeight, inputViewRect.right,
                                        layoutBottom);
                    } else {
                        cQuery.id(R.id.layoutComment).getView().getLocalVisibleRect(inputViewRect);
                        int inputViewHeight = inputViewRect.bottom - inputViewRect.top;
                        cQuery.id(R.id.layoutComment)
                                .getView()
                                .layout(0, layoutBottom - inputViewHeight, inputViewRect.right,
                                        layoutBottom);
                    }
                    cQuery.id(R.id.layoutEmotion)
                            .getView()
                            .layout(0, layoutBottom,
                                    cQuery.getView().getRootView().getWidth(),
                                    cQuery.getView().getRootView().getHeight());
                }
            }
        });
        // Opening the panel hides the keyboard using the focused view's window token. Closing it
        // toggles the keyboard and returns focus to the comment input so typing can go on.
        cQuery.id(R.id.btnEmotion).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
                    v.setSelected(true);
                    cQuery.id(R.id.layoutEmotion).visible();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(CardEditActivityV2.this.getCurrentFocus()
                            .getWindowToken(), 0);
                } else {
                    v.setSelected(false);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                            0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cQuery.id(R.id.layoutEmotion).gone();
                    cQuery.id(R.id.dish_comment_input).getEditText().setFocusable(true);
                    cQuery.id(R.id.dish_comment_input).getEditText().setFocusableInTouchMode(true);
                    cQuery.id(R.id.dish_comment_input).getEditText().requestFocus();
                }
            }
        });

        // Returning true for every delete key event consumes it, so the EditText's own deletion
        // never runs alongside the token-aware one below. Other keys return false and keep their
        // default handling.
        commentInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    Log.i(this.getClass().getName(), "delete");
                    // Only the key's down event deletes; its up event, and a delete arriving within
                    // 15 ms of the last handled one, are consumed without changing the text.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (new Date().getTime() - lastDelete) > 15) {
                        int start = cQuery.id(R.id.dish_comment_input).getEditText()
                                .getSelectionStart();
                        String s = cQuery.id(R.id.dish_comment_input).getText().toString();
                        if (s.length() > 0) {
                            // A "]" just before the cursor removes the whole token back to the
                            // last "[". For "ab[xy]" with the cursor at 6, the split gives "xy]"
                            // of length 3, so the text is cut at 6 - 3 - 1 = 2, leaving "ab". A "]"
                            // with no "[" before it is deleted as a single character.
                            if (s.substring(0, start).endsWith("]")
                                    && s.substring(0, start).contains("[")) {
                                String[] ss = s.substring(0, start).split("\\[");
                                cQuery.id(R.id.dish_comment_input)
                                        .text(s.substring(0, start
                                                - ss[ss.length - 1].length() - 1)
                                                + s.substring(start, s.length()));
                                cQuery.id(R.id.dish_comment_input)
                                        .getEditText()
                                        .setSelection(
                                                start - ss[ss.length - 1].length() - 1);
                            } else {
                                // With the cursor at 0 the text is rebuilt unchanged. At 1 the
                                // first character is removed and the cursor goes to 0.
                                cQuery.id(R.id.dish_comment_input)
                                        .text(s.substring(0, (start - 1 > 0) ? start - 1 : 0)
                                                + s.substring(start, s.length()));
                                cQuery.id(R.id.dish_comment_input)
                                        .getEditText()
                                        .setSelection((start - 1 > 0) ? start - 1 : 0);
                            }
                        }
                        // The timestamp is taken only after a handled down event, so the 15 ms
                        // window counts from the last real deletion.
                        lastDelete = (new Date().getTime());
                    }
                    result = true;
                }

                return result;
            }
        });

        cQuery.id(R.id.btnClear).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which saves an empty comment to the
                // draft.
                cQuery.id(R.id.dish_comment_input).text(null);
            }
        });
        // Both arrow buttons draw a random suggestion, so neither steps in order. For a list of 5,
        // Math.random() * 5 truncates to an index from 0 to 4, and the same one can come up again.
        cQuery.id(R.id.btnLeft).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 随机显示评论
                int index = (int) (Math.random() * recommentlist.size());
                String comment = recommentlist.get(index).content;
                cQuery.id(R.id.dish_comment_input).text(comment);
                commentId = recommentlist.get(index).id;
            }
        });
        cQuery.id(R.id.btnRight).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 随机显示评论
                int index = (int) (Math.random() * recommentlist.size());
                String comment = recommentlist.get(index).content;
                cQuery.id(R.id.dish_comment_input).text(comment);
                commentId = recommentlist.get(index).id;
            }
        });

        // Suggestions must load before the fill below, which indexes into this list.
        recommentlist = Utils.getCommentList(this);
        // 随机显示评论, only when no comment was restored from the draft
        if (commentInput.getText().length() == 0) {
            int index = (int) (Math.random() * recommentlist.size());
            cQuery.id(R.id.dish_comment_input).text(recommentlist.get(index).content);
            commentId = recommentlist.get(index).id;
        }
        // The guide shows only once. The flag is stored as soon as the guide starts, so closing
        // the screen mid-guide still skips it next time.
        if (!sharedPreferences.getBoolean("card_edit_guide_show", false)) {
            cQuery.id(R.id.card_edit_guide_left).visible();
            cQuery.id(R.id.card_edit_red_left).visible();

            Message newMsg = Message.obtain();
            newMsg.obj = 0;
            guideHandler.sendMessageDelayed(newMsg, 2000);

            sharedPreferences.edit().putBoolean("card_edit_guide_show", true)
                    .commit();
        }
    }

    /**
     * The guide runs as a two-step chain. The left hint shows for 2000 ms, message 0 swaps it for
     * the right hint, and message 1 hides that one 2000 ms later. msg.obj is unboxed as an
     * Integer, so senders must put a boxed int there.
     */
    Handler guideHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch ((Integer) msg.obj) {
                case 0: {
                    cQuery.id(R.id.card_edit_guide_left).gone();
                    cQuery.id(R.id.card_edit_red_left).gone();

                    cQuery.id(R.id.card_edit_guide_right).visible();
                    cQuery.id(R.id.card_edit_red_right).visible();

                    Message newMsg = Message.obtain();
                    newMsg.obj = 1;
                    guideHandler.sendMessageDelayed(newMsg, 2000);
                    break;
                }
                case 1: {
                    cQuery.id(R.id.card_edit_guide_right).gone();
                    cQuery.id(R.id.card_edit_red_right).gone();
                    break;
                }
            }
        }
    };

    /**
     * Accepts a suggestion only when the result code is 120 and the extra holds a SuggestionItem.
     * Both the text and commentId are replaced, so statistics follow the chosen suggestion.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 120) {
            SuggestionItem suggestion = (SuggestionItem) data
                    .getSerializableExtra("suggestion");
            if (suggestion != null) {
                cQuery.id(R.id.dish_comment_input).text(suggestion.content);
                commentId = suggestion.id;
            }
        }
    }

    /**
     * Highlights the button whose code matches draf.timetype and greys the other four. Any other
     * value, such as 0, changes no colors and leaves the buttons as they were.
     */
    private void checkTimeType() {
        switch (draf.timetype) {
            case 1:
                cQuery.id(R.id.btn_card_time_morning).textColor(Color
                        .parseColor("#ea5b44"));
                cQuery.id(R.id.btn_card_time_noon).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noonTea).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_night).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_after_night).textColor(Color
                        .parseColor("#9ea0a1"));
                break;
            case 2:
                cQuery.id(R.id.btn_card_time_morning).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noon).textColor(Color
                        .parseColor("#ea5b44"));
                cQuery.id(R.id.btn_card_time_noonTea).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_night).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_after_night).textColor(Color
                        .parseColor("#9ea0a1"));
                break;
            case 5:
                cQuery.id(R.id.btn_card_time_morning).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noon).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noonTea).textColor(Color
                        .parseColor("#ea5b44"));
                cQuery.id(R.id.btn_card_time_night).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_after_night).textColor(Color
                        .parseColor("#9ea0a1"));
                break;
            case 3:
                cQuery.id(R.id.btn_card_time_morning).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noon).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noonTea).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_night).textColor(Color
                        .parseColor("#ea5b44"));
                cQuery.id(R.id.btn_card_time_after_night).textColor(Color
                        .parseColor("#9ea0a1"));
                break;
            case 4:
                cQuery.id(R.id.btn_card_time_morning).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noon).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_noonTea).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_night).textColor(Color
                        .parseColor("#9ea0a1"));
                cQuery.id(R.id.btn_card_time_after_night).textColor(Color
                        .parseColor("#ea5b44"));
                break;
            default:
                break;
        }

    }

    /**
     * The extras are checked in order: failure first, then success, then progress. An intent with
     * none of them does nothing.
     */
    private BroadcastReceiver postBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("failed_sending_sycon", false)) {// 卡片发送失败
                hideLoadingDialog();
                new CustomPopupDialog(CardEditActivityV2.this)
                        .setContent(R.string.card_send_failed_warning)
                        .setFirstButton(getString(R.string.edit_retry_send), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UmengLog("post_preview_try_again");
                                // Retrying starts the same upload task, this time with an extra
                                // dish_card_id of 1. Choosing the second button instead saves the
                                // draft and closes the screen without uploading.
                                showLoadingDialog();
                                Intent intent = new Intent(CardEditActivityV2.this,
                                        UploadService.class);
                                intent.putExtra("task_type", UploadService.TASK_UPLOAD_CARD);
                                intent.putExtra("dish_card_id", 1);
                                startService(intent);
                            }
                        }).setSecondButton(getString(R.string.edit_save_draft), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.saveDraft(CardEditActivityV2.this, draf);
                                finish();
                            }
                        }).show();
            } else if (intent.getBooleanExtra("finish_sending", false)) {// 卡片发送成功
                hideLoadingDialog();
                // The server's post id, circle id and poi id come from the intent, defaulting to
                // 0, 0 and null. When saveCardTodb returns null, the dialog is already hidden and
                // the screen stays open without navigating.
                Post post = saveCardTodb(intent.getIntExtra("post_id", 0),
                        intent.getIntExtra("circle_id", 0),
                        intent.getStringExtra("poi_id"));
                if (post != null) {
                    // The statistic request reports the user id and commentId on a separate
                    // thread. Its callback only calls the base implementation, so the result does
                    // not affect this screen.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Map<String, Object> commentParams = new HashMap<String, Object>();
                            commentParams.put("user_id", ResourceTaker.userInfo.userId);
                            commentParams.put("comment_id", commentId);
                            cQuery.ajax(ResourceTaker.getCommentStatisticURL(), commentParams,
                                    String.class, new AjaxCallback<String>() {

                                        @Override
                                        public void callback(String url, String object,
                                                AjaxStatus status) {
                                            super.callback(url, object, status);
                                        }
                                    });
                        }
                    }).start();
                    if (this.getClass() != null) {
                        // onReceive already runs on the main thread, and there runOnUiThread
                        // executes the runnable at once. The popup therefore shows before the
                        // share screen starts and stays for 3500 ms.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                popup = new CustomPopupNoButton(CardEditActivityV2.this)
                                        .setContent("分享模版生成中...");
                                popup.show(3500);
                            }
                        });
                    }
                    // The share screen gets the saved Post, and also the server's message when one
                    // was sent. Finishing here keeps this screen off the back stack.
                    Intent intentpost = new Intent(CardEditActivityV2.this,
                            ShareCardActivityV3.class);
                    intentpost.putExtra("from", "post");
                    intentpost.putExtra("post", post);
                    intentpost.putExtra("sharetype", "postcard");
                    if (intent.getStringExtra("message") != null) {
                        intentpost
                                .putExtra(
                                        "message",
                                        intent.getStringExtra("message"));
                    }

                    startActivity(intentpost);
                    finish();
                }

            } else if (intent.getStringExtra("sending_progress") != null) {// 状态条显示
                // Each progress update shows the base sending text with the progress string
                // appended.
                setLoadingText(getString(R.string.card_sending_progress_text)
                        + intent.getStringExtra("sending_progress"));
            }
        }
    };

    /**
     * Builds a Post from a freshly loaded draft and the current user, stores it, and returns it.
     * It returns null when the stored row has a negative localId or when any exception is thrown.
     * createIfNotExists returns the existing row when one matches, so a repeated save gives back
     * that row's id.
     */
    private Post saveCardTodb(int postId, int circleId, String poi_id) {
        DatabaseHelper helper = OpenHelperManager.getHelper(this,
                DatabaseHelper.class);
        try {
            draf = Utils.getDraft(this);
            Post post = new Post();
            post.cardId = postId;
            post.circleId = circleId;
            post.isLocalCreated = true;
            post.uploaded = true;
            post.postAt = draf.time;
            post.type = draf.timetype;
            Social social = new Social();
            social.id = ResourceTaker.userInfo.userId;
            social.nickname = ResourceTaker.userInfo.nickname;
            social.avatar = ResourceTaker.userInfo.avatar;
            ArrayList<Social> socials = new ArrayList<Social>();
            socials.add(social);
            post.socials = socials;
            post.images = getPhotoList(Utils.getDraftImages(this));
            post.phone = draf.shoptel;
            post.restName = draf.shopname;
            post.businessCardUrl = draf.businesscard;
            post.address = draf.address;
            // The city code is chosen in order: a lookup by city name when the name is not blank,
            // then the stored adcode, and finally the literal "china".
            if (draf.city != null && !draf.city.trim().equals("")) {
                post.citycode = Utils.getCityCode(this, draf.city);
            }else if (draf.cityadcode!=null) {
                post.citycode =draf.cityadcode;
            } else {
                post.citycode = "china";
            }

            post.tags = draf.tags;
            post.lat = draf.lat;
            post.lng = draf.lng;
            // The draft's own poi id wins, and the server's poi_id is used only when the draft has
            // none.
            if (draf.poiId != null && !draf.poiId.equals("")) {
                post.poiId = draf.poiId;
            } else {
                post.poiId = poi_id;
            }
            post.postUserNickname = ResourceTaker.userInfo.nickname;
            post.postUserAvatar = ResourceTaker.userInfo.avatar;
            post.postUserId = ResourceTaker.userInfo.userId;
            post.createdUserId = ResourceTaker.userInfo.userId;
            post.createdUserAvatar = ResourceTaker.userInfo.avatar;
            post.comment = draf.ownercomment;
            post.desired = false;
            // shareId joins "a", the user id and the draft time. For example, user 42 with time
            // 1000 gives "a421000".
            post.shareId = "a" + post.postUserId + draf.time;
            // When the server returned a poi id, only the first stored CheckDraft is patched, and
            // only if it has no poi id yet. The whole list is then written back.
            if (poi_id != null && !poi_id.equals("")) {
                getCheckpoi();
                if (oldpoiListData.size() > 0) {
                    CheckDraft checkdraft = (CheckDraft) oldpoiListData.get(0);
                    if (checkdraft.poiId == null || checkdraft.poiId.equals("")) {
                        checkdraft.poiId = poi_id;
                        saveCheckpoi();
                    }
                }
            }

            Dao<Post, Integer> dao = helper.getDao(Post.class);
            Post datapost = dao.createIfNotExists(post);
            int saveId = datapost.localId;
            return saveId < 0 ? null : post;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds oldpoiListData from the "poi_oldkey" preference. Base64.DEFAULT output never
     * contains "-", so the dash safely separates entries. An empty preference splits into one
     * empty piece; ObjectInputStream then throws EOFException on the zero bytes, which is caught,
     * so the list ends up empty. Any entry that fails to read is skipped the same way.
     */
    public void getCheckpoi() {
        String drafts = sharedPreferences.getString("poi_oldkey", "");
        String drartBase64[] = drafts.split("-");
        oldpoiListData.clear();
        for (int i = 0; i < drartBase64.length; i++) {
            byte dragtBaseByte[] = drartBase64[i].getBytes();
            byte[] base64Bytes = Base64.decode(dragtBaseByte, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                CheckDraft checkdraft = (CheckDraft) ois.readObject();
                oldpoiListData.add(checkdraft);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes each CheckDraft, Base64-encodes it and joins the results with "-" in list order,
     * so three records give "A-B-C" and getCheckpoi reads them back in the same order. An empty
     * list stores an empty string. A record whose serialization throws is left out of the result.
     */
    public void saveCheckpoi() {
        String dragtBase64 = "";
        for (int i = 0; i < oldpoiListData.size(); i++) {
            try {

                if (i == 0) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    CheckDraft checkdraft = (CheckDraft) oldpoiListData.get(i);
                    oos.writeObject(checkdraft);
                    dragtBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    CheckDraft checkdraft = (CheckDraft) oldpoiListData.get(i);
                    oos.writeObject(checkdraft);
                    String dragtbase = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                    dragtBase64 = dragtBase64 + "-" + dragtbase;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("poi_oldkey", dragtBase64);
        edit.commit();
    }

    /**
     * Converts draft images to Photo objects in the same order. The edited picture becomes url and
     * the draft's url becomes saveKey.
     */
    private ArrayList<Photo> getPhotoList(List<DraftImage> draftImage) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        for (DraftImage image : draftImage) {
            Photo photo = new Photo();
            photo.url = image.editpic;
            photo.saveKey = image.url;
            photo.originPic = image.originpic;
            photo.name = image.name;
            photos.add(photo);
        }
        return photos;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the photo editor rather than the previous activity. The
        // "sel_photosel_photo" flag is forwarded only when it was true, and finish removes this
        // screen from the stack.
        Intent intent = new Intent(CardEditActivityV2.this, PhotoEditV2Activity.class);
        if (getIntent().getBooleanExtra("sel_photosel_photo", false)) {
            intent.putExtra("sel_photosel_photo", true);
        }
        startActivity(intent);
        finish();
    }

    private EditText commentInput;

    /**
     * Time in milliseconds of the last delete the key listener handled, used for its 15 ms window.
     */
    private long lastDelete;

    private EmotionAdapter adapter;

    private ViewPager pager;

    /**
     * Y position in pixels where the comment bar ends and the emotion panel begins. It is computed
     * only in keyboard mode and reused while the panel is open.
     */
    private int layoutBottom;

    private int screenWidth;

    CustomPopupNoButton popup;

    /**
     * One cached view per emotion page, created lazily in getCount and filled by instantiateItem.
     */
    View[] emotionPageList;

    /**
     * Emotion pages are kept in emotionPageList and reused. Each instantiateItem call clears and
     * rebuilds the first three rows of the page before adding the icons again.
     */
    class EmotionAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // One page per 27 emotions plus one. 60 emotions give 60 / 27 + 1 = 3 pages. The page
            // array is made once, so destroyItem removes the views instantiateItem added.
            if (emotionPageList == null) {
                emotionPageList = new View[ResourceTaker.EMOTION_STRING_LIST.length
                        / 27 + 1];
            }
            return (ResourceTaker.EMOTION_STRING_LIST.length / 27 + 1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager but stays in the cache, so instantiateItem
            // reattaches the same object.
            container.removeView(emotionPageList[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            // Uses PagerAdapter's default, which reports POSITION_UNCHANGED, so
            // notifyDataSetChanged keeps the existing pages.
            return (super.getItemPosition(object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            if (emotionPageList[position] == null) {
                emotionPageList[position] = getLayoutInflater().inflate(
                        R.layout.item_emotion_page, null, false);
            }
            container.addView(emotionPageList[position]);
            // aQuery is rebound to this page, so the row lookups below search only this page's
            // views.
            aQuery = new AQuery(emotionPageList[position]);
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).removeAllViews();
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).removeAllViews();
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).removeAllViews();

            // Page p covers emotion indices 27p to 27p + 26; page 1, for example, covers 27 to 53.
            // Offsets 0 to 6 go to row 1, 7 to 13 to row 2, 14 to 20 to row 3 and 21 to 26 to row
            // 4. The delete icon added after the loop brings row 4 to seven items.
            for (int i = position * 27; i < (position + 1) * 27; i++) {
                ImageView imgEmotion = new ImageView(CardEditActivityV2.this);
                // Each icon cell is (54 + 26) px on a 720-wide reference. At 1080 px wide, 54 *
                // 1.5 = 81 and 26 * 1.5 = 39, giving 120 px square; padding is 13 px scaled the
                // same way.
                int width = (int) (54.0F * (screenWidth / 720.0F))
                        + (int) (26.0F * (screenWidth / 720.0F));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // Indices 6, 13 and 20 end the first three rows of page 0 and get no right margin;
                // every other icon gets a 13 px scaled right margin.
                if (i != 6 && i != 13 && i != 20) {
                    params.setMargins(
                            0,
                            0,
                            (int) (13.0F * (screenWidth / 720.0F)),
                            0);
                }
                imgEmotion.setLayoutParams(params);
                imgEmotion
                        .setPadding(
                                (int) (13.0F * (screenWidth / 720.0F)),
                                (int) (13.0F * (screenWidth / 720.0F)),
                                (int) (13.0F * (screenWidth / 720.0F)),
                                (int) (13.0F * (screenWidth / 720.0F)));

                // Slots past the end of the emotion list stay as blank, unclickable cells, so the
                // last page keeps its grid shape. EMOTION_IMAGE_LIST is read with the same index,
                // so it must be at least as long as the string list.
                if (i < ResourceTaker.EMOTION_STRING_LIST.length) {
                    imgEmotion.setImageResource(ResourceTaker.EMOTION_IMAGE_LIST[i]);

                    final int finalI = i;
                    imgEmotion.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int start = cQuery.id(R.id.dish_comment_input).getEditText()
                                    .getSelectionStart();
                            String s = cQuery.id(R.id.dish_comment_input).getText().toString();
                            // The emotion is inserted at the cursor as "[" + name + "]". The key
                            // listener and delete icon recognise that bracket form and remove it
                            // as one unit.
                            s = s.substring(0, start) + "["
                                    + ResourceTaker.EMOTION_STRING_LIST[finalI] + "]"
                                    + s.substring(start, s.length());
                            cQuery.id(R.id.dish_comment_input).text(s);
                            // The cursor moves past the inserted token: at position 3 with a
                            // two-character name it goes to 3 + 2 + 2 = 7. The position is clamped
                            // to the text length.
                            int pos = start + ResourceTaker.EMOTION_STRING_LIST[finalI].length()
                                    + 2;
                            if (pos < cQuery.id(R.id.dish_comment_input).getText().toString()
                                    .length()) {
                                cQuery.id(R.id.dish_comment_input).getEditText()
                                        .setSelection(pos);
                            } else {
                                cQuery.id(R.id.dish_comment_input)
                                        .getEditText()
                                        .setSelection(
                                                cQuery.id(R.id.dish_comment_input).getText()
                                                        .toString().length());
                            }
                        }
                    });
                }
                if (i - position * 27 < 7) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).addView(imgEmotion);
                } else if (i - position * 27 < 14) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).addView(imgEmotion);
                } else if (i - position * 27 < 21) {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).addView(imgEmotion);
                } else {
                    ((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);
                }
            }
            // The last cell of every page is a delete icon placed in row 4.
            ImageView imgEmotion = new ImageView(CardEditActivityV2.this);

            int width = (int) (54.0F * (screenWidth / 720.0F))
                    + (int) (26.0F * (screenWidth / 720.0F));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            imgEmotion.setLayoutParams(params);
            imgEmotion
                    .setPadding(
                            (int) (13.0F * (screenWidth / 720.0F)),
                            (int) (13.0F * (screenWidth / 720.0F)),
                            (int) (13.0F * (screenWidth / 720.0F)),
                            (int) (13.0F * (screenWidth / 720.0F)));
            imgEmotion.setImageResource(R.drawable.emotion_delete);
            imgEmotion.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int start = commentInput.getSelectionStart();
                    String s = commentInput.getText().toString();
                    // nothing to delete when the cursor is at the beginning
                    if (s.length() > 0 && start > 0) {
                        // Same token removal as the key listener. For "x[ab]y" with the cursor at
                        // 5, the prefix "x[ab]" splits into "x" and "ab]", so the text is cut at 5
                        // - 3 - 1 = 1, leaving "xy" with the cursor at 1.
                        if (s.substring(0, start).endsWith("]")
                                && s.substring(0, start).contains("[")) {
                            String[] ss = s.substring(0, start).split("\\[");
                            cQuery.id(R.id.dish_comment_input)
                                    .text(s.substring(0,
                                            start - ss[ss.length - 1].length() - 1)
                                            + s.substring(start, s.length()));
                            cQuery.id(R.id.dish_comment_input)
                                    .getEditText()
                                    .setSelection(start - ss[ss.length - 1].length() - 1);
                        } else {
                            // Anything else removes the single character before the cursor. The
                            // start > 0 check above keeps start - 1 from going negative.
                            cQuery.id(R.id.dish_comment_input)
                                    .text(s.substring(0, start - 1)
                                            + s.substring(start, s.length()));
                            cQuery.id(R.id.dish_comment_input).getEditText()
                                    .setSelection(start - 1);
                        }
                    }
                }
            });
            ((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);
            return emotionPageList[position];
        }

    }
}
