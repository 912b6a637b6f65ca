/*
 * Follows the path of a new follower. User 100002 follows 100001 on the stub server, and the
 * messages tab then stores one fan under fans_count. The friends tab shows that count and hides it
 * once the new fans entry is opened. NewFansActivity lists the fan, marks the stored friend
 * notification read, and follows back, which turns the button to 互相关注 and sets the relation on the
 * server.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;

public class NewFansActivityTest extends AppTest {

	/** 阿杰 follows: the messages tab takes the news, the friends tab counts and opens the new fan. */
	@Test
	public void followsANewFanBack() throws Exception {
		// Made before the tab opens, so that the first load already sees the new fan.
		postAs(100002, "/friends/add", "user_id=100001");
		MainFragmentActivity main = openTab(100001, R.id.tab_message);
		waitFor(() -> prefs().getInt("fans_count", 0) == 1);
		DatabaseHelper db = OpenHelperManager.getHelper(context(), DatabaseHelper.class);
		// A friend notice, as an invitee's reward brings one: the new fans screen marks it read.
		new ResourceTaker(context()).addFriendNotification(new FriendNotification());
		main.findViewById(R.id.tab_friends).performClick();
		// Runs pending main-looper work so the friends tab has set the count before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = main.findViewById(R.id.txt_newfans_Number);
		assertEquals("1", count.getText().toString());
		main.findViewById(R.id.layout_add_fans).performClick();
		assertEquals(View.GONE, count.getVisibility());

		NewFansActivity activity = started(NewFansActivity.class);
		final ListView list = activity.findViewById(R.id.friend_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("阿杰", ((TextView) list.getChildAt(0).findViewById(R.id.friend_card_text)).getText().toString());
		assertTrue(db.getFriendNotificationDataDao().queryForAll().get(0).read);
		// 关注 before following back; the label becomes 互相关注 only once the server answers, hence the
		// wait below.
		assertEquals("关注", followText(list));

		list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "互相关注".equals(followText(list)));
		assertTrue(server.store.follows(100001, 100002));
	}

	private static String followText(ListView list) {
		return ((TextView) list.getChildAt(0).findViewById(R.id.btn_follow)).getText().toString();
	}
}
