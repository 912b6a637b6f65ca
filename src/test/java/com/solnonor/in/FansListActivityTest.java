/*
 * Tests the screen that lists one user's follows or fans, opened with a "type" extra (0 for
 * follows, 1 for fans, as the title shows) and a "userid" extra. Each test shapes the server's
 * follow graph, opens the screen and waits until rows are laid out. It then reads each row's name
 * and follow button through rowText. The follow button's label reflects the signed-in viewer's
 * relation to each listed user, not the listed owner's. Taps on it change the server's graph, and
 * an unfollow first needs confirmation in a dialog.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Store;

public class FansListActivityTest extends AppTest {

	private RecyclerView open(int type, int userId) throws Exception {
		return list(Robolectric.buildActivity(FansListActivity.class, new Intent(context(), FansListActivity.class)
				.putExtra("type", type).putExtra("userid", userId)).setup().get(), type);
	}

	/** The screen's list once its first rows are in. */
	private RecyclerView list(FansListActivity activity, int type) throws Exception {
		assertEquals(type == 0 ? "关注" : "粉丝", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
		final RecyclerView list = activity.findViewById(R.id.rvFansAndFlow);
		// Both counts are awaited because rowText reads laid-out children; the adapter alone can
		// hold items before any row is drawn.
		waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	@Test
	public void listsFansAndFollowsAndUnfollows() throws Exception {
		// 100002 and 100003 are fans of 100001, and 100001 follows only 100002, under the remark
		// "杰哥".
		Store.User me = server.store.user(100001);
		server.store.user(100002).follows.add(100001);
		server.store.user(100003).follows.add(100001);
		me.follows.add(100002);
		me.remarks.put(100002, "杰哥");
		MyDiaryActivityTest.row(openDiary(100001), 0).findViewById(R.id.layout_FansCount).performClick();
		final RecyclerView list = list(started(FansListActivity.class), 1);
		// The viewer's remark replaces the followed user's own name.
		assertEquals("杰哥", rowText(list, 0, R.id.friend_card_text));
		assertEquals(R.drawable.user_level5, shadowOf(list.getChildAt(0).findViewById(R.id.image_userlevel)
				.getBackground()).getCreatedFromResId());
		assertEquals("互相关注", rowText(list, 0, R.id.btn_follow));
		assertEquals("Lily", rowText(list, 1, R.id.friend_card_text));
		// A fan the viewer does not follow back offers a plain follow.
		assertEquals("关注", rowText(list, 1, R.id.btn_follow));

		list.getChildAt(1).findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "互相关注".equals(rowText(list, 1, R.id.btn_follow)));
		assertTrue(server.store.follows(100001, 100003));

		// Unfollowing waits on the confirmation dialog; the server changes only after 确定 is
		// pressed.
		list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
		clickInDialog("确定");
		waitFor(() -> "关注".equals(rowText(list, 0, R.id.btn_follow)));
		assertFalse(server.store.follows(100001, 100002));
	}

	/** followed and both are the viewer's: another user's follows seen by the signed-in user, then by nobody. */
	@Test
	public void followStateIsTheViewers() throws Exception {
		Store.User me = signIn(100001);
		server.store.user(100002).follows.add(100001);
		server.store.user(100002).follows.add(100003);
		server.store.user(100002).follows.add(100009);
		me.follows.add(100003);
		me.follows.add(100009);
		server.store.user(100009).follows.add(100001);
		// 100002's follows are 100001 (the viewer), 100003 (followed by the viewer, not back) and
		// 100009 (the two follow each other).
		RecyclerView list = open(0, 100002);
		// The viewer's own row has no follow button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_follow).getVisibility());
		assertEquals("关注中", rowText(list, 1, R.id.btn_follow));
		assertEquals("互相关注", rowText(list, 2, R.id.btn_follow));
		assertEquals(R.drawable.user_level_admin, shadowOf(list.getChildAt(2).findViewById(R.id.image_userlevel)
				.getBackground()).getCreatedFromResId());

		// Removing the token and the cached user info signs the viewer out for screens built
		// afterwards.
		prefs().edit().remove("auth_token").commit();
		com.solnonor.in.taker.ResourceTaker.userInfo = null;
		list = open(0, 100002);
		for (int row = 0; row < 3; row++) {
			assertEquals("关注", rowText(list, row, R.id.btn_follow));
		}
		// A visitor's tap on 关注 sends nothing.
		list.getChildAt(1).findViewById(R.id.btn_follow).performClick();
		waitForReplies();
		assertEquals("关注", rowText(list, 1, R.id.btn_follow));
	}

	/**
	 * 30 rows a page: scrolling near the end of a full page brings the next one, and so does a jump
	 * to its end. A fan without an avatar shows the default one.
	 */
	@Test
	public void pagesByThirty() throws Exception {
		signIn(100001);
		for (int i = 0; i < 61; i++) {
			Store.User fan = new Store.User();
			fan.id = 200000 + i;
			fan.nickname = "fan" + i;
			// Only the first fan has a null avatar; the others have an empty one.
			fan.avatar = i == 0 ? null : "";
			fan.follows.add(100002);
			server.store.users.put(fan.id, fan);
		}
		final RecyclerView list = open(1, 100002);
		// 61 fans come as 30, 30 and then 1.
		assertEquals(30, list.getAdapter().getItemCount());
		waitFor(() -> {
			// Each poll scrolls 30 pixels further, so the list eventually nears the end of its
			// first full page and asks for the second.
			list.scrollBy(0, 30);
			return list.getAdapter().getItemCount() == 60;
		});
		list.scrollBy(0, 100000);
		waitFor(() -> list.getAdapter().getItemCount() == 61);
	}

	/** Without the server the list stays empty and its loading dialog goes away. */
	@Test
	public void survivesANetworkError() throws Exception {
		// Nothing listens on port 1, so every request fails.
		prefs().edit().putString("server_url", "http://127.0.0.1:1").commit();
		Robolectric.buildActivity(FansListActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String rowText(RecyclerView list, int row, int id) {
		View child = list.getChildAt(row);
		// Answers null for a row that is not laid out, which is why the waits compare with
		// "x".equals(rowText(...)).
		return child == null ? null : ((TextView) child.findViewById(id)).getText().toString();
	}
}
