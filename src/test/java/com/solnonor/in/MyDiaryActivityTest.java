package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.solnonor.in.data.DiaryPost;
import com.solnonor.in.db.Location;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.solnonor.in.tools.maxwin.view.XListView;
import com.solnonor.in.tools.viewpager.AutoScrollPoster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MyDiaryActivityTest extends AppTest {

	/** A card that a user posts in a city, at a place, at a time; its id. */
	private int card(int userId, String city, double lat, long postAt) throws Exception {
		return postCard(userId, "city_code=" + city + "&lat=" + lat + "&lon=121.47&post_at=" + postAt);
	}

	/** The diary once its first refresh has started, half a second after the screen opens. */
	private static MyDiaryActivity refreshing(MyDiaryActivity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return activity;
	}

	/** The adapter's row (0 header, 1 tabs, 2 summary, 3... cards) past the list's own header. */
	static View row(MyDiaryActivity activity, int position) {
		XListView list = (XListView) activity.findViewById(R.id.diary_list);
		return list.getAdapter().getView(position + 1, null, list);
	}

	/** The list's "查看更多" row, there while more pages may come. */
	private View footer(MyDiaryActivity activity) {
		XListView list = (XListView) activity.findViewById(R.id.diary_list);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private int cardOf(View row) {
		return ((DiaryPost) row.findViewById(R.id.layoutInfo).getTag()).cardId;
	}

	private int cards(MyDiaryActivity activity) {
		ListAdapter adapter = ((XListView) activity.findViewById(R.id.diary_list)).getAdapter();
		return adapter.getCount() - 5;
	}

	/** Newest first by pages, the header's counts and backgrounds, by distance, by city. */
	@Test
	public void pagesSortsAndFiltersTheUsersCards() throws Exception {
		Utils.parseCityList(context());
		ResourceTaker.MY_LOCATION = new Location();
		ResourceTaker.MY_LOCATION.lat = 31.0;
		ResourceTaker.MY_LOCATION.lon = 121.47;
		ResourceTaker.MY_LOCATION.cityCode = "021";
		int[] made = new int[12];
		for (int i = 0; i < 12; i++) {
			made[i] = card(100001, i % 3 == 0 ? "010" : "021", 31.0 + Math.abs(i - 4) * 0.01, 1500000000000L + i * 60000);
		}
		postAs(100002, "/cards/like", "card_id=" + made[0]);
		server.store.user(100002).follows.add(100001);
		server.store.user(100001).follows.add(100003);
		card(100002, "021", 31.0, 1500000000000L);
		server.store.user(100001).avatar = "";
		MyDiaryActivity activity = refreshing(openDiary(100001));
		waitFor(() -> cards(activity) == 10);

		View header = row(activity, 0);
		assertEquals("12", text(header, R.id.txtPhotoCount));
		assertEquals("1", text(header, R.id.txtRestCount));
		assertEquals("1", text(header, R.id.txtFansCount));
		assertEquals("1", text(header, R.id.txtFollowCount));
		waitFor(() -> ((AutoScrollPoster) row(activity, 0).findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
		assertEquals("2", text(row(activity, 2), R.id.txtCityCount));
		assertEquals(made[11], cardOf(row(activity, 3)));

		footer(activity).performClick();
		waitFor(() -> cards(activity) == 12);
		assertEquals(made[0], cardOf(row(activity, 14)));

		row(activity, 1).findViewById(R.id.txtOrderBy).performClick();
		waitFor(() -> cardOf(row(activity, 3)) == made[4]);
		assertEquals("距离排序", text(row(activity, 1), R.id.txtOrderBy));

		row(activity, 1).findViewById(R.id.layoutCity).performClick();
		// "全部", then the cities in the order of the user's cards: 北京, 上海.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> cards(activity) == 4);
		assertEquals("北京市", text(row(activity, 1), R.id.txtCity));
		assertEquals(made[3], cardOf(row(activity, 3)));
		// A pull to refresh keeps the city and the order.
		((XListView) activity.findViewById(R.id.diary_list)).startRefresh();
		waitForReplies();
		assertEquals(4, cards(activity));
		assertEquals(made[3], cardOf(row(activity, 3)));
		// A user without an avatar gets the one the server keeps under their id.
		assertEquals(server.baseUrl() + "/files/avatar/100001.jpg", ResourceTaker.userInfo.avatar);

		row(activity, 3).findViewById(R.id.layoutInfo).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(made[3], detail.getIntExtra("card_id", 0));
		assertEquals(100001, detail.getIntExtra("source_user_id", 0));
	}

	/** Once refreshed, with no more to load, the pull row and the "查看更多" row take no room. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void hidesThePullAndMoreRowsWhenIdle() throws Exception {
		card(100001, "021", 31.0, 1500000000000L);
		MyDiaryActivity activity = refreshing(openDiary(100001));
		waitFor(() -> cards(activity) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListAdapter rows = ((XListView) activity.findViewById(R.id.diary_list)).getAdapter();
		assertEquals(0, rows.getView(0, null, null).getHeight());
		assertEquals(0, footer(activity).getHeight());
	}

	/** A full last page asks for one more page, which comes back empty and ends the paging. */
	@Test
	public void endsPagingWhenAPageFallsShort() throws Exception {
		signIn(100001);
		for (int i = 0; i < 10; i++) {
			card(100001, "021", 31.0, 1500000000000L + i);
		}
		MyDiaryActivity activity = refreshing(Robolectric.buildActivity(MyDiaryActivity.class).setup().get());
		waitFor(() -> cards(activity) == 10);
		View footer = footer(activity);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, footer.getLayoutParams().height);
		footer.performClick();
		waitFor(() -> footer.getLayoutParams().height == 0);
		assertEquals(10, cards(activity));
		// Without a location fix the order stays by time.
		row(activity, 1).findViewById(R.id.txtOrderBy).performClick();
		assertEquals("时间排序", text(row(activity, 1), R.id.txtOrderBy));
	}
}
