package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.DatabaseHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class MyFollowListActivityTest extends AppTest {

	private MyFollowListActivity activity;
	private RecyclerView list;

	/** The follows of the signed-in user, opened from their diary's follow count. */
	private List<String> open() throws Exception {
		MyDiaryActivityTest.row(openDiary(100001), 0).findViewById(R.id.layout_FollowCount).performClick();
		activity = started(MyFollowListActivity.class);
		list = activity.findViewById(R.id.rvFollowView);
		waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
		return rows();
	}

	/** The texts of the rows: a letter for a header, the name for a user. */
	@SuppressWarnings("unchecked")
	private List<String> rows() {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			TextView name = holder.itemView.findViewById(R.id.friend_card_text);
			texts.add((name == null ? (TextView) holder.itemView : name).getText().toString());
		}
		return texts;
	}

	/**
	 * Initials a-z head their own letter; digits and signs share "#" ahead of them, in a stable
	 * order. The side bar jumps to a letter, the search filters, a row opens the user's diary.
	 */
	@Test
	public void groupsJumpsSearchesAndOpensADiary() throws Exception {
		Store.User me = server.store.user(100001);
		me.follows.add(100009);
		me.follows.add(100003);
		me.follows.add(100002);
		follow(me, "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "9ge", "bo", "_x", "ba", "1a", "Ann");
		assertEquals("[#, 1a, 9ge, _x, A, 阿杰, Ann, B, b0, b1, b2, b3, b4, b5, b6, b7, ba, bo, L, Lily, X, 小编]",
				open().toString());

		final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
		assertTrue(layout.findLastVisibleItemPosition() < 20);
		View sideBar = activity.findViewById(R.id.follow_sider_text);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				5, sideBar.getHeight() - 1, 0));
		waitFor(() -> layout.findLastVisibleItemPosition() >= 20);

		EditText search = activity.findViewById(R.id.search_input);
		search.setText("li");
		waitFor(() -> rows().toString().equals("[Lily]"));
		assertEquals(View.GONE, sideBar.getVisibility());
		search.setText("");
		waitFor(() -> rows().size() == 22);

		list.getChildAt(5).findViewById(R.id.sliding_body).performClick();
		assertEquals(100002, shadowOf(activity).getNextStartedActivity().getIntExtra("user_id", 0));
	}

	/** A reply that cannot be read (a user without pinyin) keeps the stored follows and ends its transaction. */
	@Test
	public void keepsTheStoredFollowsWhenAReplyFails() throws Exception {
		Store.User me = server.store.user(100001);
		me.follows.add(100003);
		assertEquals("[L, Lily]", open().toString());
		server.store.user(100002).pinyin = null;
		me.follows.add(100002);
		assertEquals("[L, Lily]", open().toString());
		waitForReplies();
		assertFalse(OpenHelperManager.getHelper(context(), DatabaseHelper.class).getWritableDatabase().inTransaction());
		assertEquals("[L, Lily]", open().toString());
	}

	private void follow(Store.User me, String... pinyins) {
		for (int i = 0; i < pinyins.length; i++) {
			Store.User user = new Store.User();
			user.id = 200000 + i;
			user.nickname = pinyins[i];
			user.pinyin = pinyins[i];
			server.store.users.put(user.id, user);
			me.follows.add(user.id);
		}
	}
}
