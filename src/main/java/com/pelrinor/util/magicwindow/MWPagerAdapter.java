/*
 * Pages a ViewPager over a fixed list of image views. Each page is the list's view at that
 * position: it is added to the pager when instantiated and removed when destroyed, and the view
 * itself serves as the page's key object.
 */
package com.pelrinor.util.magicwindow;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirex.MWImageView;

import java.util.List;

/** The campaign banner's pages: one campaign image view each, in the given order. */
public class MWPagerAdapter extends PagerAdapter {

	private final List<MWImageView> views;

	public MWPagerAdapter(List<MWImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
