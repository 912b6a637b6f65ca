package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.Card;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivityTest extends AppTest {

	@Test
	public void showsTheImagesOfEachModeAndClosesOnTap() throws Exception {
		Post post = new Post();
		post.images.add(photo("dish1.png"));
		post.images.add(photo("dish2.png"));
		Card card = new Card();
		card.images.add(photo("dish3.png"));
		ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();
		for (String name : new String[] { "dish1.png", "dish2.png", "dish3.png" }) {
			Backgrounds background = new Backgrounds();
			background.url = url(name);
			backgrounds.add(background);
		}
		Intent[] starts = {
				new Intent().putExtra("post", post),
				new Intent().putExtra("fromDiary", true).putExtra("post", card),
				new Intent().putExtra("isNameCard", true).putExtra("namecard", url("dish1.png")),
				new Intent().putExtra("isAvatar", true).putExtra("avatar", url("avatar1.png")),
				new Intent().putExtra("fromBackground", true).putExtra("background", backgrounds).putExtra("pos", 2) };
		int[] pages = { 2, 1, 1, 1, 3 };
		PhotoViewActivity activity = null;
		for (int i = 0; i < starts.length; i++) {
			activity = Robolectric.buildActivity(PhotoViewActivity.class,
					starts[i].setClass(context(), PhotoViewActivity.class)).setup().get();
			ViewPager pager = activity.findViewById(R.id.vpPhoto);
			assertEquals(pages[i], pager.getAdapter().getCount());
			assertEquals(pages[i], ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());
		}
		final ViewPager pager = activity.findViewById(R.id.vpPhoto);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildAt(2).isSelected());
		final View page = pager.getChildAt(pager.getChildCount() - 1);
		waitFor(() -> ((PhotoView) page.findViewById(R.id.pvPhoto)).getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.pbPhoto).getVisibility());

		View photo = page.findViewById(R.id.pvPhoto);
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}

	private Photo photo(String name) {
		Photo photo = new Photo();
		photo.url = url(name);
		return photo;
	}

	private String url(String name) {
		return server.store.url("/files/" + name);
	}
}
