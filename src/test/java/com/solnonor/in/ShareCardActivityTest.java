/*
 * Tests the share card screens V3 and V2. Both render one post as twelve card bitmaps in a
 * ViewPager, and each page is an ImageView tagged with its position. The screens are started from
 * the discover feed, from a just-published draft, or from a topic's list, with the post, its
 * origin and a share type passed as extras. waitForCards polls until every page holds a 1080-wide
 * bitmap, and page and cardOf then find a page by its tag and read its bitmap. Picking a card
 * stores that exact bitmap in ResourceTaker.shareCardBitmap and starts the tag screen or the save
 * screen with the card's index.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;
import com.solnonor.in.share.ShareCard;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import taobe.tec.jcc.JChineseConvertor;

public class ShareCardActivityTest extends AppTest {

	/**
	 * Feed → share: the feed's share button opens the twelve cards of its post, drawn from the
	 * photo the feed keeps in AQuery's memory cache, which stays usable.
	 */
	@Test
	public void rendersTheCardsOfAFeedPostAndOpensThePickedOne() throws Exception {
		// A card posted by user 100002 gives the signed-in user 100003 a post with a photo to find
		// in the feed.
		postCard(100002, "comment=深夜的[微笑]拉面，汤头浓郁&type=4", "夜宵");
		signIn(100003);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		final RecyclerView feed = main.findViewById(R.id.lvDiscover);
		// The feed loads and binds asynchronously. Each poll advances the looper 100 ms until
		// adapter position 2 has a view holder.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return feed.findViewHolderForAdapterPosition(2) != null;
		});
		// The like button's tag carries the Post bound to that row, which supplies the photo url.
		Post post = (Post) feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnLike).getTag();
		final String url = post.images.get(0).url;
		// Waits until the feed has put the decoded photo in the memory cache, so the share screen
		// finds it there.
		waitFor(() -> BitmapAjaxCallback.getMemoryCached(url, 0) != null);
		feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnShare).performClick();
		ActivityController<ShareCardActivityV3> controller = Robolectric.buildActivity(
				ShareCardActivityV3.class, shadowOf(main).getNextStartedActivity()).setup();
		ShareCardActivityV3 activity = controller.get();
		ViewPager pager = waitForCards(activity);
		// The cached bitmap is checked after all twelve cards are drawn, since rendering them is
		// what could recycle it.
		assertFalse(BitmapAjaxCallback.getMemoryCached(url, 0).isRecycled());

		// Tapping card 4 starts the tag screen with from=min, the photo url, index 4 and type
		// shareDetialCard, and it hands over the very bitmap shown on that page.
		page(pager, 4).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCardTagActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("min", detail.getStringExtra("from"));
		assertEquals(url, detail.getStringExtra("photo"));
		assertEquals(4, detail.getIntExtra("shareindex", -1));
		assertEquals("shareDetialCard", detail.getStringExtra("sharetype"));
		assertEquals(post.comment, ((Post) detail.getSerializableExtra("post")).comment);
		assertSame(cardOf(page(pager, 4)), ResourceTaker.shareCardBitmap);

		// Item 11 is the last card. There the hint text changes, and next opens the save screen
		// instead of the tag screen.
		pager.setCurrentItem(11);
		assertEquals("分享链接", ((TextView) activity.findViewById(R.id.txtSharehint)).getText());
		activity.findViewById(R.id.next_btn).performClick();
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareSaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(11, save.getIntExtra("shareindex", -1));
		assertSame(cardOf(page(pager, 11)), ResourceTaker.shareCardBitmap);

		// Back is delivered through onKeyDown. Destroying the controller afterwards clears
		// shareCardBitmap, so the static does not outlive the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertNull(ResourceTaker.shareCardBitmap);
	}

	/**
	 * Publish → share: the cards of the draft photo for a post without a meal time, the reward
	 * message, and back discarding the draft.
	 */
	@Test
	public void rendersTheDraftPhotoAfterPublishingAndDiscardsTheDraftOnBack() throws Exception {
		// The draft points at a PNG copied into the cache dir, which also serves as the post's
		// photo url.
		File file = photoFile();
		Draft draft = Utils.getDraft(context());
		draft.uesrPicPath = file.getAbsolutePath();
		Utils.saveDraft(context(), draft);
		prefs().edit().putString("draft_check", "1").commit();
		// The post's type is draft.timetype. The message extra must show up in a dialog, so the
		// view trees of all shown dialogs are searched for it.
		ShareCardActivityV3 activity = Robolectric.buildActivity(ShareCardActivityV3.class,
				new Intent(context(), ShareCardActivityV3.class).putExtra("from", "post")
						.putExtra("post", post(file.getAbsolutePath(), draft.timetype))
						.putExtra("sharetype", "postcard").putExtra("message", "获得 经验+5"))
				.setup().get();
		ArrayList<View> message = new ArrayList<View>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.getWindow().getDecorView().findViewsWithText(message, "获得 经验+5",
					View.FIND_VIEWS_WITH_TEXT);
		}
		assertFalse(message.isEmpty());
		waitForCards(activity);

		// Back on a screen opened with from=post finishes it and clears both the draft and
		// draft_check.
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(Utils.hasDraft(context()));
		assertEquals("", prefs().getString("draft_check", null));
	}

	/** Topic → share: a topic card's share button opens V2, which renders its cards and opens the one under the next button. */
	@Test
	public void v2OpensTheCurrentCardFromTheNextButton() throws Exception {
		// postCard returns the new card's id, which is compared with the Post the V2 screen
		// receives.
		int card = postCard(100002, "comment=烧烤配啤酒&type=4", "夜宵");
		SpecialDetialActivity topic = Robolectric.buildActivity(SpecialDetialActivity.class,
				new Intent(context(), SpecialDetialActivity.class).putExtra("specialid", 1).putExtra("shareid", 201))
				.setup().get();
		final ListView list = topic.findViewById(R.id.lvDiscover);
		waitFor(() -> list.getChildCount() > 1);
		View share = list.getChildAt(1).findViewById(R.id.btnShare);
		final String url = ((Post) share.getTag()).images.get(0).url;
		waitFor(() -> BitmapAjaxCallback.getMemoryCached(url, 0) != null);
		share.performClick();
		ShareCardActivityV2 activity = started(ShareCardActivityV2.class);
		assertEquals(card, (int) ((Post) activity.getIntent().getSerializableExtra("post")).cardId);
		ViewPager pager = waitForCards(activity);
		// V2's next button opens the tag screen for whichever page is current, here 9, with
		// from=special.
		pager.setCurrentItem(9);
		activity.findViewById(R.id.next_btn).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCardTagActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("special", detail.getStringExtra("from"));
		assertEquals(9, detail.getIntExtra("shareindex", -1));
		assertSame(cardOf(page(pager, 9)), ResourceTaker.shareCardBitmap);
	}

	/**
	 * The caption loses its emoticon tags and emoji, falls back to the line the post time picks
	 * when nothing is left, and is drawn in traditional characters.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void captionIsCleanedAndConverted() throws Exception {
		// Each pair is a raw caption and the text the card should carry. The first reduces to the
		// words around the bracket tag and emoji. The second reduces to nothing, so the line
		// chosen from postAt is expected instead.
		String[][] cases = { { "好吃[微笑]的面\uD83D\uDE00 ", "好吃的面" },
				{ " [微笑]\u2600", "有时，我们吃的不是食物，是一种习惯，也是一种乡愁。" } };
		String path = photoFile().getAbsolutePath();
		for (String[] caption : cases) {
			Post post = post(path, 2);
			post.comment = caption[0];
			// A fixed postAt keeps the time-based fallback the same for the screen and for the
			// expected card.
			post.postAt = 1445000003000L;
			ShareCardActivityV3 activity = Robolectric.buildActivity(ShareCardActivityV3.class,
					new Intent(context(), ShareCardActivityV3.class).putExtra("from", "min")
							.putExtra("post", post).putExtra("sharetype", "sharecard")).setup().get();
			// The expected card is rendered directly with ShareCard from the same photo, time and
			// nickname, with the caption converted to traditional characters. It must match page
			// 11 pixel for pixel under native graphics.
			Bitmap expected = new ShareCard(context(), Utils.getDecodeBitmap(path), post.postAt, "小明")
					.getBitmapBylange(JChineseConvertor.getInstance().s2t(caption[1]), true);
			assertTrue(caption[0], expected.sameAs(cardOf(page(waitForCards(activity), 11))));
		}
	}

	private File photoFile() throws Exception {
		File file = new File(context().getCacheDir(), "draft.png");
		// Files.copy without options fails if draft.png already exists, so this may run at most
		// once per test.
		Files.copy(Paths.get("stubs/server/files/dish2.png"), file.toPath());
		return file;
	}

	/**
	 * Builds a one-photo Post whose default caption contains a bracket tag. The type is
	 * draft.timetype in the publish test and 2 in the caption test.
	 */
	private Post post(String photoUrl, int type) {
		Post post = new Post();
		Photo photo = new Photo();
		photo.url = photoUrl;
		post.images.add(photo);
		post.comment = "今天的面[微笑]很好吃";
		post.postAt = 1445000000000L;
		post.type = type;
		post.postUserNickname = "小明";
		return post;
	}

	/** Waits until every one of the twelve pages shows its rendered card (all cards are 1080 wide). */
	private ViewPager waitForCards(Activity activity) throws Exception {
		final ViewPager pager = activity.findViewById(R.id.pager);
		waitFor(() -> {
			// A missing page, a missing bitmap or a bitmap not yet 1080 wide means rendering is
			// unfinished, so the poll returns false and tries again.
			for (int i = 0; i < 12; i++) {
				View page = page(pager, i);
				if (page == null || cardOf(page) == null || cardOf(page).getWidth() != 1080) {
					return false;
				}
			}
			return true;
		});
		return pager;
	}

	private static View page(ViewPager pager, int position) {
		// Pages are found by their position tag rather than by child order. A null pager yields
		// null, so polling can begin before the pager exists.
		return pager == null ? null : pager.findViewWithTag(position);
	}

	private static Bitmap cardOf(View page) {
		// Returns null unless the drawable is a BitmapDrawable, so an empty page or any other
		// drawable counts as not yet rendered.
		return ((ImageView) page).getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap() : null;
	}
}
