/*
 * Tests that broadcasts built from the push SDK's action and extra names, sent through the
 * application context, lead to the app's effects: a registration ID reaching the server's user
 * record, a friend-request notification adding a history entry, and an opened notification
 * starting the activity that its msg_type selects. The push helper sends one broadcast and then
 * idles the main looper, so the receiver has run before any assertion. Sign-in, the server store
 * and preferences come from AppTest.
 */
package com.solnonor.in.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.solnonor.in.AppTest;
import com.solnonor.in.EventActivity;
import com.solnonor.in.MainFragmentActivity;
import com.solnonor.in.db.History;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The push SDK's broadcasts, sent as the SDK would, reach the receiver the manifest registers. */
public class JPushMessageReceiverTest extends AppTest {

	private void push(String action, String extras) {
		// Every broadcast carries the same registration ID and title; the event test later finds
		// that title as the stored history description.
		context().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42").putExtra(JPushInterface.EXTRA_TITLE, "春季美食节"));
		// Idling the main looper delivers the queued broadcast; without it the next started
		// activity would not yet exist when a test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationUploadsThePushToken() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		signIn(100001);
		push(JPushInterface.ACTION_REGISTRATION_ID, null);
		// The check goes through waitFor, not a direct assertion, so the token may reach the
		// server's store after push returns.
		waitFor(() -> "reg-42".equals(server.store.user(100001).pushToken));
	}

	@Test
	public void aFriendRequestNotificationRefreshesTheHistory() throws Exception {
		// The push is the first thing of a fresh process: only the preferences hold the user.
		prefs().edit().putInt("user_id", 100001).putString("auth_token", server.store.user(100001).token).commit();
		// User 100002 asks first, so the history refresh that the "req" push triggers has an entry
		// to find, with uid 100002.
		postAs(100002, "/friends/add", "user_id=100001&app=msxx");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msg_type\":\"req\"}");
		waitFor(() -> new ResourceTaker(context()).getHistory().size() == 1);
		History fan = new ResourceTaker(context()).getHistory().get(0);
		assertEquals(30, (int) fan.type);
		assertEquals(100002, (int) fan.uid);
	}

	@Test
	public void anOpenedNotificationStartsTheScreenItsTypeNames() throws Exception {
		signIn(100001);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"praise\"}");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
		// A "praise" message opens MainFragmentActivity with push_type "Interactive" and the
		// fromPush flag set.
		assertEquals("Interactive", started.getStringExtra("push_type"));
		assertTrue(started.getBooleanExtra("fromPush", false));

		long now = System.currentTimeMillis() / 1000;
		// The same event is opened twice; each opening starts EventActivity, yet only one history
		// entry may result.
		for (int i = 0; i < 2; i++) {
			// A start a minute ago and an end an hour ahead put now inside the event's span, which
			// getOpenEvents later counts.
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"event\",\"id\":7,\"kind\":\"h5\",\"need_login\":1,"
					+ "\"start_time\":" + (now - 60) + ",\"end_time\":" + (now + 3600) + "}");
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(7, started.getIntExtra("eventid", 0));
			assertTrue(started.getBooleanExtra("need_login", false));
		}
		// The event is kept once, for the event lists, and counts as going on in its span.
		List<History> events = new ResourceTaker(context()).getHistory();
		assertEquals(1, events.size());
		assertEquals("春季美食节", events.get(0).description);
		assertEquals(1, new ResourceTaker(context()).getOpenEvents().size());
	}
}
