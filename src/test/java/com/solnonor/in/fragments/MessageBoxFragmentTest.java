/*
 * Robolectric tests that drive the main screen's messages tab, either against the test server or
 * against rows stored straight on the device, and check rows, tabs, badges, deletion and the
 * screens a row opens. The server-backed tests first have other users act on the signed-in user
 * through othersFollowLikeAndComment, and a few set up their data directly instead. They then open
 * the screen through tapPush or openMessagesTab. Both helpers replace the shared activity field,
 * which badge reads, so one of them must run before any badge check. The receive helper fills the
 * device's history without any fetch, which lets the ordering and counting tests control each
 * row's type and time.
 */
package com.solnonor.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonor.in.AppTest;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.MainFragmentActivity;
import com.solnonor.in.PostDetailActivity;
import com.solnonor.in.R;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.db.History;
import com.solnonor.in.taker.ResourceTaker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/** The messages tab over the server's messages endpoint, signed in as user 100001. */
public class MessageBoxFragmentTest extends AppTest {

	/**
	 * The screen the last tapPush or openMessagesTab built; each call replaces it, and badge looks
	 * its views up here.
	 */
	private MainFragmentActivity activity;

	/**
	 * The user taps a push of this msg_type: the receiver starts the main screen, whose messages
	 * tab fetches the server's news first.
	 */
	private ListView tapPush(String msgType) throws Exception {
		// The extra is the JSON that a push carries, so the receiver sees a msg_type of the given
		// value.
		context().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_type\":\"" + msgType + "\"}"));
		// Runs the pending broadcast so the receiver's startActivity is recorded before it is read
		// back below.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Building from the started intent hands the receiver's extras to the screen, so it opens
		// where the push points.
		activity = Robolectric.buildActivity(MainFragmentActivity.class, started).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvMessage);
		// The fetch answers asynchronously, so rows appear only after its reply has been handled.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** The card that the signed-in user posted, which the others act on. */
	private int card;

	/** Other users act on the signed-in user and the card they posted through the server. */
	private void othersFollowLikeAndComment() throws Exception {
		signIn(100001);
		// The post_at value comes back later as the post_at extra of the detail screen.
		card = postCard(100001, "post_at=1765900000000");
		// Four actions give four history rows: a new fan, a like, a desire and a comment, which
		// spread over three tabs.
		postAs(100002, "/friends/add", "user_id=100001&app=msxx");
		postAs(100009, "/cards/like", "card_id=" + card);
		postAs(100003, "/cards/desire", "card_id=" + card);
		comment(100003, card, 0, "真香[微笑]");
	}

	/**
	 * The main screen started plainly, on its messages tab: the rows kept on the device, and for a
	 * signed-in user those that the tab's fetch brings, once its reply is in (the reply always
	 * stores the count of new fans).
	 */
	private ListView openMessagesTab() throws Exception {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		activity.findViewById(R.id.tab_message).performClick();
		// A signed-out screen makes no fetch, so there is nothing to wait for; a signed-in one is
		// done once fans_count is stored.
		waitFor(() -> !ResourceTaker.isLoggedIn() || prefs().contains("fans_count"));
		return (ListView) activity.findViewById(R.id.lvMessage);
	}

	/** Stores rows as a messages reply would bring them: {type, created_at} pairs. */
	private void receive(int... typesAndTimes) throws Exception {
		StringBuilder rows = new StringBuilder();
		// Pairs are read two at a time, so an odd count makes the last typesAndTimes[i + 1] throw
		// an out-of-bounds exception.
		for (int i = 0; i < typesAndTimes.length; i += 2) {
			rows.append(i == 0 ? "" : ",").append("{\"type\":").append(typesAndTimes[i])
					.append(",\"created_at\":").append(typesAndTimes[i + 1]).append(",\"description\":\"d\"}");
		}
		// receive(12, 1, 30, 4) stores
		// {"messages":[{"type":12,"created_at":1,"description":"d"},{"type":30,"created_at":4,"description":"d"}]}
		// without contacting the server.
		new ResourceTaker(context()).addNewMessage(new JSONObject("{\"messages\":[" + rows + "]}"));
	}

	/** The list's first row as it shows, once the list has laid its rows out again. */
	private View firstRow(ListView list) {
		// After a tab switch the list's new rows are laid out only when the main looper runs, so
		// without this child 0 could be a stale row.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(0);
	}

	private String badge(int id) {
		TextView badge = (TextView) activity.findViewById(id);
		// A hidden badge reads as "", so an empty string means no unread count and hidden badges
		// can be concatenated into one check.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void othersFollowLikeAndCommentShowInTheirTabsWithUnreadBadges() throws Exception {
		othersFollowLikeAndComment();
		ListView list = tapPush("praise");
		// Only the like and the desire land in the default tab; the comment and the follow go to
		// the comment and fans tabs.
		assertEquals(2, list.getChildCount());
		assertTrue(texts(list).contains("小编\n赞了你的美食"));
		assertTrue(texts(list).contains("Lily\n想吃你的美食"));
		assertEquals("1", badge(R.id.txtcommentNumber));

		activity.findViewById(R.id.btn_comment).performClick();
		assertEquals("", badge(R.id.txtcommentNumber));
		// The bracketed emotion name shows without its brackets, unlike the empty brackets in the
		// next test.
		assertTrue(texts(firstRow(list)).contains("Lily\n真香微笑"));
		activity.findViewById(R.id.btn_message).performClick();
		assertTrue(texts(firstRow(list)).contains("新的粉丝\n阿杰"));

		// Told once: a later fetch brings nothing new, and nothing opened is unread.
		list = tapPush("comment");
		// Still four rows after a second fetch, so the rows from the first fetch were not stored
		// again.
		assertEquals(4, new ResourceTaker(context()).getHistory().size());
		assertEquals("", badge(R.id.txtInteractiveNumber) + badge(R.id.txtMessageNumber) + badge(R.id.txtchatNumber));
	}

	/** Brackets with no emotion name between them are text: the row shows them as written. */
	@Test
	public void aCommentWithEmptyBracketsShowsInTheCommentTab() throws Exception {
		signIn(100001);
		comment(100003, postCard(100001, "post_at=1765900000000"), 0, "好吃[]");
		ListView list = openMessagesTab();
		activity.findViewById(R.id.btn_comment).performClick();
		assertTrue(texts(firstRow(list)).contains("Lily\n好吃[]\n"));
	}

	/** The screen turns while the tab's fetch is out: its reply is kept and shows on the new tab. */
	@Test
	public void aReplyAfterTheScreenTurnsIsKept() throws Exception {
		othersFollowLikeAndComment();
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// The store's lock is held across the click and the recreate, so the fetch's reply, which
		// needs the store, is handled only after the screen has turned.
		synchronized (server.store) {
			screen.get().findViewById(R.id.tab_message).performClick();
			screen.recreate();
		}
		// Lets the late reply arrive on the recreated screen before the tab is picked there again.
		waitForReplies();
		screen.get().findViewById(R.id.tab_message).performClick();
		waitForReplies();
		// This test never sets activity, so it reads the list from the fragment that now fills
		// main_content.
		View tab = screen.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		assertTrue(texts(tab.findViewById(R.id.lvMessage)).contains("小编\n赞了你的美食"));
	}

	@Test
	public void pickingTheTabFetchesWhatHappened() throws Exception {
		othersFollowLikeAndComment();
		ListView list = openMessagesTab();
		assertEquals(2, list.getChildCount());
		assertTrue(texts(list).contains("小编\n赞了你的美食"));
		assertEquals("1", badge(R.id.txtcommentNumber));
	}

	/** An invitee gives the user's id as their inviter's: the user's next fetch keeps the notice. */
	@Test
	public void theInviterIsToldOfTheReward() throws Exception {
		signIn(100001);
		postAs(100002, "/users/profile", "inviter_user_id=100001");
		openMessagesTab();
		// The notice is read from the local database through the ORMLite helper, not from the
		// screen.
		Dao<FriendNotification, Object> notifications = OpenHelperManager.getHelper(context(), DatabaseHelper.class)
				.getFriendNotificationDataDao();
		assertEquals(1, notifications.countOf());
		FriendNotification notice = notifications.queryForAll().get(0);
		assertTrue(notice.isInviteFriend);
		// uid holds the invitee, so the notice points back at the user who gave the code.
		assertEquals(100002, (int) notice.uid);
		assertEquals("阿杰填写了你的邀请码：经验+50  积分+20", notice.msg);
	}

	@Test
	public void tappingARowOpensItsSourceAndAFanCanBeFollowedBackAndUnfollowed() throws Exception {
		othersFollowLikeAndComment();
		ListView list = tapPush("comment");
		list.getChildAt(0).findViewById(R.id.content_layout).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PostDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		// A fragment's startActivityForResult puts the fragment's index in the upper 16 bits of
		// the request code, so masking leaves the fragment's own code of 214.
		assertEquals(214, detail.requestCode & 0xffff);
		assertEquals("msg", detail.intent.getStringExtra("source"));
		// The extras tie the detail screen back to the card, its owner, its post time and the
		// commenter 100003.
		assertEquals(card, detail.intent.getIntExtra("card_id", 0));
		assertEquals(100001, detail.intent.getIntExtra("user_id", 0));
		assertEquals(1765900000000L, detail.intent.getLongExtra("post_at", 0));
		assertEquals(100003, detail.intent.getIntExtra("userId", 0));
		assertEquals("Lily", detail.intent.getStringExtra("userName"));
		assertTrue(detail.intent.getBooleanExtra("from_comment", false));
		assertTrue(detail.intent.getBooleanExtra("message_box", false));

		activity.findViewById(R.id.btn_message).performClick();
		// Row 0 of the fans tab is 100002, whom the user does not follow yet.
		assertEquals("关注", text(firstRow(list), R.id.btn_follow));
		list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
		// The follow is checked in the server store first and only then in the row's label.
		waitFor(() -> server.store.follows(100001, 100002));
		waitFor(() -> "互相关注".equals(text(list.getChildAt(0), R.id.btn_follow)));

		// Tapping a mutual follow asks for confirmation instead of unfollowing at once.
		list.getChildAt(0).findViewById(R.id.btn_follow).performClick();
		assertTrue(dialogText().contains("确定取消关注"));
		clickInDialog("确定");
		waitFor(() -> !server.store.follows(100001, 100002));
		waitFor(() -> "关注".equals(text(list.getChildAt(0), R.id.btn_follow)));

		list.getChildAt(0).findViewById(R.id.imgAvatar).performClick();
		Intent diary = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiaryActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(100002, diary.getIntExtra("user_id", 0));
		assertEquals("阿杰", diary.getStringExtra("user_name"));
	}

	/** The user's finger drags a row of the list to the left. */
	private void swipeLeft(ListView list, int position) {
		View row = list.getChildAt(position);
		// The gesture starts 10 px from the list's right edge at the row's vertical centre and
		// moves 40 px and then 120 px left over 60 ms before lifting.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		// The events go to the list rather than the row, so the list's own touch handling must
		// turn the drag into a swipe of that row.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, x - 120, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x - 120, y, 0));
	}

	@Test
	public void clearingAfterConfirmingEmptiesATabAndDeletingRemovesOneRow() throws Exception {
		receive(12, 1, 12, 2, 12, 3, 30, 4, 22, 5);
		ListView list = openMessagesTab();
		// The three type-12 rows show newest first (times 3, 2, 1); types 30 and 22 wait in the
		// fans tab.
		assertEquals(3, list.getChildCount());
		// Swiping row 1 deletes time 2, which leaves times 3 and 1.
		swipeLeft(list, 1);
		View delete = list.getChildAt(1).findViewById(R.id.message_del_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(3L, (long) ((History) list.getAdapter().getItem(0)).time);
		assertEquals(1L, (long) ((History) list.getAdapter().getItem(1)).time);
		assertEquals(View.GONE, delete.getVisibility());

		activity.findViewById(R.id.btn_message).performClick();
		activity.findViewById(R.id.btn_del).performClick();
		clickInDialog("取消");
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_del).performClick();
		assertTrue(dialogText().contains("确认要清空"));
		clickInDialog("确定");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.message_null_hint).getVisibility());
		// Five stored, one deleted and two cleared leaves 2, so deleting and clearing both remove
		// stored history rows.
		assertEquals(2, new ResourceTaker(context()).getHistory().size());
	}

	@Test
	public void eachTypeShowsInItsTabNewestFirst() throws Exception {
		// Sorted into tabs newest first, the rows are interactive 12@2 and 1@1, comment 24@4 and
		// 3@3, chat 9@5, and fans 30@8, 22@7 and 4@6; types 8 and 2 show in no tab.
		receive(1, 1, 12, 2, 3, 3, 24, 4, 9, 5, 4, 6, 22, 7, 30, 8, 8, 9, 2, 10);
		ListView list = openMessagesTab();
		int[] tabs = { R.id.btn_Interactive, R.id.btn_comment, R.id.btn_chat, R.id.btn_message };
		String[] expected = { "12 1", "24 3", "9", "30 22 4" };
		// Rows older than a day show their date in their own time label.
		int[] timeLabels = { R.id.txtTime, R.id.appointment_txtTime, R.id.txtTime };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			if (i < timeLabels.length) {
				// The expected label formats item 0's time in the default time zone, the same one
				// the row is assumed to use.
				assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(((History) list.getAdapter().getItem(0)).time)),
						text(firstRow(list), timeLabels[i]));
			}
			StringBuilder types = new StringBuilder();
			for (int j = 0; j < list.getAdapter().getCount(); j++) {
				types.append(j == 0 ? "" : " ").append(((History) list.getAdapter().getItem(j)).type);
			}
			assertEquals(expected[i], types.toString());
		}
	}

	@Test
	public void unreadRowsAreCountedPerTabUntilTheTabOpens() throws Exception {
		// Two type-3 rows count 2 in the comment tab, type 9 counts 1 in chat, and types 4 and 30
		// count 2 in the fans tab.
		receive(3, 1, 3, 2, 9, 3, 4, 4, 30, 5);
		openMessagesTab();
		assertEquals("2", badge(R.id.txtcommentNumber));
		assertEquals("1", badge(R.id.txtchatNumber));
		assertEquals("2", badge(R.id.txtMessageNumber));

		activity.findViewById(R.id.btn_comment).performClick();
		assertEquals("", badge(R.id.txtcommentNumber));
		// A new screen keeps the comment badge hidden, so the opened state outlives the screen
		// while the other counts stay.
		openMessagesTab();
		assertEquals("", badge(R.id.txtcommentNumber));
		assertEquals("1", badge(R.id.txtchatNumber));
		assertEquals("2", badge(R.id.txtMessageNumber));
	}
}
