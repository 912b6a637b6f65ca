/*
 * Shows a swipeable full-screen gallery, with a row of dot indicators below it. The intent flags
 * pick one image source, checked in this order: a diary Card's images, a single name-card URL, a
 * single avatar URL, a list of backgrounds, or otherwise a Post's images. init builds one dot per
 * page and marks the dot at the starting position. A page-change listener moves that mark as the
 * user swipes. The pager adapter repeats the same flag checks to get its page count and each
 * page's URL. It loads every image into a zoomable PhotoView, and a tap on any page closes the
 * screen.
 */
package com.solnonor.in;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrinor.util.HackyViewPager;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.Card;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 浏览图集
 */
public class PhotoViewActivity extends _AbstractActivity {


    /**
     * Both lists start empty, so the adapter's size checks work for whichever source the intent
     * leaves unset.
     */
    List<Photo> photos = new ArrayList<Photo>();
    String imageUrl;
    /**
     * Starting page index, read from the pos extra. It picks which dot is first selected and which
     * page the pager opens on.
     */
    int defaultPos = 0;
    ImageView[] dots;
    ImageView currentDot;
    List<Backgrounds> backgroundses = new ArrayList<Backgrounds>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        init();
    }

    private void init() {
        // Only the first true flag in this chain is honoured. The dot-building branches below
        // check their flags in a different order.
        if (getIntent().getBooleanExtra("fromDiary", false))
            photos = ((Card) getIntent().getSerializableExtra("post")).images;
        else if (getIntent().getBooleanExtra("isNameCard", false))
            imageUrl = getIntent().getStringExtra("namecard");
        else if (getIntent().getBooleanExtra("isAvatar", false))
            imageUrl = getIntent().getStringExtra("avatar");
        else if (getIntent().getBooleanExtra("fromBackground", false))
            backgroundses = (List<Backgrounds>) getIntent().getSerializableExtra("background");
        else
            photos = ((Post) getIntent().getSerializableExtra("post")).images;
        defaultPos = getIntent().getIntExtra("pos", 0);
        // A name card or avatar is a single page, so only one dot is made. It is marked selected
        // only when pos is 0.
        if (getIntent().getBooleanExtra("isNameCard", false) || getIntent().getBooleanExtra("isAvatar", false)) {
            dots = new ImageView[1];
            ImageView imageView = new ImageView(this);
            // LayoutParams sizes are in pixels. Each dot is 20 by 20 with a 10-pixel right gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.dot);
            ((LinearLayout) cQuery.id(R.id.layoutDots).getView()).addView(imageView);
            dots[0] = imageView;
            if (defaultPos == 0) {
                imageView.setSelected(true);
                currentDot = imageView;
            }
        } else if (getIntent().getBooleanExtra("fromBackground", false)) {
            // One dot per background, indexed the same way as the pager pages, so dots[pos]
            // matches page pos.
            dots = new ImageView[backgroundses.size()];
            for (int i = 0; i < backgroundses.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.dot);
                ((LinearLayout) cQuery.id(R.id.layoutDots).getView()).addView(imageView);
                dots[i] = imageView;
                if (i == defaultPos) {
                    imageView.setSelected(true);
                    currentDot = imageView;
                }
            }
        } else {
            dots = new ImageView[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.dot);
                ((LinearLayout) cQuery.id(R.id.layoutDots).getView()).addView(imageView);
                dots[i] = imageView;
                if (i == defaultPos) {
                    imageView.setSelected(true);
                    currentDot = imageView;
                }
            }
        }
        HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.vpPhoto);
        // Clears the previously marked dot before marking the new one, so exactly one dot stays
        // selected once currentDot has been set.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                currentDot.setSelected(false);
                currentDot = dots[pos];
                currentDot.setSelected(true);
            }
        });
        mViewPager.setAdapter(new PhotoViewAdapter());
        // The adapter is set first, so the pager has pages to jump to when it moves to defaultPos.
        mViewPager.setCurrentItem(defaultPos);
    }


    class PhotoViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Mirrors the flag order used for the dots: 1 for a name card or avatar, the
            // background count, or else the photo count. This keeps the page count equal to the
            // number of dots.
            return getIntent().getBooleanExtra("isNameCard", false) || getIntent().getBooleanExtra("isAvatar", false) ? 1 : (
                    getIntent().getBooleanExtra("fromBackground", false) ? backgroundses.size() :
                            photos.size()
            );
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent. The layout is attached below with MATCH_PARENT in both
            // directions.
            View layout = getLayoutInflater().inflate(R.layout.item_photo_view, null, false);
            final AQuery aq = new AQuery(layout);
            PhotoView photoView = (PhotoView) aq.id(R.id.pvPhoto).getView();
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            // A single-image source returns the same imageUrl whatever the position. The list
            // sources index by position.
            String url = getIntent().getBooleanExtra("isNameCard", false) || getIntent().getBooleanExtra("isAvatar", false) ? imageUrl : (getIntent().getBooleanExtra("fromBackground", false) ? backgroundses.get(position).url :
                    photos.get(position).url);
            // AQuery shows the pbPhoto progress view while it loads, with memory and file caching
            // enabled. The callback sets the bitmap on the view itself.
            aq.id(R.id.pvPhoto).progress(R.id.pbPhoto).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, final Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the object back to a View.
            return layout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
