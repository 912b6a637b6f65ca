package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.ui.ListSideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class FansAndFollowSubFragmentTest extends AppTest {

	private MainFragmentActivity activity;

	/** The friends tab signed in as 100001, whose follows and fans the server holds. */
	private void openFriends(int[] follows, int[] fans) {
		for (int id : follows) {
			server.store.user(100001).follows.add(id);
		}
		for (int id : fans) {
			server.store.user(id).follows.add(100001);
		}
		activity = openTab(100001, R.id.tab_friends);
	}

	/** The page of the follows (0) or of the fans (1). */
	private View page(int kind) {
		Fragment tab = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			tab = fragment instanceof MainFragmentActivity.FriendsTab ? fragment : tab;
		}
		return tab.getChildFragmentManager().getFragments().get(kind).getView();
	}

	private ListView list(int kind) {
		return (ListView) page(kind).findViewById(R.id.friend_list);
	}

	/** The rows as they read: a letter, or a name and its button. */
	private List<String> rows(int kind) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(kind);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.friend_card_text);
			rows.add(name == null ? ((TextView) row).getText().toString()
					: name.getText() + " " + ((TextView) row.findViewById(R.id.btn_follow)).getText());
		}
		return rows;
	}

	private View button(int kind, int row) {
		return list(kind).getAdapter().getView(row, null, list(kind)).findViewById(R.id.btn_follow);
	}

	/** Touches the side bar on the letter-th of its letters, count in all. */
	private void touchLetter(int kind, int letter, int count) {
		ListSideBar bar = (ListSideBar) page(kind).findViewById(R.id.friend_sider_text);
		float y = bar.getHeight() * (letter + 0.5f) / count;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Both lists grouped by pinyin, the letter bar, local search, follow and unfollow. */
	@Test
	public void listsGroupsSearchesAndFollows() throws Exception {
		openFriends(new int[] { 100002, 100003 }, new int[] { 100002, 100009 });
		waitFor(() -> rows(0).size() == 4 && rows(1).size() == 4);
		assertEquals(List.of("A", "阿杰 互相关注", "L", "Lily 关注中"), rows(0));
		assertEquals(List.of("A", "阿杰 互相关注", "X", "小编 关注"), rows(1));
		touchLetter(0, 1, 2);
		assertEquals(2, list(0).getSelectedItemPosition());

		((EditText) page(0).findViewById(R.id.search_input)).setText("li");
		assertEquals(List.of("Lily 关注中"), rows(0));
		((EditText) page(0).findViewById(R.id.search_input)).setText("");
		assertEquals(4, rows(0).size());

		button(1, 3).performClick();
		waitFor(() -> rows(1).contains("小编 互相关注"));
		assertTrue(server.store.follows(100001, 100009));
		button(0, 3).performClick();
		clickInDialog("确定");
		waitFor(() -> rows(0).equals(List.of("A", "阿杰 互相关注", "X", "小编 互相关注")));
		assertFalse(server.store.follows(100001, 100003));
	}

	/** The screen turns: each page comes back with its own list. */
	@Test
	public void bothListsComeBackWhenTheScreenTurns() throws Exception {
		openFriends(new int[] { 100002, 100003 }, new int[] { 100002, 100009 });
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		screen.get().findViewById(R.id.tab_friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.recreate();
		activity = screen.get();
		waitFor(() -> rows(0).size() == 4 && rows(1).size() == 4);
		assertEquals(List.of("A", "阿杰 互相关注", "L", "Lily 关注中"), rows(0));
		assertEquals(List.of("A", "阿杰 互相关注", "X", "小编 关注"), rows(1));
	}

	/** A user without a phone number in the reply: the list's update is undone as a whole. */
	@Test
	public void aFailedUpdateEndsItsTransaction() throws Exception {
		server.store.user(100003).phone = null;
		openFriends(new int[] { 100003 }, new int[] { 100003 });
		waitForReplies();
		assertFalse(OpenHelperManager.getHelper(context(), DatabaseHelper.class).getWritableDatabase().inTransaction());
	}

	/**
	 * Names group under their pinyin's initial, digits and signs under "#" first, in their order;
	 * after a reload the letter bar still lands on its letter's row.
	 */
	@Test
	public void groupsByPinyinAcrossReloads() throws Exception {
		server.store.user(100003).pinyin = "8lily";
		server.store.user(100002).pinyin = "9ajie";
		openFriends(new int[] { 100002, 100003, 100009 }, new int[0]);
		waitFor(() -> rows(0).size() == 5);
		assertEquals(List.of("#", "Lily 关注中", "阿杰 关注中", "X", "小编 关注中"), rows(0));
		button(0, 2).performClick();
		clickInDialog("确定");
		waitFor(() -> rows(0).size() == 4);
		touchLetter(0, 1, 2);
		assertEquals(2, list(0).getSelectedItemPosition());
		assertEquals("X", rows(0).get(2));
	}
}
