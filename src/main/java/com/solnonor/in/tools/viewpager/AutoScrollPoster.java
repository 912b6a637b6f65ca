package com.solnonor.in.tools.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.solnonor.in.db.Backgrounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures (the diary's backgrounds) that turns to the next one every few seconds and
 * starts again after the last; a tap on a picture goes to the item click listener.
 */
public class AutoScrollPoster extends ViewPager {

	public interface OnItemViewClickListener {
		void onItemViewClick(View view, Object item);
	}

	private final List<Backgrounds> items = new ArrayList<Backgrounds>();
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private boolean loadAnimation = true;
	private int interval;
	private OnItemViewClickListener listener;

	private final Runnable next = new Runnable() {
		public void run() {
			if (items.size() > 0) {
				setCurrentItem((getCurrentItem() + 1) % items.size());
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final Backgrounds item = items.get(position);
				ImageView image = new ImageView(getContext());
				image.setScaleType(scaleType);
				new AQuery(getContext()).id(image).image(item.url, true, true, 0, 0, null, loadAnimation ? AQuery.FADE_IN : 0);
				image.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (listener != null) {
							listener.onItemViewClick(view, item);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void addItems(List<Backgrounds> backgrounds) {
		items.addAll(backgrounds);
		getAdapter().notifyDataSetChanged();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	/** Whether pictures fade in as they arrive. */
	public void needLoadAnimation(boolean loadAnimation) {
		this.loadAnimation = loadAnimation;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		this.listener = listener;
	}

	/** Turns the pictures every intervalMs from now on. */
	public void startAutoScroll(int intervalMs) {
		interval = intervalMs;
		resumeScroll();
	}

	public void stopScroll() {
		removeCallbacks(next);
	}

	/** Turns the pictures again at the last interval, if one was started. */
	public void resumeScroll() {
		removeCallbacks(next);
		if (interval > 0) {
			postDelayed(next, interval);
		}
	}
}
