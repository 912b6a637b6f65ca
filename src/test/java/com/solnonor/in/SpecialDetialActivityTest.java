package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solnonor.in.db.Post;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import stubserver.Store;

public class SpecialDetialActivityTest extends AppTest {

	private SpecialDetialActivity activity;

	/** Opens a topic as the find tab does, and waits for its first page. */
	private void open(int topic, int shareId) throws Exception {
		Intent intent = new Intent(context(), SpecialDetialActivity.class).putExtra("specialid", topic)
				.putExtra("shareid", shareId);
		firstPage(Robolectric.buildActivity(SpecialDetialActivity.class, intent).setup().get());
	}

	/** The topic screen once its first page has come. */
	private void firstPage(SpecialDetialActivity screen) throws Exception {
		activity = screen;
		waitFor(() -> list().getAdapter().getCount() > 0);
	}

	private ListView list() {
		return activity.findViewById(R.id.lvDiscover);
	}

	/** The list's row at a position, scrolled into sight and laid out. */
	private View row(int position) {
		list().setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/** The comment lines under a card. */
	private static TextView comment(View row, int index) {
		return (TextView) ((LinearLayout) row.findViewById(R.id.layoutScore)).getChildAt(index);
	}

	/** Writes a comment in the open comment bar and sends it. */
	private void send(String text) {
		EditText edit = activity.findViewById(R.id.edComment);
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
		activity.findViewById(R.id.btnComment).performClick();
	}

	/** 阿杰's two cards of the 夜宵 topic, posted by postCards(). */
	private int barbecue, noodles;

	/**
	 * 阿杰 posts the topic's cards, as his app does: noodles, which 小满 likes and comments on and
	 * 阿杰 answers, then a barbecue.
	 */
	private void postCards() throws Exception {
		noodles = postNoodles();
		barbecue = postCard(100002, "comment=烧烤配啤酒&rest_name=老街烧烤&type=4&city_code=021&post_at=1765980000000", "夜宵", "烧烤");
	}

	@Test
	public void showsTheTopicPagesOnScrollAndSwitchesToTheGrid() throws Exception {
		postCards();
		// The Shanghai user 100003 posts ten newer cards of the topic.
		for (int i = 801; i <= 810; i++) {
			postCard(100003, "comment=卡片" + i + "&post_at=" + (1766000000000L + i), "夜宵");
		}
		// The find tab's third row is its first topic, 深夜食堂.
		ListView find = findList(openTab(100001, R.id.tab_find));
		find.getAdapter().getView(2, null, find).findViewById(R.id.layout_main_special).performClick();
		firstPage(started(SpecialDetialActivity.class));
		View header = row(0);
		assertEquals("深夜食堂", text(header, R.id.txt_special_title));
		assertEquals("夜宵哪里吃", text(header, R.id.txtDesction));
		assertEquals("夜宵", text(header, R.id.txt_cardtitle));
		assertEquals(11, list().getAdapter().getCount());
		assertEquals("卡片810", text(row(1), R.id.textview_ownercomment));
		for (int i = 2; i < 11; i++) {
			row(i);
		}
		waitFor(() -> list().getAdapter().getCount() == 13);
		assertEquals("阿杰", text(row(12), R.id.card_nick_name));

		row(0).findViewById(R.id.image_gride).performClick();
		waitFor(() -> list().getAdapter().getCount() == 5);
		waitFor(() -> ((ImageView) row(4).findViewById(R.id.date_image3)).getDrawable() != null);
		row(4).findViewById(R.id.date_image3).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(noodles, detail.getIntExtra("card_id", 0));
	}

	@Test
	public void likesWantsCommentsRepliesDeletesCopiesAndAddsFriends() throws Exception {
		postCards();
		postCard(100003, "comment=烤冷面&post_at=1765900000000", "夜宵");
		postCard(100001, "comment=炒河粉&post_at=1765800000000", "夜宵");
		Store.User me = signIn(100001);
		int reply = server.store.cards.get(noodles).comments.get(1).id;
		open(1, 201);
		Store.Card barbecue = server.store.cards.get(this.barbecue);
		Store.Card noodles = server.store.cards.get(this.noodles);
		row(1).findViewById(R.id.btnLike).performClick();
		assertEquals("赞了 1", text(row(1), R.id.btnLike));
		waitFor(() -> barbecue.likers.contains(me.id));
		row(1).findViewById(R.id.btnWant).performClick();
		waitFor(() -> barbecue.desirers.contains(me.id));
		Store.Happening told = server.store.happenings.get(server.store.happenings.size() - 1);
		assertEquals(List.of("want", me.id, 100002, barbecue.id), List.of(told.kind, told.actorId, told.targetUserId, told.cardId));

		row(1).findViewById(R.id.btn_comment).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutComment).getVisibility());
		// Robolectric's activity knows of focus only as a test tells it.
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.edComment));
		activity.findViewById(R.id.btnEmotion).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vpEmotion)).getChildAt(0);
		((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
		send(((EditText) activity.findViewById(R.id.edComment)).getText() + "好吃");
		waitFor(() -> barbecue.comments.size() == 1);
		assertEquals("[微笑]好吃", barbecue.comments.get(0).content);
		assertEquals("小满：微笑好吃", comment(row(1), 0).getText().toString());

		comment(row(2), 1).performClick();
		assertEquals("回复 阿杰:", ((EditText) activity.findViewById(R.id.edComment)).getHint().toString());
		send("好啊");
		waitFor(() -> noodles.comments.size() == 3);
		assertEquals(100002, noodles.comments.get(2).parentUserId);
		assertEquals("小满 回复 阿杰：好啊", comment(row(2), 2).getText().toString());

		comment(row(2), 0).performClick();
		clickInDialog("删除");
		assertEquals("阿杰 回复 小满：下次一起去呲牙", comment(row(2), 0).getText().toString());
		waitFor(() -> noodles.comments.get(0).id == reply);

		comment(row(2), 0).performLongClick();
		ListView menu = (ListView) ((ViewGroup) dialogView().findViewById(android.R.id.content)).getChildAt(0);
		menu.getAdapter().getView(0, null, menu).performClick();
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("下次一起去[呲牙]", clipboard.getText().toString());

		row(1).findViewById(R.id.btnAddFriend).performClick();
		editText(dialogView()).setText("我是小满");
		clickInDialog("发送");
		waitFor(() -> me.follows.contains(100002));
		waitFor(() -> "验证中".equals(text(row(1), R.id.btnAddFriend)));
		// The row reused for Lily's card, to whom no request went, offers 加好友.
		assertEquals("加好友", text(list().getAdapter().getView(3, row(1), list()), R.id.btnAddFriend));
		// The row of 小满's own card, which has no button, reused for 阿杰's shows 验证中 again.
		View own = list().getAdapter().getView(4, null, list());
		assertEquals(View.VISIBLE, list().getAdapter().getView(1, own, list()).findViewById(R.id.btnAddFriend).getVisibility());
	}

	/** Each seeded topic has a tag: a card posted with all of them shows in every topic. */
	@Test
	public void everyTopicShowsTheCardsOfItsTag() throws Exception {
		List<JsonElement> topics = server.store.seed.getAsJsonArray("topics").asList();
		postCard(100002, "comment=一桌好菜", topics.stream().map(t -> t.getAsJsonObject().get("card_tag").getAsString()).toArray(String[]::new));
		for (JsonElement topic : topics) {
			open(topic.getAsJsonObject().get("id").getAsInt(), 0);
			assertEquals(2, list().getAdapter().getCount());
		}
	}

	@Test
	public void sharesTheTopicPageToWechatAndACardAsAPicture() throws Exception {
		// The share service outlives a test: forget what a former one shared.
		UMServiceFactory.getUMSocialService("com.night.snack", null).setShareMedia(null);
		postCards();
		open(1, 0);
		activity.findViewById(R.id.btn_share).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutShare).getVisibility());
		activity.findViewById(R.id.btnShareWechatFriend).performClick();
		assertNull(UMServiceFactory.getUMSocialService("com.night.snack", null).shareMedia);
		signIn(100001);
		activity.findViewById(R.id.btn_share).performClick();
		activity.findViewById(R.id.btnShareWechatFriend).performClick();
		BaseShareContent shared = UMServiceFactory.getUMSocialService("com.night.snack", null).shareMedia;
		assertEquals(List.of("深夜食堂", "夜宵哪里吃", server.baseUrl() + "/share/praise_list?id=201"),
				List.of(shared.title, shared.shareContent, shared.targetUrl));
		activity.findViewById(R.id.btn_share).performClick();
		activity.findViewById(R.id.btnShareWechatTimeline).performClick();
		assertTrue(UMServiceFactory.getUMSocialService("com.night.snack", null).shareMedia instanceof CircleShareContent);

		row(1).findViewById(R.id.btnShare).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCardActivityV2.class.getName(), started.getComponent().getClassName());
		assertEquals(List.of("special", "shareDetialCard", barbecue), List.of(started.getStringExtra("from"),
				started.getStringExtra("sharetype"), ((Post) started.getSerializableExtra("post")).cardId));
	}

	@Test
	public void wantActsOnTheTappedPostWhicheverWasDrawnLast() throws Exception {
		postCards();
		Store.User me = signIn(100001);
		postAs(me.id, "/cards/desire", "card_id=" + noodles);
		open(1, 201);
		View first = row(1);
		list().getAdapter().getView(2, null, list());
		first.findViewById(R.id.btnWant).performClick();
		waitFor(() -> server.store.cards.get(barbecue).desirers.contains(me.id));
	}

	@Test
	public void deleteKeyTakesOneCharacterOrAWholeEmotionPerPress() throws Exception {
		postCards();
		signIn(100001);
		open(1, 201);
		row(1).findViewById(R.id.btn_comment).performClick();
		EditText edit = activity.findViewById(R.id.edComment);
		edit.setText("好]吃[微笑]呀");
		edit.setSelection(edit.length());
		// A "]" with no "[" before it is one character.
		for (String left : new String[] { "好]吃[微笑]", "好]吃", "好]", "好" }) {
			// A press lasts longer than the 15 ms (of the wall clock) within which the screen drops a
			// second delete.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			Thread.sleep(30);
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			Thread.sleep(30);
			assertEquals(left, edit.getText().toString());
		}
		// So is it for the emotion panel's delete button, the last of its page.
		shadowOf(activity).setCurrentFocus(edit);
		activity.findViewById(R.id.btnEmotion).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		edit.setText("吃]");
		edit.setSelection(edit.length());
		ViewGroup line = ((ViewGroup) activity.findViewById(R.id.vpEmotion)).findViewById(R.id.layoutEmotionLine4);
		line.getChildAt(line.getChildCount() - 1).performClick();
		assertEquals("吃", edit.getText().toString());
	}

	/** A topic that the server no longer has takes the loading dialog away. */
	@Test
	public void anUnknownTopicHidesTheLoadingDialog() throws Exception {
		Robolectric.buildActivity(SpecialDetialActivity.class,
				new Intent(context(), SpecialDetialActivity.class).putExtra("specialid", 99)).setup();
		waitForReplies();
		assertNull(dialogText());
	}
}
