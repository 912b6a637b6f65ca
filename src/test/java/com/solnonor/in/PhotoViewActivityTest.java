/*
 * Tests the full-screen photo viewer as reached from two screens. From the mine tab, the avatar
 * opens a single page with one dot. From the diary, its poster opens three pages with three dots.
 * On a page, the progress bar is hidden once the PhotoView holds a drawable. The openTab, started
 * and waitFor helpers are inherited from AppTest.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solnonor.in.tools.viewpager.AutoScrollPoster;

import org.junit.Test;

import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivityTest extends AppTest {

	/** The mine tab's avatar shows alone; the diary's backgrounds show as pages; a tap closes. */
	@Test
	public void showsTheAvatarOrTheDiaryBackgroundsAndClosesOnTap() throws Exception {
		MainFragmentActivity main = openTab(100001, R.id.tab_mine);
		main.findViewById(R.id.imgAvatar).performClick();
		PhotoViewActivity activity = started(PhotoViewActivity.class);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpPhoto)).getAdapter().getCount());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());

		main.findViewById(R.id.txtDiary).performClick();
		MyDiaryActivity diary = started(MyDiaryActivity.class);
		// The diary's poster fills in asynchronously, so the test polls until the pager exists and
		// has a child before clicking the first one.
		waitFor(() -> diary.findViewById(R.id.viewPager) != null
				&& ((AutoScrollPoster) diary.findViewById(R.id.viewPager)).getChildCount() > 0);
		((AutoScrollPoster) diary.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		activity = started(PhotoViewActivity.class);
		final ViewPager pager = activity.findViewById(R.id.vpPhoto);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());
		// Moving to item 2 must select dot 2, which shows the dots track the current page.
		pager.setCurrentItem(2);
		assertTrue(((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildAt(2).isSelected());
		// The pager's last child is the page checked here. Its image loads asynchronously, so the
		// test waits for a drawable before reading the progress bar.
		final View page = pager.getChildAt(pager.getChildCount() - 1);
		waitFor(() -> ((PhotoView) page.findViewById(R.id.pvPhoto)).getDrawable() != null);
		assertEquals(View.GONE, page.findViewById(R.id.pbPhoto).getVisibility());

		View photo = page.findViewById(R.id.pvPhoto);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap. The 500 ms idle lets any
		// delayed tap handling run before the finishing flag is read.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}
}
