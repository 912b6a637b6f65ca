/*
 * Drives the date list screen under Robolectric against the test server and checks what it shows
 * and fetches. The tests locate the user in Shanghai first, because the list reads that static
 * location when it is built. After the list is built they wait for its first page. The helpers
 * read the list back as titles of its visible date rows. The tests then act as a user would:
 * scrolling to the end, tapping the finished-dates button, switching the filter, picking a city
 * through the city choice screen's result, and pulling to refresh. After each step they wait until
 * the titles match what the server holds.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnonor.in.db.Location;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DateListActivityTest extends AppTest {

	/** Located in Shanghai, with the city list that the city bar names the city from. */
	private void locate() throws Exception {
		// The city list must be parsed before the list is built, or the city bar has no names to
		// look the city up in.
		Utils.parseCityList(context());
		Location here = new Location();
		here.cityName = "上海市";
		here.cityCode = "021";
		// Set as a static, the location stays for every screen built afterwards in the same test,
		// so open() calls this before building the list.
		ResourceTaker.MY_LOCATION = here;
	}

	/** Waits for the list's first page, which it asks for 300 ms after it's built. */
	private DateListActivity firstPage(DateListActivity activity) throws Exception {
		// Runs the main looper's queued and delayed tasks up to 300 ms ahead, which fires the
		// first-page request; without it the wait below would never see rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> !titles(activity).isEmpty());
		return activity;
	}

	/** Opens the list as the find tab does, located in Shanghai, and waits for its first page. */
	private DateListActivity open() throws Exception {
		locate();
		return firstPage(Robolectric.buildActivity(DateListActivity.class).setup().get());
	}

	/** The titles of the list's date rows; the first finished one starts with "|". */
	private static List<String> titles(DateListActivity activity) {
		// Builds each row afresh through the adapter, so rows that are off screen count too.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(activity).getCount(); i++) {
			View row = row(activity, i);
			// Rows whose date block is hidden are left out, so this list can be shorter than the
			// adapter's count.
			if (row.findViewById(R.id.layout_DateItem).getVisibility() == View.VISIBLE) {
				// The "|" prefix records that the row also shows the finished-dates heading; it is
				// checked only on the first finished date.
				titles.add((row.findViewById(R.id.layout_oldDate_title).getVisibility() == View.VISIBLE ? "|" : "")
						+ ((TextView) row.findViewById(R.id.txtTitle)).getText());
			}
		}
		return titles;
	}

	private static ListAdapter rows(DateListActivity activity) {
		return ((ListView) activity.findViewById(R.id.lvDate)).getAdapter();
	}

	private static View row(DateListActivity activity, int i) {
		// A null convertView makes the adapter inflate a new row each time, so reading one row
		// never disturbs another.
		return rows(activity).getView(i, null, activity.findViewById(R.id.lvDate));
	}

	/** Scrolls the list down to its end, row by row as a finger would, letting the rows lay out. */
	private static void scrollToEnd(DateListActivity activity) {
		ListView list = activity.findViewById(R.id.lvDate);
		// The count is read again on each pass, so rows appended by a page arriving during the
		// loop are scrolled through too.
		for (int i = list.getFirstVisiblePosition(); i < list.getCount(); i++) {
			list.setSelection(i);
			// The 20 ms idle between steps lets the list's scroll callbacks, and any page request
			// they start, run before the next step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Picks a city by name in the city choice that the list's city bar starts. */
	private static void pickCity(DateListActivity activity, String name) {
		// The city bar sits in row 0; tapping it starts the city choice for a result, which the
		// next line picks up.
		row(activity, 0).findViewById(R.id.layout_location).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CityChoiceActivity.class.getName(), started.intent.getComponent().getClassName());
		// The choice screen is built from the very intent the list sent, so it sees the same
		// extras.
		CityChoiceActivity choice = Robolectric.buildActivity(CityChoiceActivity.class, started.intent).setup().get();
		ListView cities = (ListView) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		// Every row whose adapter item equals the name is clicked; a name with no match clicks
		// nothing, and the list then gets whatever result the choice holds unpicked.
		for (int i = 0; i < cities.getCount(); i++) {
			if (name.equals(cities.getAdapter().getItem(i))) {
				cities.performItemClick(null, i, i);
			}
		}
		// Hands the choice's result code and intent back to the list as the system would when the
		// choice finishes, which makes the list refetch for the new city.
		shadowOf(activity).receiveResult(started.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	private static void filter(DateListActivity activity, String name) {
		// Tapping the title opens the panel of filter choices.
		activity.findViewById(R.id.top_title).performClick();
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case. The
		// first match is clicked, and get(0) throws if nothing matches.
		activity.findViewById(R.id.layoutSwitchType).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Adds an approved appointment of Shanghai to the server, starting at the given time. */
	private void appointment(int id, long time) {
		// Each appointment is posted by user 100002, and its title is "约局" plus its id; the
		// pull-to-refresh test waits for "约局30".
		JsonObject appointment = new JsonObject();
		appointment.addProperty("id", id);
		appointment.addProperty("user_id", 100002);
		appointment.addProperty("title", "约局" + id);
		appointment.addProperty("rest_name", "餐厅" + id);
		appointment.addProperty("city_code", "021");
		appointment.addProperty("time", time);
		appointment.addProperty("check_status", 1);
		server.store.seed.getAsJsonArray("appointments").add(appointment);
	}

	@Test
	public void showsCurrentThenFinishedDatesAndRefetchesForFilterAndCity() throws Exception {
		// Located before the find tab is opened, so the list it starts already has Shanghai.
		locate();
		// The find tab's second row is the dates entry.
		ListView find = findList(openTab(100001, R.id.tab_find));
		find.getAdapter().getView(1, null, find).findViewById(R.id.layout_main_special).performClick();
		// The list started by the click gets the same first-page wait as one built directly.
		DateListActivity activity = firstPage(started(DateListActivity.class));
		assertEquals("甜品店打卡", titles(activity).get(0));
		scrollToEnd(activity);
		// Scrolling to the end loads pages until all 14 current dates are in.
		waitFor(() -> titles(activity).size() == 14);
		// Row 13, the last current date, carries the finished-dates button. Tapping it adds the
		// three finished dates after the current ones, with the finished-dates heading on the
		// first.
		row(activity, 13).findViewById(R.id.btnOldDate).performClick();
		waitFor(() -> titles(activity).size() == 17);
		assertEquals(Arrays.asList("|吃过的泰国菜", "春节前的聚餐", "上周的烤鸭局"), titles(activity).subList(14, 17));

		// A new filter replaces the whole list rather than appending to it, so the titles become
		// exactly these five.
		filter(activity, "只看女");
		waitFor(() -> titles(activity).equals(Arrays.asList("自助餐组队", "素食尝鲜", "深夜拉面", "烧烤配啤酒", "周五火锅局")));
		assertEquals("只看女", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		// Picking a city refetches with the filter kept, giving the two Beijing dates.
		pickCity(activity, "北京市");
		waitFor(() -> titles(activity).equals(Arrays.asList("簋街小龙虾", "胡同里的涮肉")));
		assertEquals("当前城市 : 北京", ((TextView) row(activity, 0).findViewById(R.id.txtcity)).getText().toString());
	}

	@Test
	public void opensADateAndOnlySignedInMyDatesAndPublishing() throws Exception {
		DateListActivity activity = open();
		// The first date row opens its detail for a result: date 15, request code 120.
		row(activity, 0).findViewById(R.id.layout_DateItem).performClick();
		ShadowActivity.IntentForResult date = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DateDetailActivity.class.getName(), date.intent.getComponent().getClassName());
		assertEquals(15, date.intent.getIntExtra("DateId", 0));
		assertEquals(120, date.requestCode);
		// Cleared so the checks below see only activities started after this point.
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.minedate_btn).performClick();
		activity.findViewById(R.id.btnCreateDate).performClick();
		// Signed out, neither the my-dates button nor the publish button starts anything.
		assertNull(shadowOf(activity).getNextStartedActivity());
		signIn(100001);
		activity.findViewById(R.id.minedate_btn).performClick();
		assertEquals(MyDateListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnCreateDate).performClick();
		assertEquals(PublishDateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** On a tablet, whose list shows four rows at its end. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void pagesStayOnTheFirstPagesListUntilAPullRefreshes() throws Exception {
		DateListActivity activity = open();
		// Added after the first page has loaded and one hour ahead, so it is a current date the
		// server now holds but the loaded pages lack.
		appointment(30, System.currentTimeMillis() + 3600000);
		scrollToEnd(activity);
		waitFor(() -> titles(activity).size() == 14);
		assertEquals(Arrays.asList("周末早茶", "一起吃日料", "周五火锅局"), titles(activity).subList(11, 14));
		// A second scroll to the end asks for nothing more: the count stays 14, and the new
		// appointment appears only after a pull.
		scrollToEnd(activity);
		waitForReplies();
		assertEquals(14, titles(activity).size());
		assertEquals(View.VISIBLE, row(activity, 13).findViewById(R.id.btnOldDate).getVisibility());

		View swipe = activity.findViewById(R.id.swipe_container);
		long now = SystemClock.uptimeMillis();
		((ListView) activity.findViewById(R.id.lvDate)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// A downward drag from y 100 to y 500 in 20-pixel steps, released 600 ms after the press,
		// is far enough to start a refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
		// The widget tells its listener once its spinner has slid into place, which takes drawn frames.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// After the refresh the list is fetched anew, and the appointment due in one hour sorts
		// first.
		waitFor(() -> titles(activity).get(0).equals("约局30"));
	}

	@Test
	public void finishedDatesPageOnTheirOwnCursor() throws Exception {
		for (int id = 100; id < 117; id++) {
			// These 17 finished appointments, together with the three seeded ones, make 20
			// finished dates.
			appointment(id, System.currentTimeMillis() - 3600000);
		}
		DateListActivity activity = open();
		scrollToEnd(activity);
		waitFor(() -> titles(activity).size() == 14);
		// The button's first finished page adds 15 rows (29 − 14). Scrolling on adds the other 5
		// (34 − 29), and the last of them is the oldest seeded date.
		row(activity, 13).findViewById(R.id.btnOldDate).performClick();
		waitFor(() -> titles(activity).size() == 29);
		scrollToEnd(activity);
		waitFor(() -> titles(activity).size() == 34);
		assertEquals("上周的烤鸭局", titles(activity).get(33));
	}

	@Test
	public void filtersByPublisherGenderAndTheLastPickedCity() throws Exception {
		DateListActivity activity = open();
		// Nine of the Shanghai dates are by men.
		filter(activity, "只看男");
		waitFor(() -> titles(activity).size() == 9);
		pickCity(activity, "北京市");
		waitFor(() -> titles(activity).isEmpty());
		// Returning to Shanghai still applies the men-only filter, so the same nine come back in
		// the same order.
		pickCity(activity, "上海市");
		waitFor(() -> titles(activity).size() == 9);
		assertEquals(Arrays.asList("甜品店打卡", "云南菜探店", "小龙虾季"), titles(activity).subList(0, 3));
	}

	/** Closed before a location fix: the timeout's retry dialog has no screen to show on. */
	@Test
	public void showsNoLocationTimeoutAfterItCloses() throws Exception {
		DateListActivity.mAMapLocationManager = null;
		DateListActivity activity = Robolectric.buildActivity(DateListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Closes the list before any location fix arrives.
		activity.findViewById(R.id.back_btn).performClick();
		// Fifteen seconds covers the location timeout; no dialog may appear after the screen has
		// closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(dialogText());
	}
}
