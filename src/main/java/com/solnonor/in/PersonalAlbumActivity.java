/*
 * Shows a user's background images as a swipeable square pager with a dot indicator, plus an
 * optional introduction line, all read from the launching intent. When isOwner is set, an edit
 * button opens EditBackgroundActivity for a result. On success the new list and introduction
 * replace the shown ones, and the editor's result is passed back to this activity's caller.
 * onResume swaps the pager for a blank message whenever the list is empty.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PersonalAlbumActivity extends _AbstractActivity{

	private ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();

	private PhotoViewAdapter adapter;

	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_personal_album);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	private void init(){
		// The caller must supply "backgrounds". Whatever the extra holds replaces the empty list
		// from the field initializer.
		backgrounds = (ArrayList<Backgrounds>) getIntent().getSerializableExtra("backgrounds");
		// The image area's height is set to the screen width, making it square: a 1080 px wide
		// screen gives a 1080 by 1080 area.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		cQuery.id(R.id.layoutImages).getView().setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenWidth));

		ViewPager mViewPager = (HackyViewPager) findViewById(R.id.vpPhoto);
		adapter = new PhotoViewAdapter();
		mViewPager.setAdapter(adapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator)cQuery.id(R.id.indicator).getView();
		mIndicator.setViewPager(mViewPager);

		// The text is wrapped in corner brackets. When default_introduction is true the lighter
		// colour is used; otherwise the darker one.
		if (getIntent().getStringExtra("introduction") != null){
			cQuery.id(R.id.txtIntroduction).visible().text("「" + getIntent().getStringExtra("introduction") + "」");
			if (getIntent().getBooleanExtra("default_introduction",false))
				cQuery.id(R.id.txtIntroduction).textColor(Color.parseColor("#9EA0A1"));
			else
				cQuery.id(R.id.txtIntroduction).textColor(Color.parseColor("#746260"));

		}else{
			cQuery.id(R.id.txtIntroduction).gone();
		}

		if (getIntent().getBooleanExtra("isOwner",false)){
			cQuery.id(R.id.btnEditBackground).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PersonalAlbumActivity.this,
							EditBackgroundActivity.class)
							.putExtra("backgrounds", backgrounds)
							.putExtra("introduction", getIntent().getStringExtra("introduction"))
							.putExtra("default_introduction", getIntent().getBooleanExtra("default_introduction", false)),
							121);
				}
			});
		}else {
			cQuery.id(R.id.btnEditBackground).gone();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android delivers onActivityResult before onResume, so after editing, this check sees the
		// new list.
		if (backgrounds.size() == 0) {
			cQuery.id(R.id.vpPhoto).gone().id(R.id.txtBlank).visible();
		}else {
			cQuery.id(R.id.vpPhoto).visible().id(R.id.txtBlank).gone();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 121) {
			// The adapter reads the field on each call, and getItemPosition has the pages already
			// built made again, so after swapping the list, notifying the adapter is enough.
			backgrounds = (ArrayList<Backgrounds>) data.getSerializableExtra("backgrounds");
			adapter.notifyDataSetChanged();
			// A result without an introduction leaves the current text as it is, whether visible
			// or hidden.
			if (data.getStringExtra("introduction") != null){
				cQuery.id(R.id.txtIntroduction).visible().text("「" + data.getStringExtra("introduction") + "」");
				if (data.getBooleanExtra("default_introduction",false))
					cQuery.id(R.id.txtIntroduction).textColor(Color.parseColor("#9EA0A1"));
				else
					cQuery.id(R.id.txtIntroduction).textColor(Color.parseColor("#746260"));
			}
			// Forwards the editor's intent unchanged, so this activity's caller also receives the
			// new backgrounds once this activity finishes.
			setResult(RESULT_OK,data);
		}
	}

	class PhotoViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return backgrounds.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.item_photo_view, null, false);
			AQuery aq = new AQuery(v);
			((PhotoView)aq.id(R.id.pvPhoto).getView()).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// Tapping a photo closes the whole album, not just the current page.
					finish();
				}
			});
			String url = backgrounds.get(position).url;
			// Loads with memory and file caching and shows pbPhoto while loading. The callback
			// puts the bitmap on the PhotoView itself.
			aq.id(R.id.pvPhoto).progress(R.id.pbPhoto).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					PhotoView pv = (PhotoView) iv;
					pv.setImageBitmap(bm);
				}
			});

			container.addView(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, because instantiateItem returns the inflated
			// view.
			return view == object;
		}
	}
}
