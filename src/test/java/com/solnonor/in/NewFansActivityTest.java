package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.taker.ResourceTaker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NewFansActivityTest extends AppTest {

	@Test
	public void followsANewFanBack() throws Exception {
		signIn(100001);
		server.store.user(100002).follows.add(100001);
		DatabaseHelper db = OpenHelperManager.getHelper(context(), DatabaseHelper.class);
		new ResourceTaker(context()).addPendingFriend(new JSONObject().put("id", 100002).put("nickname", "阿杰"));
		new ResourceTaker(context()).addFriendNotification(new FriendNotification());

		NewFansActivity activity = Robolectric.buildActivity(NewFansActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.friend_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("阿杰", ((TextView) list.getChildAt(0).findViewById(R.id.friend_card_text)).getText().toString());
		assertTrue(db.getFriendNotificationDataDao().queryForAll().get(0).read);
		assertEquals("关注", followText(list));

		list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
		waitFor(() -> "互相关注".equals(followText(list)));
		assertTrue(server.store.follows(100001, 100002));
	}

	private static String followText(ListView list) {
		return ((TextView) list.getChildAt(0).findViewById(R.id.btn_follow)).getText().toString();
	}
}
