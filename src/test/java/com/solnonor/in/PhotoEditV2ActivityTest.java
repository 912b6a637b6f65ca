/*
 * Tests PhotoEditV2Activity, the editor after cropping, which covers filters, brightness, flips,
 * tags on the photo, and saving the draft before CardEditActivityV2. The @Before step writes a 320
 * by 320 picture to the cache and points a fresh checkList at it with a city and a shop. The
 * editor shows these as its first tag, 广州 · 面馆, with the city's 市 dropped. edit holds the current
 * screen, so start must run before click, type, text, answer or touch. Where back leads depends on
 * the intent's pic_id and the creation type in checkList.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelrinor.util.CustomTagImageView;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.CardTag;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.Draft;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditV2ActivityTest extends AppTest {

	/**
	 * One file serves as both the original and the user picture.
	 */
	private String photo;
	private PhotoEditV2Activity edit;

	@Before
	public void cropped() throws Exception {
		File file = new File(context().getCacheDir(), "crop.png");
		// The photo is written before the screen starts, since the editor loads it from checkList.
		MediaStoreRows.write(file, 320, 320);
		photo = file.getAbsolutePath();
		ResourceTaker.checkList = new CheckDraft();
		ResourceTaker.checkList.creadCardType = 2;
		ResourceTaker.checkList.city = "广州市";
		ResourceTaker.checkList.shopname = "面馆";
		ResourceTaker.checkList.originPicPath = photo;
		ResourceTaker.checkList.uesrPicPath = photo;
	}

	@Test
	public void editsThePhotoAndItsTagsThenSavesTheDraft() throws Exception {
		start(new Intent().putExtra("sel_photosel_photo", true));
		ImageView dish = edit.findViewById(R.id.imgDish);
		// A tap on the dish image must leave a drawable in it.
		touch(dish, MotionEvent.ACTION_DOWN, 100, 100);
		touch(dish, MotionEvent.ACTION_UP, 100, 100);
		assertNotNull(dish.getDrawable());

		click(R.id.txtFilter);
		click(R.id.layoutWarm);
		waitFor(() -> edit.findViewById(R.id.imgWarmSelected).getVisibility() == View.VISIBLE);
		// Choosing warm must also clear the mark on the original filter.
		assertEquals(View.GONE, edit.findViewById(R.id.imgOriginSelected).getVisibility());

		click(R.id.txtEdit);
		click(R.id.txtBrightness);
		assertEquals("亮度", text(R.id.top_title));
		((SeekBar) edit.findViewById(R.id.card_seekbar_Brightness)).setProgress(80);
		// The label is not the raw progress: 80 shows as 30.
		assertEquals("30", text(R.id.brightnessValue));
		click(R.id.btnDone);
		// Done closes the control menu and sets the title back to 编辑.
		waitFor(() -> edit.findViewById(R.id.layout_control_menu).getVisibility() == View.GONE);
		assertEquals("编辑", text(R.id.top_title));
		click(R.id.txtRotation);
		click(R.id.txtHorizontal);
		click(R.id.btnCancel);
		// After the flip and cancel, the shown bitmap reads blue at (10, 160); the saved picture
		// is checked at the same point later.
		assertEquals(Color.BLUE, shown(dish).getPixel(10, 160));

		click(R.id.txtTag);
		CustomTagImageView tags = edit.findViewById(R.id.imgPhoto);
		assertEquals("广州 · 面馆", tags.getAllTags().get(0).content);
		click(R.id.txtPrice);
		// Typed as 25, the price appears as the tag 25 on the photo but becomes ￥25 in the draft.
		type(R.id.edInputNumber, "25");
		click(R.id.btnInput);
		click(R.id.txtWord);
		// answer first checks that the word screen was started with request 129, then returns 好吃
		// to it.
		answer(PhotoTagEditActivity.class, 129, 129, new Intent().putExtra("textvalue", "好吃"));
		// The tap at (45, 280) selects the new word tag, so re-edit opens it with 好吃.
		touch(tags, MotionEvent.ACTION_DOWN, 45, 280);
		touch(tags, MotionEvent.ACTION_UP, 45, 280);
		click(R.id.txtReEdit);
		assertEquals("好吃", text(R.id.edInputNormal));
		type(R.id.edInputNormal, "很好吃");
		click(R.id.btnInput);
		// The tap at (15, 300) selects the 广州 · 面馆 tag, which delete removes; the list below no
		// longer holds it.
		touch(tags, MotionEvent.ACTION_DOWN, 15, 300);
		touch(tags, MotionEvent.ACTION_UP, 15, 300);
		click(R.id.txtDelete);
		// The new city and shop are set on checkList before the location screen answers with
		// request 128 and a null intent; the editor then adds 深圳 · 粉店 from them.
		ResourceTaker.checkList.city = "深圳市";
		ResourceTaker.checkList.shopname = "粉店";
		click(R.id.txtLocation);
		answer(PoiChoiceActivity.class, 128, 128, null);
		assertEquals(List.of("25", "很好吃", "深圳 · 粉店"), contents(tags.getAllTags()));

		click(R.id.next_btn);
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(CardEditActivityV2.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("sel_photosel_photo", false));
		Draft draft = Utils.getDraft(context());
		// Only the price tag gains ￥ in the draft; the price field keeps the number 25.
		assertEquals(List.of("￥25", "很好吃", "深圳 · 粉店"), postContents(draft.tags));
		assertEquals(25, draft.price, 0);
		assertEquals("粉店", draft.shopname);
		assertTrue(new File(draft.sharePicPath).exists());
		// The saved edit picture sits at checkList's user picture path.
		String saved = Utils.getDraftImages(context()).get(0).editpic;
		assertEquals(ResourceTaker.checkList.uesrPicPath, saved);
		int pixel = BitmapFactory.decodeFile(saved).getPixel(10, 160);
		// Checked against ranges rather than Color.BLUE, since a filter and a brightness change
		// were applied.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void backGoesWhereTheCallerSays() {
		// With a pic_id, back returns to CardEditActivity and carries the same id.
		start(new Intent().putExtra("pic_id", 7));
		edit.onBackPressed();
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(CardEditActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(7, back.getIntExtra("pic_id", 0));

		// With creation type 1 and no pic_id, back goes to CaptureActivity.
		ResourceTaker.checkList.creadCardType = 1;
		start(new Intent());
		edit.onBackPressed();
		assertEquals(CaptureActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		// Type 4 with a saved draft makes back ask first; choosing not to save finishes the
		// screen, clears checkList and removes the draft.
		ResourceTaker.checkList.creadCardType = 4;
		Utils.saveDraft(context(), Utils.getDraft(context()));
		start(new Intent());
		edit.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		button(dialog, context().getString(R.string.text_not_save_draft)).performClick();
		assertTrue(edit.isFinishing());
		assertNull(ResourceTaker.checkList);
		assertTrue(!Utils.hasDraft(context()));
	}

	@Test
	public void savedTagsComeBackAndSuggestedTagsStayOutOfTheRecentOnes() throws Exception {
		// A name stored in the card-tag table counts as suggested, so of the two word tags only 自创
		// may enter the recent list under tag_user.
		CardTag suggested = new CardTag();
		suggested.name = "招牌";
		OpenHelperManager.getHelper(context(), DatabaseHelper.class).getCardTagsDataDao().create(suggested);
		start(new Intent());
		CustomTagImageView tags = edit.findViewById(R.id.imgPhoto);
		click(R.id.txtPrice);
		type(R.id.edInputNumber, "12");
		click(R.id.btnInput);
		click(R.id.txtWord);
		answer(PhotoTagEditActivity.class, 129, 129, new Intent().putExtra("textvalue", "招牌"));
		click(R.id.txtWord);
		answer(PhotoTagEditActivity.class, 129, 129, new Intent().putExtra("textvalue", "自创"));
		click(R.id.next_btn);

		// Reopening after next_btn brings back all four tags in order, with the price shown
		// without ￥.
		start(new Intent());
		tags = edit.findViewById(R.id.imgPhoto);
		assertEquals(List.of("广州 · 面馆", "12", "招牌", "自创"), contents(tags.getAllTags()));
		click(R.id.next_btn);
		Draft draft = Utils.getDraft(context());
		// Index 1 is the price tag, saved with ￥.
		assertEquals("￥12", draft.tags.get(1).content);
		assertEquals(12, draft.price, 0);
		String recent = prefs().getString("tag_user", "");
		assertEquals(1, recent.split("-").length);
	}

	/** The delete key and the emotion panel's delete take one character per press, also after a lone "]". */
	@Test
	public void deleteTakesOneCharacterPerPress() throws Exception {
		start(new Intent());
		click(R.id.txtWord);
		answer(PhotoTagEditActivity.class, 129, 129, new Intent().putExtra("textvalue", "好吃"));
		CustomTagImageView tags = edit.findViewById(R.id.imgPhoto);
		touch(tags, MotionEvent.ACTION_DOWN, 45, 280);
		touch(tags, MotionEvent.ACTION_UP, 45, 280);
		click(R.id.txtReEdit);
		EditText input = edit.findViewById(R.id.edInputNormal);
		// DEL down, a 20 ms pause, then up: one character comes off 好吃, leaving 好.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		Thread.sleep(20);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("好", text(R.id.edInputNormal));
		type(R.id.edInputNormal, "好]");
		input.setSelection(2);
		// With the cursor after a lone ], one DEL removes just that character.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("好", text(R.id.edInputNormal));

		click(R.id.btnEmotion);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = edit.findViewById(R.id.vpEmotion);
		// Moving to page 2 and back leaves the pager holding two pages, page 0 among them.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		assertEquals(2, pager.getChildCount());
		type(R.id.edInputNormal, "吃]");
		input.setSelection(2);
		// The last child of the fourth emotion row on page 0 is used as the delete key.
		ViewGroup last = pager.getChildAt(0).findViewById(R.id.layoutEmotionLine4);
		last.getChildAt(last.getChildCount() - 1).performClick();
		assertEquals("吃", text(R.id.edInputNormal));
	}

	private void start(Intent intent) {
		// Sets the explicit class on the given intent and replaces edit with the newly set-up
		// screen.
		edit = Robolectric.buildActivity(PhotoEditV2Activity.class,
				intent.setClass(context(), PhotoEditV2Activity.class)).setup().get();
	}

	private void click(int id) {
		edit.findViewById(id).performClick();
	}

	/** Types into a field as the user would, with the focus on it. */
	private void type(int id, String text) {
		EditText field = edit.findViewById(id);
		// The focus is set first so the screen's key and input handling apply to this field.
		shadowOf(edit).setCurrentFocus(field);
		field.setText(text);
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/**
	 * Fails unless the next result request came from the given class with the given code, then
	 * delivers the result against that intent.
	 */
	private void answer(Class<?> screen, int requestCode, int resultCode, Intent result) {
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		shadowOf(edit).receiveResult(started.intent, resultCode, result);
	}

	/**
	 * A ClassCastException follows if the view's drawable is not a BitmapDrawable.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * A single event whose down time equals its event time.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Returns the first view in the dialog whose text matches the label; an
	 * IndexOutOfBoundsException follows if none does.
	 */
	private static Button button(Dialog dialog, String label) {
		List<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	/**
	 * Tag texts in the view's order, for comparison with List.of.
	 */
	private static List<String> contents(List<CustomTagImageView.Tag> tags) {
		List<String> contents = new ArrayList<String>();
		for (CustomTagImageView.Tag tag : tags) {
			contents.add(tag.content);
		}
		return contents;
	}

	/**
	 * Same as contents, for the tags stored in a draft.
	 */
	private static List<String> postContents(List<PostTag> tags) {
		List<String> contents = new ArrayList<String>();
		for (PostTag tag : tags) {
			contents.add(tag.content);
		}
		return contents;
	}
}
