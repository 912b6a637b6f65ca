package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnonor.in.db.Location;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.android.api.JPushInterface;

import stubserver.Store;

public class RecommendUserActivityTest extends AppTest {

	private RecommendUserActivity activity;
	private LinearLayout cards;

	private void open(double lat, double lon) throws Exception {
		ResourceTaker.MY_LOCATION = new Location();
		ResourceTaker.MY_LOCATION.lat = lat;
		ResourceTaker.MY_LOCATION.lon = lon;
		// The screen a friend-recommendation push opens.
		context().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_type\":\"rcd\"}"));
		activity = started(RecommendUserActivity.class);
		cards = activity.findViewById(R.id.layout_recommend_user);
		waitFor(() -> cards.getChildCount() > 0);
	}

	/** The card of the recommended user at this place, in the server's order. */
	private View card(int index) {
		return cards.getChildAt(index);
	}

	/**
	 * The recommended users at their distance from MY_LOCATION (whole metres below 1 km,
	 * kilometres with one decimal above): one followed, an inviter code checked, then the main screen.
	 */
	@Test
	public void followsOneAndTakesAnInviterCode() throws Exception {
		Store.User me = signIn(100001);
		server.store.user(100002).follows.add(100001);
		me.follows.add(100002);
		open(31.2304, 121.4787);
		assertEquals(3, cards.getChildCount());
		assertEquals("互相关注", text(card(0), R.id.btn_follow));
		assertEquals("1.2 km", text(card(0), R.id.txtDistance));
		assertEquals("1065.9 km", text(card(1), R.id.txtDistance));
		assertEquals("476.0 m", text(card(2), R.id.txtDistance));

		card(2).findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "已关注".equals(text(card(2), R.id.btn_follow)));
		assertTrue(server.store.follows(100001, 100009));

		EditText code = activity.findViewById(R.id.etInviteNumber);
		code.setText("100001");
		activity.findViewById(R.id.btnDone).performClick();
		waitFor(() -> dialogText() != null);
		assertTrue(dialogText().contains("邀请人不存在"));

		code.setText("");
		activity.findViewById(R.id.btnDone).performClick();
		waitFor(activity::isFinishing);
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Without the server the screen takes its loading dialog away. */
	@Test
	public void survivesANetworkError() throws Exception {
		signIn(100001);
		prefs().edit().putString("server_url", "http://127.0.0.1:1").commit();
		Robolectric.buildActivity(RecommendUserActivity.class).setup();
		waitForReplies();
		assertNull(dialogText());
	}
}
