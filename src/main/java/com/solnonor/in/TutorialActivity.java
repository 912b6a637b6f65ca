/*
 * Runs a four-page image tutorial on a ViewPager with a circle indicator. Opening it marks the
 * tutorial as seen for SplashActivity. Both buttons close it and open the main screen; the last
 * page reveals the entry button, and every page change recolors the background.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrinor.util._AbstractActivity;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 新手使用指南
 */
public class TutorialActivity extends _AbstractActivity {
	/**
	 * Page views cached by position; its size must match getCount and the cases in both switches.
	 */
	private ImageView tutorialImages[] = new ImageView[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		init();
	}

	private void init(){
		// Cleared on open rather than on exit, so leaving early still counts as seen.
		sharedPreferences.edit().putBoolean("show_240512_tutorials", false).apply();
		TutorialAdapter adapter = new TutorialAdapter();
		final ViewPager pager = (ViewPager) cQuery.id(R.id.pager).getView();
		pager.setAdapter(adapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) cQuery
				.id(R.id.indicator).getView();
		mIndicator.setViewPager(pager);
		cQuery.id(R.id.btnEntry).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(TutorialActivity.this, MainFragmentActivity.class));
			}
		});
		cQuery.id(R.id.btnToMain).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(TutorialActivity.this, MainFragmentActivity.class));
			}
		});
		// Registered on the indicator, which is attached to the pager. onPageSelected does not
		// fire for the initial page 0, so the starting button and background come from the layout.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Index 3 is the last of the four pages, the only one that shows the entry button.
				if (position == 3) {
					cQuery.id(R.id.btnEntry).visible();
				} else {
					cQuery.id(R.id.btnEntry).gone();
				}
				switch (position) {
				case 0:
					cQuery.id(R.id.layout_tutor).backgroundColor(Color.parseColor("#ffe0db"));
					break;
				case 1:
					cQuery.id(R.id.layout_tutor).backgroundColor(Color.parseColor("#ffeeda"));
					break;
				case 2:
					cQuery.id(R.id.layout_tutor).backgroundColor(Color.parseColor("#ddf0fe"));
					break;
				case 3:
					cQuery.id(R.id.layout_tutor).backgroundColor(Color.parseColor("#fbf4d9"));
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	class TutorialAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view but keeps it in the array, so revisiting a page reuses it without
			// loading the image again.
			container.removeView(tutorialImages[position]);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds a page view once per position. Swiping away from page 0 and back re-adds the
			// cached tutorialImages[0].
			if (tutorialImages[position] == null) {
				tutorialImages[position] = new ImageView(TutorialActivity.this);
				tutorialImages[position].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tutorialImages[position].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				switch (position) {
				case 0:
					tutorialImages[position].setImageResource(R.drawable.tutorial_1);
					break;
				case 1:
					tutorialImages[position].setImageResource(R.drawable.tutorial_2);
					break;
				case 2:
					tutorialImages[position].setImageResource(R.drawable.tutorial_3);
					break;
				case 3:
					tutorialImages[position].setImageResource(R.drawable.tutorial_4);
					break;
				default:
					break;
				}
			}
			container.addView(tutorialImages[position]);
			return tutorialImages[position];
		}
	}
}
