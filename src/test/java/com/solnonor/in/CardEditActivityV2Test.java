/*
 * Drives the card editor against the stub server in four tests: sending a draft as a card,
 * retrying after a refused upload, keeping a draft's comment and choices between visits, and
 * deleting text and emoticons. Drafts come either from the photo editor's next button or straight
 * from the draft store. The upload service the editor starts is run by hand through
 * runStartedService, since nothing runs started services here. Results are checked in the server's
 * store, in the share screen's intent and in the server's list replies.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.CommentSuggestion.SuggestionItem;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.db.Post;
import com.solnonor.in.service.UploadService;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.Store;

public class CardEditActivityV2Test extends AppTest {

	/** The draft as the photo pipeline leaves it: the picture with tags, the clean one, a place. */
	private Draft draftFromThePhotoPipeline() throws Exception {
		// The same red picture is saved twice. The draft only needs two distinct files for its
		// clean and tagged paths.
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		String clean = Utils.savePicToSdCardHideNorecycle(picture, "clean.jpg", Bitmap.CompressFormat.JPEG, 90);
		String tagged = Utils.savePicToSdCardHideNorecycle(picture, "tagged.jpg", Bitmap.CompressFormat.JPEG, 90);
		DraftImage image = new DraftImage();
		// One draft image whose original and edited paths both point at the clean file.
		image.originpic = image.editpic = clean;
		Utils.saveDraftImage(context(), image, -1);
		Draft draft = Utils.getDraft(context());
		draft.uesrPicPath = draft.originPicPath = clean;
		draft.sharePicPath = tagged;
		draft.creadCardType = 2;
		draft.time = 1500000000000L;
		draft.shopname = "老面馆";
		draft.cityadcode = "021";
		// A single location tag near the photo's bottom-left, placed by percentages of the photo.
		PostTag tag = new PostTag();
		tag.content = "上海 · 老面馆";
		tag.type = PostTag.LOCATION;
		tag.xPercent = 3.0;
		tag.yPercent = 90.0;
		draft.tags.add(tag);
		Utils.saveDraft(context(), draft);
		// checkList is static, and the base class's setup does not reset it, so each draft here
		// starts it fresh.
		ResourceTaker.checkList = new CheckDraft();
		return draft;
	}

	/** Runs the upload that the editor started, as the system would run the started service. */
	private void runStartedService(CardEditActivityV2 activity) {
		// The editor must have started UploadService with this task type. The service is then
		// created and given one start command with flags 0 and start id 1.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
		assertEquals(1048577, started.getIntExtra("task_type", 0));
		Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
	}

	private EditText comment(CardEditActivityV2 activity) {
		return (EditText) activity.findViewById(R.id.dish_comment_input);
	}

	/** The photo editor's draft, recommend, dinner, an emotion and a suggestion, then send. */
	@Test
	public void sendsTheDraftAsACardAndOpensTheShareScreen() throws Exception {
		// The city list is loaded before the draft names 上海市. The card is later expected to carry
		// city code 021.
		Utils.parseCityList(context());
		Store.User user = signIn(100001);
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		String photo = Utils.savePicToSdCardHideNorecycle(picture, "crop.jpg", Bitmap.CompressFormat.JPEG, 90);
		ResourceTaker.checkList = new CheckDraft();
		ResourceTaker.checkList.creadCardType = 2;
		ResourceTaker.checkList.city = "上海市";
		ResourceTaker.checkList.shopname = "老面馆";
		ResourceTaker.checkList.originPicPath = ResourceTaker.checkList.uesrPicPath = photo;
		PhotoEditV2Activity editor = Robolectric.buildActivity(PhotoEditV2Activity.class).setup().get();
		// The photo editor's next button saves the draft and starts the card editor. The draft is
		// read back afterwards for the price and time the card must carry.
		editor.findViewById(R.id.next_btn).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		Draft draft = Utils.getDraft(context());
		// A finger works the screen, so nothing takes focus by itself (SDK 34's touch mode).
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		CardEditActivityV2 activity = Robolectric.buildActivity(CardEditActivityV2.class, next).setup().get();
		// Robolectric answers getCurrentFocus() from its shadow: the window's focus, as a device does.
		shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
		assertNotNull(((ImageView) activity.findViewById(R.id.iamge_photo)).getDrawable());

		activity.findViewById(R.id.btn_card_tkm).performClick();
		activity.findViewById(R.id.btn_card_time_night).performClick();
		// The night button takes the highlight color once picked. The card is later expected with
		// meal type 3.
		assertEquals(Color.parseColor("#ea5b44"), ((TextView) activity.findViewById(R.id.btn_card_time_night)).getCurrentTextColor());
		SuggestionItem suggestion = new SuggestionItem();
		suggestion.id = 3;
		suggestion.content = "夜宵是一天里最诚实的时刻";
		activity.findViewById(R.id.txtCommentMore).performClick();
		Intent recommend = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardRecommentActivity.class.getName(), recommend.getComponent().getClassName());
		// Hands the editor result code 120 with the picked suggestion, as the quotes screen would
		// return it. The comment box then holds the suggestion's text.
		shadowOf(activity).receiveResult(recommend, 120, new Intent().putExtra("suggestion", suggestion));
		// The cursor goes to the end so the emoticon is appended after the suggestion.
		comment(activity).setSelection(comment(activity).length());
		// 表情 at once, the comment box untouched: it has the focus that the editor gives it.
		activity.findViewById(R.id.btnEmotion).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmotion).getVisibility());
		// The emoticon rows are filled in later, so the test runs the looper until the first row
		// exists.
		waitFor(() -> activity.findViewById(R.id.layoutEmotionLine1) != null);
		LinearLayout firstRow = (LinearLayout) activity.findViewById(R.id.layoutEmotionLine1);
		firstRow.getChildAt(0).performClick();
		assertEquals(suggestion.content + "[微笑]", comment(activity).getText().toString());

		// Send starts the upload service. Once the card is stored, the editor finishes and starts
		// the share screen.
		activity.findViewById(R.id.next_btn).performClick();
		runStartedService(activity);
		waitFor(() -> activity.isFinishing());

		// The card with the highest id, the one just posted.
		Store.Card card = server.store.cards.get(Collections.max(server.store.cards.keySet()));
		assertEquals(100001, card.userId);
		assertEquals(suggestion.content + "[微笑]", card.comment);
		assertEquals(0, card.kind);
		assertEquals(3, card.mealType);
		assertEquals("老面馆", card.restName);
		assertEquals(String.valueOf(draft.price), card.price);
		assertEquals("021", card.cityCode);
		// The share id joins "a", the user id and the draft's time.
		assertEquals("a100001" + draft.time, card.shareId);
		assertEquals(1, card.tags.size());
		// The first dish URL names a file under /files/ that the server stored with content.
		assertTrue(server.store.file(card.dishUrls.get(0).substring("/files/".length())).length > 0);
		assertEquals(123, user.exp);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareCardActivityV3.class.getName(), share.getComponent().getClassName());
		assertEquals("postcard", share.getStringExtra("sharetype"));
		assertEquals("获得 经验+3  积分+3", share.getStringExtra("message"));
		Post post = (Post) share.getSerializableExtra("post");
		assertEquals(card.id, (int) post.cardId);
		assertEquals(card.shareId, post.shareId);
		assertEquals("021", post.citycode);
		// Fetched straight from the server, the new card shows in the user's card list and in the
		// latest discover feed.
		assertTrue(fetch("/v6/cards?user_id=100001&kind=2&page=1").contains("\"card_id\":" + card.id));
		assertTrue(fetch("/v2/discover/latest?page=1").contains("\"card_id\":" + card.id));
	}

	/** A refused upload shows the failure and keeps the draft; the retry sends it. */
	@Test
	public void aFailedUploadKeepsTheDraftForARetry() throws Exception {
		Store.User user = signIn(100002);
		// The card count before sending, so the refusal can be shown to add nothing.
		int cards = server.store.cards.size();
		draftFromThePhotoPipeline();
		CardEditActivityV2 activity = Robolectric.buildActivity(CardEditActivityV2.class).setup().get();
		comment(activity).setText("烧烤配啤酒");
		// Changing the token on the server's user leaves the app's stored token stale, so the
		// upload is refused.
		user.token = "expired";
		activity.findViewById(R.id.next_btn).performClick();
		runStartedService(activity);
		waitFor(() -> getString(R.string.card_send_failed_warning).equals(dialogLine()));
		// After the refusal no card was added, the editor stays open, and the draft keeps both its
		// comment and its one image.
		assertEquals(cards, server.store.cards.size());
		assertFalse(activity.isFinishing());
		assertEquals("烧烤配啤酒", Utils.getDraft(context()).ownercomment);
		assertEquals(1, Utils.getDraftImages(context()).size());

		// The seeded token, which signIn stored in the app's preferences, makes the retry pass.
		user.token = "token-100002";
		// The warning's text holds the button's words too: the button is the last view found.
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
				getString(R.string.edit_retry_send), View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		runStartedService(activity);
		waitFor(() -> activity.isFinishing());
		assertEquals("烧烤配啤酒", server.store.cards.get(Collections.max(server.store.cards.keySet())).comment);
	}

	/** A comment kept in the draft survives the next visit, which offers no random suggestion. */
	@Test
	public void keepsTheDraftsCommentAndChoicesAcrossVisits() throws Exception {
		signIn(100001);
		Draft draft = draftFromThePhotoPipeline();
		// The draft is saved again with this card type before the first visit reads it.
		draft.creadCardType = 5;
		Utils.saveDraft(context(), draft);
		CardEditActivityV2 first = Robolectric.buildActivity(CardEditActivityV2.class).setup().get();
		// A new draft's comment box is expected to come pre-filled.
		assertFalse(comment(first).getText().toString().isEmpty());
		comment(first).setText("我的话");
		first.findViewById(R.id.btn_card_tkm).performClick();
		first.findViewById(R.id.btnSwitchPushToList).performClick();
		assertTrue(first.findViewById(R.id.btnSwitchPushToList).isSelected());

		// A second editor reads the same saved draft. It is expected to show the typed comment and
		// the switch still selected, while the draft holds cardtype 0 and showincardlist false.
		CardEditActivityV2 second = Robolectric.buildActivity(CardEditActivityV2.class).setup().get();
		assertEquals("我的话", comment(second).getText().toString());
		assertEquals(0, Utils.getDraft(context()).cardtype);
		assertTrue(second.findViewById(R.id.btnSwitchPushToList).isSelected());
		assertFalse(Utils.getDraft(context()).showincardlist);
	}

	/**
	 * One press of delete, the key (held a while, as a finger does) or the panel's button, takes
	 * one [emoticon] or one character, a "]" without "[" too; turning the panel's pages keeps two.
	 * The suggestion buttons pick any of the six suggestions, never one past the last.
	 */
	@Test
	public void deleteTakesOneEmoticonOrCharacterAndThePanelKeepsItsPages() throws Exception {
		signIn(100001);
		draftFromThePhotoPipeline();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		CardEditActivityV2 activity = Robolectric.buildActivity(CardEditActivityV2.class).setup().get();
		shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
		EditText box = comment(activity);
		// Thirty presses of each suggestion button in turn. The loop passes as long as no press
		// throws.
		for (int i = 0; i < 60; i++) {
			activity.findViewById(i % 2 == 0 ? R.id.btnLeft : R.id.btnRight).performClick();
		}
		// Each pair is the typed text and the text after one delete at its end. "[微笑]" goes as a
		// whole, "汤" as one character, and a "]" with no "[" as one character.
		for (String[] typed : new String[][] { { "好吃[微笑]", "好吃" }, { "面汤", "面" }, { "面)]", "面)" } }) {
			box.setText(typed[0]);
			box.setSelection(box.length());
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			// Sixty milliseconds between key down and key up, as a held finger would give.
			Thread.sleep(60);
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			assertEquals(typed[1], box.getText().toString());
		}
		activity.findViewById(R.id.btnEmotion).performClick();
		waitFor(() -> activity.findViewById(R.id.layoutEmotionLine4) != null);
		LinearLayout lastRow = (LinearLayout) activity.findViewById(R.id.layoutEmotionLine4);
		box.setText("汤]");
		box.setSelection(2);
		// The last button of the last emoticon row deletes before the cursor. With the cursor
		// after "]", it removes that one character.
		lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
		assertEquals("汤", box.getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpEmotion);
		// Jumping to page 2 and back to 0 without animation, the pager is expected to keep two
		// pages.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		assertEquals(2, pager.getChildCount());
	}

	private String getString(int id) {
		return context().getString(id);
	}

	/** The first line of the dialog shown last. */
	private String dialogLine() {
		// Null when no dialog shows. Otherwise the dialog's first text line, which for the failure
		// dialog is its warning.
		String text = dialogText();
		return text == null ? null : text.split("\n")[0];
	}

	/**
	 * The raw reply of a GET on the stub server, read as UTF-8.
	 */
	private String fetch(String path) throws Exception {
		return new String(new java.net.URL(server.baseUrl() + path).openStream().readAllBytes(), "UTF-8");
	}
}
