/*
 * Checks which screen the splash opens once its two seconds pass. On a first launch it opens the
 * tutorial, and after the tutorial has run it opens the main screen. It opens the advert guide
 * only for a stored advert that has a path, that the app version reaches and whose window covers
 * now. It also opens nothing after back, and exactly one screen after a pause and resume. launch()
 * builds the splash, advances the main looper 2 s and returns the intent it started. advert()
 * writes an Advert row to the app database, so every row has to be in place before launch() runs.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.Advert;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

	/** Launches the splash, lets its 2 s pass, and answers the screen it opened. */
	private Intent launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the looper 2 s runs the splash's delayed step; without it the splash would
		// neither finish nor start anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private void advert(String version, String path, long start, long end) throws Exception {
		Advert ad = new Advert();
		ad.version = version;
		ad.path = path;
		// keep_time comes back as the guide's keep_time extra, and start_time and end_time are in
		// seconds, as the tests derive them from currentTimeMillis() / 1000.
		ad.keep_time = 3;
		ad.start_time = start;
		ad.end_time = end;
		OpenHelperManager.getHelper(context(), DatabaseHelper.class).getAdvertDatDao().create(ad);
	}

	@Test
	public void opensTutorialOnceThenMainAndLoadsTheCities() {
		assertEquals(TutorialActivity.class.getName(), launch().getComponent().getClassName());
		// The first launch also loads the city list, so code 021 resolves, and it stamps
		// update_search_tag with a non-zero value.
		assertEquals("上海市", new ResourceTaker(context()).getCurrentCityName("021"));
		assertNotEquals(0, prefs().getLong("update_search_tag", 0));

		// Running the tutorial once is what sends the next launch to the main screen instead.
		Robolectric.buildActivity(TutorialActivity.class).setup();
		assertEquals(MainFragmentActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void looksCitiesUpByCodeAndByName() throws Exception {
		Utils.parseCityList(context());
		ResourceTaker taker = new ResourceTaker(context());
		assertEquals("北京市", taker.getCurrentCityName("010"));
		assertEquals("全国", taker.getCurrentCityName("china"));
		assertEquals("全国", taker.getCurrentCityName(null));
		assertEquals("021", taker.searchCityCode("上海市"));
		assertEquals("0755", Utils.getCityCode(context(), "深圳"));
		assertEquals("china", taker.searchCityCode("火星市"));
	}

	@Test
	public void opensTheGuideForACurrentAdvertThatTheAppVersionReaches() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// The window runs from now - 60 to now + 60, so it covers now.
		advert("2.4.1beta", "/sdcard/ad.png", now - 60, now + 60);
		Intent guide = launch();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("/sdcard/ad.png", guide.getStringExtra("path"));
		assertEquals(3, guide.getIntExtra("keep_time", 0));
	}

	@Test
	public void skipsTheGuideForANewerVersionNoPathOrAnEndedAdvert() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Each row holds a version, a path and a start offset in seconds, and each window lasts 90
		// s. At -120 the window ends at now - 30, so that advert has ended. At -60 it runs to now
		// + 30, so those rows fail only on their version (2.5.0, 3.0, 2.5rc1) or their empty path.
		String[][] adverts = { { "2.5.0", "/sdcard/newer.png", "-60" }, { "2.4.0", "", "-60" },
				{ "2.4.0", "/sdcard/old.png", "-120" }, { "3.0", "/sdcard/newer.png", "-60" },
				{ "2.5rc1", "/sdcard/newer.png", "-60" } };
		for (String[] ad : adverts) {
			DatabaseHelper helper = OpenHelperManager.getHelper(context(), DatabaseHelper.class);
			// The table is emptied each round so only this round's advert can be picked.
			TableUtils.clearTable(helper.getConnectionSource(), Advert.class);
			long start = now + Long.parseLong(ad[2]);
			advert(ad[0], ad[1], start, start + 90);
			// The message names the failing row by its version and path.
			assertEquals(ad[0] + ad[1], TutorialActivity.class.getName(), launch().getComponent().getClassName());
		}
	}

	/** Left with back, or paused and resumed, within its 2 s: no screen, or one, opens after. */
	@Test
	public void opensNothingAfterBackAndOneScreenAfterAPause() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The resumed splash opens the tutorial once; the null that follows shows that no second
		// screen was started.
		assertEquals(TutorialActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
