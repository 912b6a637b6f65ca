/*
 * Robolectric tests of the mine tab in MainFragmentActivity. They check that it shows the user's
 * name, id and server-given level, and that each entry starts its screen. The album entry is
 * handed the stored backgrounds and introduction. They also check that the events badge counts
 * only unopened events that are running or still to come, and that opening the list clears it.
 * Each test assigns activity through openTab with a user id, then reads labels through text and
 * stored rows through database().
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.History;
import com.solnonor.in.duiba.CreditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class MineFragmentTest extends AppTest {

	/**
	 * Read by text, so each test must assign it before calling text, or text throws a
	 * NullPointerException.
	 */
	private MainFragmentActivity activity;

	/**
	 * Text of a view on the current screen; a ClassCastException follows if the id names a view
	 * that is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The app's ORMLite helper for the test context, used to check what the tab wrote.
	 */
	private DatabaseHelper database() {
		return OpenHelperManager.getHelper(context(), DatabaseHelper.class);
	}

	/** The user with the server's experience, and each entry opens its screen. */
	@Test
	public void showsTheUserAndOpensEachEntry() throws Exception {
		// The level label and the three background rows for user 100002 both arrive after the tab
		// opens, so both are awaited before any click; the album entry passes those rows on later.
		activity = openTab(100002, R.id.tab_mine);
		waitFor(() -> text(R.id.txt_userlevel).equals("烤肉大师 (700经验)")
				&& database().getBackgroundDao().queryForEq("userId", 100002).size() == 3);
		assertEquals("阿杰", text(R.id.txtNickName));
		assertEquals("100002", text(R.id.txtId));
		ShadowActivity shadow = shadowOf(activity);
		// entries and screens are parallel arrays: clicking the i-th view must start the i-th
		// class, so their orders and lengths must stay matched.
		int[] entries = { R.id.txtDiary, R.id.txtAppointment, R.id.txt_userlevel, R.id.txtFeedback, R.id.txtSetting,
				R.id.layoutBasicInfo, R.id.btnSearch, R.id.txtAlbum };
		Class<?>[] screens = { MyDiaryActivity.class, MyDateListActivity.class, UserLevelExplainActivty.class,
				FeedbackActivity.class, SettingsActivity.class, PersonalInfoActivity.class, SearchPhoneActivity.class,
				PersonalAlbumActivity.class };
		// Declared outside the loop so that the last started intent, which is the album's, stays
		// available for the extra checks.
		Intent started = null;
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			started = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		List<?> backgrounds = (List<?>) started.getSerializableExtra("backgrounds");
		assertEquals(3, backgrounds.size());
		assertEquals("夜宵专家", started.getStringExtra("introduction"));
		// The fallback is true, so this passes only when default_introduction is really present
		// and false.
		assertFalse(started.getBooleanExtra("default_introduction", true));
		activity.findViewById(R.id.layoutMall).performClick();
		// The mall screen starts after the click returns, so the intent is caught inside the
		// waited condition; a one-element array lets the lambda store it.
		final Intent[] mall = new Intent[1];
		waitFor(() -> (mall[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(CreditActivity.class.getName(), mall[0].getComponent().getClassName());
		// Only the tail is fixed, ending in the user's id as uid, so the base address may vary.
		assertTrue(mall[0].getStringExtra("url").endsWith("/duiba/mall?uid=100002"));
	}

	/**
	 * A History row of type 8 whose start and finish are in seconds, with its read flag; used to
	 * build each case of the badge.
	 */
	private static History event(long start, long finish, boolean opened) {
		History event = new History();
		event.type = 8;
		event.eventStartTime = start;
		event.eventFinishTime = finish;
		event.isMessageInteractiveRead = opened;
		return event;
	}

	/** The events badge counts the unopened events that are on or coming; opening the list clears it. */
	@Test
	public void countsUnopenedEventsOnOrComing() throws Exception {
		// Seconds, to match event(). Of the four rows, the first is running and unread, the second
		// is still to come and unread, the third is over, and the fourth is running but read. Only
		// the first two count, which gives the badge 2.
		long now = System.currentTimeMillis() / 1000;
		Dao<History, Object> events = database().getHistoryDataDao();
		events.create(event(now - 100, now + 100, false));
		events.create(event(now + 100, now + 200, false));
		events.create(event(now - 200, now - 100, false));
		events.create(event(now - 100, now + 100, true));
		activity = openTab(100001, R.id.tab_mine);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEventCount).getVisibility());
		assertEquals("2", text(R.id.txtEventCount));
		// Opening the list hides the badge and leaves no History row unread, which includes the
		// finished one that never counted.
		activity.findViewById(R.id.layoutEvent).performClick();
		assertEquals(EventListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.txtEventCount).getVisibility());
		assertTrue(events.queryForEq("isMessageInteractiveRead", false).isEmpty());
	}

	/** The level name follows the experience, the same on opening and after the diary redraws it. */
	@Test
	public void levelFollowsExperience() throws Exception {
		// Experience 1000 on the stub server's user gives 烤肉专家, against 烤肉大师 at 700 in the first
		// test.
		server.store.user(100001).exp = 1000;
		activity = openTab(100001, R.id.tab_mine);
		waitFor(() -> text(R.id.txt_userlevel).equals("烤肉专家 (1000经验)"));
		// The diary click must leave the same label, so any redraw on that path has to apply the
		// same level rule.
		activity.findViewById(R.id.txtDiary).performClick();
		assertEquals("烤肉专家 (1000经验)", text(R.id.txt_userlevel));
	}
}
