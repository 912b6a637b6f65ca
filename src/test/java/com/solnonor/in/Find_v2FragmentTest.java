package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp")
public class Find_v2FragmentTest extends AppTest {

	private MainFragmentActivity activity;
	private ListView list;

	/** Opens the find tab on a fresh server and waits for its first page. */
	private void openFind() throws Exception {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		activity.findViewById(R.id.tab_find).performClick();
		list = findList(activity);
	}

	private int rows() {
		return list.getAdapter().getCount();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls the list to its last row, as far as a finger can. */
	private void scrollToEnd() throws Exception {
		list.setSelection(rows() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedScreen() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The recommended user, the dates entry and the topics; paging; follow and unfollow. */
	@Test
	public void showsTheListPagesAndFollows() throws Exception {
		signIn(100001);
		openFind();
		assertEquals("阿杰", text(row(0), R.id.card_nick_name));
		row(1).findViewById(R.id.layout_main_special).performClick();
		assertEquals(DateListActivity.class.getName(), startedScreen());
		assertEquals("深夜食堂", text(row(2), R.id.txt_special_title));
		row(2).findViewById(R.id.layout_main_special).performClick();
		Intent topic = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, topic.getIntExtra("specialid", 0));
		assertEquals(201, topic.getIntExtra("shareid", 0));
		scrollToEnd();
		waitFor(() -> rows() == 14);

		row(0).findViewById(R.id.btn_follow).performClick();
		waitFor(() -> text(row(0), R.id.btn_follow).equals("已关注"));
		assertTrue(server.store.follows(100001, 100002));
		row(0).findViewById(R.id.btn_follow).performClick();
		clickInDialog("确定");
		waitFor(() -> text(row(0), R.id.btn_follow).equals("关注"));
		assertFalse(server.store.follows(100001, 100002));
	}

	/** Signed out, the list shows (its recommended user with two photos), and following is refused. */
	@Test
	public void signedOutFollowsNobody() throws Exception {
		server.store.seed.getAsJsonObject("backgrounds").getAsJsonArray("100002").remove(0);
		openFind();
		assertEquals("阿杰", text(row(0), R.id.card_nick_name));
		row(0).findViewById(R.id.btn_follow).performClick();
		waitForReplies();
		assertTrue(server.store.happenings.isEmpty());
		assertEquals("关注", text(row(0), R.id.btn_follow));
	}

	/** Scrolling on while a page loads asks for that page once: no page is skipped or doubled. */
	@Test
	public void loadsEachPageOnce() throws Exception {
		JsonArray topics = server.store.seed.getAsJsonArray("topics");
		for (int i = 0; i < 15; i++) {
			JsonObject topic = topics.get(i % 12).getAsJsonObject().deepCopy();
			topic.addProperty("id", 100 + i);
			topics.add(topic);
		}
		signIn(100001);
		openFind();
		synchronized (server.store) {
			// The server holds page 2 back until the second scroll, as a slow network would.
			scrollToEnd();
			scrollToEnd();
		}
		waitFor(() -> rows() >= 22);
		waitForReplies();
		assertEquals(22, rows());
	}
}
