/*
 * Tests the main screen's feed against the stub server: tabs, pull to refresh, paging, stale
 * replies, likes, comments, friend requests, city choice, linked screens, time labels and level
 * badges. The feed is a RecyclerView whose first two adapter positions are not posts, so post n
 * sits at position n + 2. postCards() seeds the server and open() builds the screen and waits for
 * the first page. Replies arrive off the main thread, so the tests mix waitFor, waitForReplies and
 * idle() to let both the network and the main looper settle before each assertion. route() and
 * delay() reach the server's endpoints by reflection to record requests or hold them back.
 */
package com.solnonor.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelrinor.util.CommentNameClickableSpan;
import com.pelrinor.util.CustomImageSpan;
import com.pelrinor.util.CustomTagShowingImageView;
import com.solnonor.in.AppTest;
import com.solnonor.in.CityChoiceActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.EventActivity;
import com.solnonor.in.MainFragmentActivity;
import com.solnonor.in.PostDetailActivity;
import com.solnonor.in.R;
import com.solnonor.in.ShareCardActivityV3;
import com.solnonor.in.db.City;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.History;
import com.solnonor.in.db.Post;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store;
import stubserver.StubServer;

public class DiscoverV4FragmentTest extends AppTest {

	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity activity;

	/**
	 * Opens the main screen, whose first tab is the feed, and waits for the first page, which the
	 * feed asks for 300 ms after it shows: the reply to what it asked for sooner comes in first.
	 */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		activity = controller.get();
		waitForReplies();
		// Idling 400 ms passes the feed's 300 ms delay, so its first-page request is sent before
		// waitForFeed checks the spinner.
		idle(400);
		waitForFeed();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits until the server's reply is in the list: the feed's spinner, turned on by the tab
	 * switch, the pull or the empty cache, goes off only once the reply has replaced the posts.
	 */
	private void waitForFeed() throws Exception {
		waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
		// This lets the list apply the posts that the reply brought before a test reads the rows.
		idle(50);
	}

	/**
	 * Drags the feed down from its top as a finger does, which turns the widget's spinner on; then
	 * tells the widget's listener, as the widget does when its circle's animation ends, which takes
	 * drawing that a test does not do.
	 */
	private void pullToRefresh() throws Exception {
		// A pull starts a refresh only from the top of the list.
		list().scrollToPosition(0);
		idle(50);
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
		long down = SystemClock.uptimeMillis();
		// The drag sends a DOWN at y 100, MOVEs from 120 to 480, and an UP at 500: 21 events over
		// 400 px. Each event is stamped down + y, so the finger moves 1 px per millisecond.
		for (int y = 100; y <= 500; y += 20) {
			int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 500 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, action, 100, y, 0));
		}
		assertTrue(swipe.isRefreshing());
		((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
		waitForFeed();
	}

	private RecyclerView list() {
		return (RecyclerView) activity.findViewById(R.id.lvDiscover);
	}

	private int postCount() {
		// The two rows at the top are not posts; position 0 holds the event banner, as
		// opensShareAndTheLinkedScreens shows.
		return list().getAdapter().getItemCount() - 2;
	}

	/** The card row of the index-th post, scrolled into view. */
	private View card(int index) {
		list().scrollToPosition(index + 2);
		idle(50);
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
		// why the scroll is followed by an idle.
		return list().findViewHolderForAdapterPosition(index + 2).itemView;
	}

	private Post post(int index) {
		// Each card's like button carries its Post as its tag.
		return (Post) card(index).findViewById(R.id.btnLike).getTag();
	}

	private List<Integer> cardIds() {
		List<Integer> ids = new ArrayList<Integer>();
		// Each post(i) scrolls to that row, so ids are read even for posts far below the screen.
		for (int i = 0; i < postCount(); i++) {
			ids.add(post(i).cardId);
		}
		return ids;
	}

	/** The comment lines under a card. */
	private static List<TextView> commentRows(View card) {
		LinearLayout rows = card.findViewById(R.id.layoutScore);
		List<TextView> found = new ArrayList<TextView>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			found.add((TextView) rows.getChildAt(i));
		}
		return found;
	}

	/** The view of a dialog (or any tree) showing exactly this text. */
	private static View withText(View root, String text) {
		// The search is depth-first in child order and returns the first match, or null when
		// nothing shows exactly this text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This is false when no dialog has been shown yet.
		return dialog != null && withText(dialog.getWindow().getDecorView(), text) != null;
	}

	private void pickTab(String name) throws Exception {
		activity.findViewById(R.id.txtTitle).performClick();
		// Each name in the type menu carries four trailing spaces, and withText only matches whole
		// text.
		withText(activity.findViewById(R.id.layoutSwitchType), name + "    ").performClick();
		idle(50);
		waitForFeed();
	}

	/** The cards posted by postCards(), by what they show. */
	private int lunch, barbecue, pork, brunch, noodles, rant;

	/**
	 * The feed's cards, posted as their users' apps do, recommended in turn as they come (the
	 * latest first): with all, Lily's lunch and 阿杰's barbecue; then 小编's pork, Lily's brunch,
	 * 阿杰's noodles that 小满 likes and comments on and 阿杰 answers, and 小满's rant, which two
	 * like and everyone comments on.
	 */
	private void postCards(boolean all) throws Exception {
		// With all set, two newer cards are added (lunch, then barbecue), which the latest tab
		// lists first.
		if (all) {
			lunch = postCard(100003, "type=2&city_code=010&post_at=1765990000000");
			barbecue = postCard(100002, "comment=烧烤配啤酒&rest_name=老街烧烤&type=4&city_code=021&post_at=1765980000000", "夜宵", "烧烤");
		}
		pork = postCard(100009, "comment=本周推荐：本帮红烧肉&rest_name=老吉士&type=3&city_code=021&post_at=1765770000000");
		brunch = postCard(100003, "comment=周末的早午餐&type=1&city_code=010&post_at=1765860000000", "早午餐");
		noodles = postNoodles();
		rant = postCard(100001, "comment=排队两小时，味道一般&rest_name=网红甜品店&kind=0&type=5&city_code=021&post_at=1765900000000", "甜品");
		postAs(100003, "/cards/like", "card_id=" + rant);
		postAs(100002, "/cards/like", "card_id=" + rant);
		comment(100002, rant, 0, "同感");
		comment(100003, rant, 0, "我也排过");
		comment(100001, rant, 100003, "下次不去了");
		// The rant ends with four comments, so its card shows only the last three plus a link to
		// all of them.
		comment(100009, rant, 0, "收到反馈[憨笑]");
	}

	@Test
	public void showsTheFeedSignedOut() throws Exception {
		postCards(false);
		open();
		assertEquals("推荐", text(activity, R.id.txtTitle));
		assertEquals("全国", text(activity, R.id.btnCity));
		// The recommend feed: curated cards, the latest recommendation first.
		assertEquals(List.of(noodles, brunch, pork), cardIds());
		View card = card(0);
		assertEquals("阿杰", text(card, R.id.card_nick_name));
		assertEquals("宵夜", text(card, R.id.txttimetype));
		assertEquals(View.GONE, card.findViewById(R.id.btnAddFriend).getVisibility());
		TextView caption = card.findViewById(R.id.textview_ownercomment);
		assertEquals("深夜的微笑拉面，汤头浓郁", caption.getText().toString());
		// The caption shows the emotion's name without brackets, and one CustomImageSpan draws it.
		CustomImageSpan[] emotions = ((Spanned) caption.getText()).getSpans(0, caption.length(), CustomImageSpan.class);
		assertEquals(1, emotions.length);
		assertEquals(1, ((LinearLayout) card.findViewById(R.id.layoutWant)).getChildCount());
		assertEquals("赞 1", text(card, R.id.btnLike));
		List<TextView> comments = commentRows(card);
		assertEquals("小满：看起来好好吃", comments.get(0).getText().toString());
		assertEquals("阿杰 回复 小满：下次一起去呲牙", comments.get(1).getText().toString());
		CustomTagShowingImageView photo = card.findViewById(R.id.imgDish);
		waitFor(photo::getShowTags);
		// A card of many comments shows the last three and a link to all.
		pickTab("吐嘈");
		card = card(0);
		assertEquals(3, commentRows(card).size());
		assertEquals("查看全部4条评论", text(card, R.id.txtShowAllComment));
		assertEquals("小编：收到反馈憨笑", commentRows(card).get(2).getText().toString());
	}

	@Test
	public void switchesTabsRefreshesAndLoadsMore() throws Exception {
		postCards(true);
		signIn(100001);
		open();
		pickTab("吐嘈");
		assertEquals(List.of(rant), cardIds());
		pickTab("关注");
		assertEquals(List.of(rant), cardIds());
		pickTab("最新");
		// The latest tab lists cards newest first by post_at: lunch at …990, barbecue at …980,
		// then noodles, rant at …900, brunch at …860 and pork at …770.
		assertEquals(List.of(lunch, barbecue, noodles, rant, brunch, pork), cardIds());
		// Pulling to refresh fetches the feed again, with what changed on the server.
		int newest = postCard(100002, "post_at=1766000000000");
		pullToRefresh();
		assertEquals(newest, (int) post(0).cardId);
		int[] older = new int[16];
		for (int i = 0; i < 16; i++) {
			// The post_at values …701 to …716 are older than every other card, so these 16 cards
			// fill the tail of the latest feed.
			older[i] = postCard(100003, "post_at=" + (1765000000701L + i));
		}
		pickTab("推荐");
		// Switching away and back reloads the latest tab from its first page, which holds 15
		// posts.
		pickTab("最新");
		assertEquals(15, postCount());
		// The next page of the latest feed is asked for with its own cursor, not the recommend one.
		List<String> cursors = Collections.synchronizedList(new ArrayList<String>());
		StubServer.Endpoint latest = route("/v2/discover/latest");
		// The wrapper records the cursor parameter and hands the request on unchanged. The list is
		// synchronized because the server calls this off the test thread.
		server.route("/v2/discover/latest", request -> {
			cursors.add(request.param("last_receive_card_id"));
			return latest.handle(request);
		});
		// Scrolling to the 15th post, the last on the page, is what asks for the next page.
		card(14);
		waitFor(() -> postCount() == 23);
		// The full list is 7 + 16 = 23 cards, so the second page brings 8 and ends with the three
		// oldest.
		assertEquals(List.of(older[2], older[1], older[0]), cardIds().subList(20, 23));
		// Exactly one next-page request was sent, and its last_receive_card_id was 0.
		assertEquals(List.of("0"), cursors);
	}

	/** A reply that comes in after its tab was left stays out of the tab picked since. */
	@Test
	public void aLateReplyOfATabLeftIsNotShown() throws Exception {
		postCards(true);
		int[] older = new int[16];
		for (int i = 0; i < 16; i++) {
			older[i] = postCard(100003, "post_at=" + (1765000000701L + i));
		}
		signIn(100001);
		delay("/v2/discover/recommend");
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		activity = controller.get();
		idle(400);
		// The tab is switched while the delayed recommend reply is still held back, so that reply
		// arrives late.
		pickTab("最新");
		waitForReplies();
		assertEquals(lunch, (int) post(0).cardId);
		// The cache for the latest tab must also still hold its own reply, with lunch first.
		assertEquals(lunch, (int) new ResourceTaker(activity).getPostInList("discover_latest").get(0).cardId);
		// The same for the next page.
		delay("/v2/discover/latest");
		card(14);
		pickTab("吐嘈");
		waitForReplies();
		assertEquals(List.of(rant), cardIds());
	}

	/** Answers this endpoint's requests a second late, while the server answers the others. */
	private void delay(String path) throws Exception {
		StubServer.Endpoint endpoint = route(path);
		server.route(path, request -> {
			// Object.wait on the store gives up its monitor for up to a second, so other endpoints
			// can answer while this one waits.
			server.store.wait(1000);
			return endpoint.handle(request);
		});
	}

	@SuppressWarnings("unchecked")
	private StubServer.Endpoint route(String path) throws Exception {
		// The endpoint is read from the server's private routes map, so the wrappers above can
		// delegate to it.
		return ((Map<String, StubServer.Endpoint>) field(server, "routes")).get(path);
	}

	@Test
	public void likeShowsAtOnceAndOnTheServer() throws Exception {
		postCards(false);
		Store.User me = signIn(100003);
		// The experience is read before the like so the reward can be measured as +1.
		int exp = me.exp;
		open();
		View card = card(2);
		assertEquals(pork, (int) post(2).cardId);
		card.findViewById(R.id.btnLike).performClick();
		idle(50);
		// The row is looked up again because the like may have rebound it.
		card = card(2);
		assertEquals("赞了 1", text(card, R.id.btnLike));
		assertTrue(card.findViewById(R.id.btnLike).isSelected());
		assertEquals(1, ((LinearLayout) card.findViewById(R.id.layoutWant)).getChildCount());
		waitFor(() -> server.store.cards.get(pork).likers.contains(me.id));
		// The card's first like is rewarded.
		waitFor(() -> dialogShows("抢沙发"));
		assertEquals(exp + 1, me.exp);
		// The like stays in the cached feed.
		assertTrue(new ResourceTaker(activity).getPostInList("discover_recommend").get(2).like);
	}

	@Test
	public void commentsAndRepliesAreStored() throws Exception {
		postCards(false);
		Store.User me = signIn(100003);
		open();
		card(0).findViewById(R.id.btn_comment).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutComment).getVisibility());
		EditText edit = activity.findViewById(R.id.edComment);
		// Robolectric's activity knows of focus only as a test tells it.
		assertTrue(edit.isFocused());
		shadowOf(activity).setCurrentFocus(edit);
		assertEquals("评论", edit.getHint().toString());
		edit.setText("好吃");
		// The emotion picker puts an emotion's name at the cursor.
		activity.findViewById(R.id.btnEmotion).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmotion).getVisibility());
		idle(50);
		// The cursor is put at the end so the emotion's name goes after 好吃.
		edit.setSelection(edit.length());
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vpEmotion)).getChildAt(0);
		((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("好吃[微笑]", edit.getText().toString());
		activity.findViewById(R.id.btnComment).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.layoutComment).getVisibility());
		Store.Card card = server.store.cards.get(noodles);
		waitFor(() -> card.comments.size() == 3);
		assertEquals("好吃[微笑]", card.comments.get(2).content);
		// A comment made from the card's comment button has a parentUserId of 0, meaning it
		// answers no one.
		assertEquals(0, card.comments.get(2).parentUserId);
		// The new comment is the third row, and the row drops the brackets that the stored content
		// keeps.
		assertEquals("Lily：好吃微笑", commentRows(card(0)).get(2).getText().toString());
		// Tapping someone else's comment answers them.
		commentRows(card(0)).get(0).performClick();
		assertEquals("回复 小满:", edit.getHint().toString());
		edit.setText("一起");
		activity.findViewById(R.id.btnComment).performClick();
		waitFor(() -> card.comments.size() == 4);
		assertEquals(100001, card.comments.get(3).parentUserId);
		Store.Happening told = server.store.happenings.get(server.store.happenings.size() - 1);
		assertEquals(List.of("comment", me.id, 100001, "一起"),
				List.of(told.kind, told.actorId, told.targetUserId, told.text));
		assertEquals("Lily 回复 小满：一起", commentRows(card(0)).get(2).getText().toString());
		// The cached feed catches up with the server's four comments some time after the list
		// does.
		waitFor(() -> new ResourceTaker(activity).getPostInList("discover_recommend").get(0).comments.size() == 4);
	}

	@Test
	public void deletesOwnComment() throws Exception {
		postCards(false);
		signIn(100001);
		// This is 阿杰's reply, which has to become the only comment once 小满's own is deleted.
		int reply = server.store.cards.get(noodles).comments.get(1).id;
		open();
		commentRows(card(0)).get(0).performClick();
		clickInDialog("删除");
		// The row goes at once, before the server confirms the deletion.
		assertEquals(1, commentRows(card(0)).size());
		waitFor(() -> server.store.cards.get(noodles).comments.size() == 1);
		assertEquals(reply, server.store.cards.get(noodles).comments.get(0).id);
	}

	@Test
	public void copiesACommentToTheClipboard() throws Exception {
		postCards(false);
		open();
		commentRows(card(0)).get(1).performLongClick();
		ListView menu = (ListView) ((ViewGroup) dialogView().findViewById(android.R.id.content)).getChildAt(0);
		menu.getAdapter().getView(0, null, menu).performClick();
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the stored text with its brackets, unlike the row, which drops them.
		assertEquals("下次一起去[呲牙]", clipboard.getText().toString());
	}

	@Test
	public void sendsAFriendRequest() throws Exception {
		postCards(false);
		Store.User me = signIn(100003);
		open();
		View button = card(0).findViewById(R.id.btnAddFriend);
		assertEquals("加好友", ((TextView) button).getText().toString());
		button.performClick();
		editText(dialogView()).setText("我是Lily");
		clickInDialog("发送");
		waitFor(() -> me.follows.contains(100002));
		assertEquals("我是Lily", server.store.happenings.get(server.store.happenings.size() - 1).text);
		waitFor(() -> "验证中".equals(text(card(0), R.id.btnAddFriend)));
		// Once a request is pending, the button no longer responds, so it cannot send again.
		assertFalse(card(0).findViewById(R.id.btnAddFriend).hasOnClickListeners());
	}

	/** Whom the friends tab has loaded as followed gets no add-friend button, and their remark. */
	@Test
	public void followedUsersShowTheirRemarkAndNoAddFriend() throws Exception {
		postCards(false);
		Store.User me = signIn(100003);
		me.follows.add(100002);
		me.remarks.put(100002, "杰哥");
		open();
		activity.findViewById(R.id.tab_friends).performClick();
		// The friends tab has to store the follow locally before the feed can tell whom the user
		// follows.
		waitFor(() -> new ResourceTaker(activity).getMyFollow().size() == 1);
		activity.findViewById(R.id.tab_discover).performClick();
		// Refreshing rebinds the cards so they use the follow list just loaded.
		pullToRefresh();
		assertEquals(View.GONE, card(0).findViewById(R.id.btnAddFriend).getVisibility());
		assertEquals("杰哥", text(card(0), R.id.card_nick_name));
		// Card 2 is pork, by 100009, whom this user does not follow.
		assertEquals(View.VISIBLE, card(2).findViewById(R.id.btnAddFriend).getVisibility());
	}

	@Test
	public void choosesTheCityAndLocates() throws Exception {
		DatabaseHelper db = OpenHelperManager.getHelper(context(), DatabaseHelper.class);
		db.getCitiesDataDao().create(city("上海市", "shanghai", "021"));
		db.getCitiesDataDao().create(city("北京市", "beijing", "010"));
		// These saved location values give the screen a location in 上海市 before it opens.
		prefs().edit().putString("amap_lat", "31.23").putString("amap_lon", "121.47")
				.putString("amap_city", "上海市").putString("amap_address", "南京西路 1 号").commit();
		open();
		waitFor(() -> ResourceTaker.MY_LOCATION != null && ResourceTaker.MY_LOCATION.address != null);
		// The located city's name is matched to the cities table, which yields 021.
		assertEquals("021", ResourceTaker.MY_LOCATION.cityCode);
		activity.findViewById(R.id.btnCity).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CityChoiceActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("021", request.intent.getStringExtra("city_code"));
		assertTrue(request.intent.getBooleanExtra("formdiscover", false));
		// The city screen offers 全国, then the located city, then the rest, and answers the code.
		CityChoiceActivity choice = Robolectric.buildActivity(CityChoiceActivity.class, request.intent).setup().get();
		ListView cities = (ListView) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		// Row 0 is 全国 and row 1 is the located city, so position 2 is 北京市.
		assertEquals("上海市", cities.getAdapter().getItem(1));
		cities.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		// The city button shows the name without its trailing 市.
		assertEquals("北京", text(activity, R.id.btnCity));
		assertEquals("010", ResourceTaker.DISCOVER_LOCATION.cityCode);
		// This release balances the getHelper call at the start of the test.
		OpenHelperManager.releaseHelper();
	}

	private static City city(String name, String pinyin, String code) {
		City city = new City();
		city.city_name = name;
		city.city_pinyin = pinyin;
		city.city_code = code;
		return city;
	}

	@Test
	public void opensShareAndTheLinkedScreens() throws Exception {
		postCards(false);
		signIn(100003);
		History event = new History();
		event.type = 8;
		event.cardId = 1;
		event.eventId = 7;
		event.nickname = "promo";
		event.eventUrl = "http://127.0.0.1/e?id=7";
		event.avatar = server.store.url("/files/dish2.png");
		event.eventStartTime = System.currentTimeMillis() / 1000 - 60;
		// The event runs from a minute ago to an hour from now, so its banner is current.
		event.eventFinishTime = System.currentTimeMillis() / 1000 + 3600;
		OpenHelperManager.getHelper(context(), DatabaseHelper.class).getHistoryDataDao().create(event);
		OpenHelperManager.releaseHelper();
		// Timer threads that already exist are noted so the banner's new ones can be told apart
		// afterwards.
		Set<Thread> timers = timers();
		open();
		View card = card(0);
		card.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCardActivityV3.class.getName(), share.getComponent().getClassName());
		assertEquals(noodles, (int) ((Post) share.getSerializableExtra("post")).cardId);
		assertEquals(List.of("min", "shareDetialCard"), List.of(share.getStringExtra("from"), share.getStringExtra("sharetype")));
		card.findViewById(R.id.card_avatar).performClick();
		assertOpened(DiaryActivity.class, "user_id", 100002, "user_name", "阿杰");
		((ViewGroup) card.findViewById(R.id.layoutWant)).getChildAt(0).performClick();
		assertOpened(DiaryActivity.class, "user_id", 100001, "user_name", "小满");
		TextView row = commentRows(card).get(1);
		((Spanned) row.getText()).getSpans(0, 2, CommentNameClickableSpan.class)[0].onClick(row);
		assertOpened(DiaryActivity.class, "user_id", 100002, "user_name", "阿杰");
		card.findViewById(R.id.btnDetail).performClick();
		assertOpened(PostDetailActivity.class, "card_id", noodles, "user_id", 100002);
		list().scrollToPosition(0);
		idle(50);
		View banner = ((ViewGroup) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vpEvent)).getChildAt(0);
		banner.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
		// The token is appended with & because the event URL already has a query.
		assertEquals("http://127.0.0.1/e?id=7&auth_token=token-100003", opened.getStringExtra("url"));
		assertEquals(7, opened.getIntExtra("eventid", 0));
		// The banner's turning stops with the screen.
		Set<Thread> turning = timers();
		turning.removeAll(timers);
		assertFalse(turning.isEmpty());
		controller.pause().stop().destroy();
		// Destroying the screen must end every Timer thread the banner started.
		waitFor(() -> turning.stream().noneMatch(Thread::isAlive));
	}

	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" followed by a number unless it is given a
			// name.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private void assertOpened(Class<?> screen, String key1, Object value1, String key2, Object value2) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The extras are compared boxed, so an int value has to match an Integer in the bundle.
		assertEquals(List.of(value1, value2), List.of(intent.getExtras().get(key1), intent.getExtras().get(key2)));
	}

	/** After a cold start with an empty cache, the end of the first page loads the next. */
	@Test
	public void loadMoreFollowsThePageAndStopsAtTheEnd() throws Exception {
		postCards(false);
		for (int i = 0; i < 13; i++) {
			postCard(100002, "");
		}
		open();
		// The feed holds 16 posts here: the 13 blank cards, then noodles, brunch and pork. A
		// 15-post page therefore leaves a second page of one.
		assertEquals(15, postCount());
		// A finger takes a while to reach the end of the first page.
		idle(1000);
		card(14);
		waitFor(() -> postCount() == 16);
		assertEquals(noodles, (int) post(13).cardId);
		// The short page ends the list: at its end the footer goes after a while, and scrolling to
		// the end again asks for nothing more.
		card(15);
		View footer = activity.findViewById(R.id.footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// This waits at most 30 × 100 ms for the footer to go.
		for (int i = 0; i < 30 && footer.getVisibility() == View.VISIBLE; i++) {
			idle(100);
		}
		card(0);
		card(15);
		assertEquals(View.GONE, footer.getVisibility());
		// Scrolling away and back sends no new request, so the count stays at 16.
		assertEquals(16, postCount());
		// A refresh starts again at page 1, and the next page after it is page 2 again.
		pullToRefresh();
		assertEquals(15, postCount());
		card(14);
		waitFor(() -> postCount() == 16);
		// After the refresh, the next page is page 2 again, and its single post is pork.
		assertEquals(pork, (int) post(15).cardId);
	}

	@Test
	public void timeLabelsFollowTheAge() throws Exception {
		postCards(true);
		signIn(100001);
		open();
		long now = System.currentTimeMillis();
		// The times are changed on the server after open(), so they take effect when the tab is
		// loaded next.
		server.store.cards.get(noodles).postAt = now - 2000;
		server.store.cards.get(brunch).postAt = now - 30000;
		server.store.cards.get(pork).postAt = now - 150000;
		server.store.cards.get(barbecue).postAt = now - 3 * 3600000 - 1000;
		server.store.cards.get(lunch).postAt = now - 2 * 24 * 3600000L;
		pickTab("最新");
		// The list reorders by the new post_at values; rant, at …900, is now the oldest.
		assertEquals(List.of(noodles, brunch, pork, barbecue, lunch, rant), cardIds());
		assertEquals("刚刚", text(card(0), R.id.txtTime));
		// 30 s have passed, plus any time the test took, so 3 followed by one digit is allowed.
		assertTrue(text(card(1), R.id.txtTime).matches("3\\d秒前"));
		assertEquals("2分钟前", text(card(2), R.id.txtTime));
		// 2000 ms reads as 刚刚, and 150000 ms (2.5 minutes) as 2分钟前, so minutes round down. 3 h 1 s
		// reads as 3小时前.
		assertEquals("3小时前", text(card(3), R.id.txtTime));
		// At two days old the label becomes a date in the default time zone.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(now - 2 * 24 * 3600000L)),
				text(card(4), R.id.txtTime));
	}

	@Test
	public void levelFollowsExperience() throws Exception {
		postCards(true);
		server.store.user(100001).exp = 49;
		server.store.user(100002).exp = 50;
		server.store.user(100003).exp = 8000;
		signIn(100001);
		open();
		pickTab("最新");
		AQuery images = new AQuery(activity);
		assertLevel(images, card(0), R.drawable.user_level9);
		assertLevel(images, card(1), R.drawable.user_level2);
		assertLevel(images, card(3), R.drawable.user_level1);
		// In the latest order, card 0 is lunch by 100003 (8000 exp, level 9) and card 1 is
		// barbecue by 100002 (50 exp, level 2). Card 3 is rant by 100001 (49 exp, level 1), and
		// card 5 is pork by 100009, which shows the admin badge.
		assertLevel(images, card(5), R.drawable.user_level_admin);
	}

	private static void assertLevel(AQuery images, View card, int drawable) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_userlevel)).getDrawable()).getBitmap();
		// assertSame requires the very Bitmap object from AQuery's cache, not an equal copy.
		assertSame(images.getCachedImage(drawable), shown);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's runtime class, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
