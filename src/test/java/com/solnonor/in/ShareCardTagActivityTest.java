/*
 * Drives the card-sharing screens under Robolectric against the stub server. One test opens a feed
 * post's share cards, taps the first one and lands on the tagged share screen, where it checks the
 * three tab titles and their colours. It then shares each kind and checks the share that the
 * server records, saves the picture, and deletes the card. The other test recreates the tagged
 * screen, moves to the second page and checks that sharing still opens its chooser. Both tests
 * reach a page's fragment through page() and wait for that page's image before pressing share.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;
import com.solnonor.in.fragments.ShareCardSubFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

public class ShareCardTagActivityTest extends AppTest {

	/** From a share card of a feed post: the three kinds drawn, shared and counted, the picture saved, the card deleted. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharesSavesAndDeletesACard() throws Exception {
		signIn(100001);
		// The store's record of the newly posted card supplies the id, comment, share id and first
		// dish URL for the Post built below, so the post matches what the server holds.
		Store.Card card = server.store.cards.get(postCard(100001, "comment=热汤面[微笑]&share_id=a1000011500000000000"));
		Post post = new Post();
		post.cardId = card.id;
		post.postUserId = 100001;
		post.postUserNickname = "小满";
		post.comment = card.comment;
		post.shareId = card.shareId;
		post.postAt = 1500000000000L;
		post.type = 2;
		Photo photo = new Photo();
		photo.url = server.store.url(card.dishUrls.get(0));
		post.images.add(photo);
		// The feed has shown the photo, which the share cards draw from AQuery's cache.
		final ImageView shown = new ImageView(context());
		// The two true flags turn on AQuery's memory and file caches, so the bitmap stays cached
		// for the share cards to use.
		new AQuery(context()).id(shown).image(photo.url, true, true);
		waitFor(() -> shown.getDrawable() != null);
		// These are the same three extras the feed's share button passes when it opens this
		// screen.
		ShareCardActivityV3 cards = Robolectric.buildActivity(ShareCardActivityV3.class,
				new Intent(context(), ShareCardActivityV3.class).putExtra("from", "min").putExtra("post", post)
						.putExtra("sharetype", "shareDetialCard")).setup().get();
		final ViewPager cardPager = cards.findViewById(R.id.pager);
		// Waits until the first card page shows a bitmap drawn 1080 pixels wide; until then its
		// drawable is either missing or not yet at that size.
		waitFor(() -> cardPager.findViewWithTag(0) != null
				&& ((ImageView) cardPager.findViewWithTag(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) cardPager.findViewWithTag(0)).getDrawable()).getBitmap().getWidth() == 1080);
		cardPager.findViewWithTag(0).performClick();
		ShareCardTagActivity activity = started(ShareCardTagActivity.class);
		// The titles show whole on their first line and stand out from the #111111 bar, the selected one in its own colour.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		for (int tab = 0; tab < 3; tab++) {
			TextView title = (TextView) tabs.getChildAt(tab);
			assertEquals(new String[] { "方图", "圆图", "链接" }[tab], title.getText().toString());
			assertEquals(2, title.getLayout().getLineEnd(0));
		}
		int selected = ((TextView) tabs.getChildAt(0)).getCurrentTextColor(), other = ((TextView) tabs.getChildAt(1)).getCurrentTextColor();
		assertNotEquals(selected, other);
		for (int color : new int[] { selected, other }) {
			// This is the contrast ratio of the text against the bar, and 4.5 is the usual minimum
			// for body text. The formula puts the text's luminance on top, so it only passes for
			// text lighter than the bar. For example, white text gives 1.05 / (0.0056 + 0.05),
			// about 18.9.
			assertTrue((Color.luminance(color) + 0.05) / (Color.luminance(0xff111111) + 0.05) >= 4.5);
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		List<String> platforms = Arrays.asList("微信好友", "QQ空间", "新浪微博");
		// A Weibo share counts no kind.
		List<String> kinds = Arrays.asList("方图", "圆图", "");
		for (int kind = 0; kind < 3; kind++) {
			pager.setCurrentItem(kind);
			final ShareCardSubFragment page = page(activity, kind);
			waitFor(() -> page.getView() != null && ((ImageView) page.getView()).getDrawable() != null);
			activity.findViewById(R.id.btn_share).performClick();
			// Each kind is shared through a different chooser row; the lists above give the
			// platform and kind that each row must record.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(new int[] { 0, 3, 4 }[kind]);
			// Each round adds one record, so after kind k there are k + 1 shares. The final copy
			// lets the lambda capture the count.
			final int shares = kind + 1;
			waitFor(() -> server.store.shares.size() == shares);
			assertEquals(platforms.get(kind), server.store.shares.get(kind).get("share_platform").getAsString());
			assertEquals(kinds.get(kind), server.store.shares.get(kind).get("kind").getAsString());
			assertEquals(card.id, server.store.shares.get(kind).get("card_id").getAsInt());
		}

		activity.findViewById(R.id.btn_share).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Row 5 of the chooser starts SaveCardActivity. Robolectric only records the intent, so
		// the test builds the activity from it to run the save.
		shadowOf(chooser).clickOnItem(5);
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(SaveCardActivity.class.getName(), save.getComponent().getClassName());
		Robolectric.buildActivity(SaveCardActivity.class, save).setup();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DishCamera");
		// Exactly one saved card picture is expected, so an earlier save that left its own file
		// would break this check.
		assertTrue(saved.listFiles((dir, name) -> name.endsWith("_card.jpg")).length == 1);

		activity.findViewById(R.id.btn_share).performClick();
		// Row 6 asks for a yes/no confirmation before the card is deleted. After that, the screen
		// finishes with result code 190.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		clickInDialog(context().getString(R.string.text_yes));
		waitFor(() -> activity.isFinishing());
		assertFalse(server.store.cards.containsKey(card.id));
		assertEquals(190, shadowOf(activity).getResultCode());
	}

	/** Turned, the screen swipes to the round card and shares the one it shows. */
	@Test
	public void sharesTheShownCardAfterARotation() throws Exception {
		signIn(100001);
		Post post = new Post();
		post.cardId = postCard(100001, "comment=热汤面");
		post.postAt = 1500000000000L;
		post.postUserNickname = "小满";
		post.images.add(new Photo());
		post.images.get(0).url = server.store.url(server.store.cards.get(post.cardId).dishUrls.get(0));
		// recreate() destroys the screen and builds it again as a configuration change would, so
		// the pager and its fragments are restored rather than built fresh.
		ShareCardTagActivity activity = Robolectric.buildActivity(ShareCardTagActivity.class,
				new Intent(context(), ShareCardTagActivity.class).putExtra("from", "min").putExtra("post", post)
						.putExtra("sharetype", "shareDetialCard")).setup().recreate().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		final ShareCardSubFragment page = page(activity, 1);
		waitFor(() -> page.getView() != null && ((ImageView) page.getView()).getDrawable() != null);
		activity.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The page of a kind, by the tag that FragmentPagerAdapter gives it. */
	private ShareCardSubFragment page(ShareCardTagActivity activity, int kind) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + item id, and
		// the item id defaults to the position. So a kind of 1 finds "android:switcher:<pager>:1".
		return (ShareCardSubFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + kind);
	}
}
