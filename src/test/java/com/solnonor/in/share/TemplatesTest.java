package com.solnonor.in.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.solnonor.in.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {

	private static final String CAPTION = "今天的面很好吃，汤头浓郁，面条劲道，下次还来";
	private final Context context = RuntimeEnvironment.getApplication();
	private final Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);

	{
		photo.eraseColor(Color.RED);
	}

	/** Each of the twelve templates draws the photo where its card holds it, at its own size. */
	@Test
	public void everyTemplateDrawsThePhotoIntoItsCard() {
		long postAt = at(2015, 6, 1);
		Object[][] cards = {
				{ new LonelyGourmet(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1916, 540, 1500 },
				{ new Memory(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2), 1528, 540, 540 },
				{ new WarmFood(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1610, 540, 540 },
				{ new LeisureTime(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1610, 540, 540 },
				{ new Gourmet(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1528, 540, 540 },
				{ new Night(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1528, 540, 1000 },
				{ new Calendar(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2), 1528, 540, 540 },
				{ new DeliciousDiary(context, photo, postAt, "小明").getBitmapBylange(CAPTION), 1528, 540, 540 },
				{ new Square(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2), 1920, 210, 244 },
				{ new Circle(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2), 1920, 540, 574 },
				{ new DefaultCard(context, photo, postAt, "小明").getBitmapBylange(CAPTION, true), 1530, 540, 540 },
				{ new ShareCard(context, photo, postAt, "小明").getBitmapBylange(CAPTION, true), 1530, 540, 200 } };
		for (int i = 0; i < cards.length; i++) {
			Bitmap card = (Bitmap) cards[i][0];
			assertEquals(1080, card.getWidth());
			assertEquals(cards[i][1], card.getHeight());
			assertEquals("card " + i, Color.RED, card.getPixel((Integer) cards[i][2], (Integer) cards[i][3]));
		}
		// Circle's photo is a circle in the square where Square's is the whole square.
		assertEquals(Color.WHITE, ((Bitmap) cards[9][0]).getPixel(210, 244));
		assertFalse(photo.isRecycled());
	}

	/** Gourmet's red strip shows the month's digit for every month, October to December too. */
	@Test
	public void gourmetDrawsTheDigitOfEveryMonth() {
		int[] digits = { R.drawable.gourment_1, R.drawable.gourment_10, R.drawable.gourment_11,
				R.drawable.gourment_12 };
		int[] months = { 1, 10, 11, 12 };
		for (int i = 0; i < months.length; i++) {
			Bitmap card = new Gourmet(context, photo, at(2015, months[i], 15), "小明").getBitmapBylange(CAPTION);
			assertEquals("month " + months[i], colourOf(digits[i]), card.getPixel(918, 1281));
		}
	}

	/** The meal time picks Memory's icon; a post without one draws none, nor does Circle fail. */
	@Test
	public void mealTimeIcons() {
		long postAt = at(2015, 6, 1);
		assertEquals(colourOf(R.drawable.show_card_zh_noon),
				new Memory(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2).getPixel(220, 1147));
		assertEquals(colourOf(R.drawable.show_card_zh_tea),
				new Memory(context, photo, postAt, 5, "小明").getBitmapBylange(CAPTION, 2).getPixel(220, 1147));
		assertEquals(Color.parseColor("#f9f9f9"),
				new Memory(context, photo, postAt, -1, "小明").getBitmapBylange(CAPTION, 2).getPixel(220, 1147));
		assertEquals(1920, new Circle(context, photo, postAt, -1, "小明").getBitmapBylange(CAPTION, 2).getHeight());
	}

	/** A long caption keeps to its template's lines: nothing is drawn below the last one. */
	@Test
	public void longCaptionsKeepToTheirLines() {
		String longCaption = CAPTION + CAPTION + CAPTION + CAPTION + CAPTION;
		long postAt = at(2015, 6, 1);
		// LonelyGourmet: four right-aligned rows of ten, baselines 739 to 874.
		Bitmap lonely = new LonelyGourmet(context, photo, postAt, "小明").getBitmapBylange(longCaption);
		assertTrue(darkIn(lonely, 656, 845, 998, 876));
		assertFalse(darkIn(lonely, 600, 886, 1000, 925));
		// LeisureTime: four white lines, baselines 1297 to 1432.
		Bitmap leisure = new LeisureTime(context, photo, postAt, "小明").getBitmapBylange(longCaption);
		assertTrue(whiteIn(leisure, 60, 1405, 700, 1434));
		assertFalse(whiteIn(leisure, 60, 1447, 700, 1480));
		// Memory: three lines, baselines 1290 to 1404.
		Bitmap memory = new Memory(context, photo, postAt, 2, "小明").getBitmapBylange(longCaption, 2);
		assertTrue(darkIn(memory, 60, 1375, 700, 1406));
		assertFalse(darkIn(memory, 60, 1430, 700, 1466));
		// WarmFood: four centred lines, baselines 1214 to 1394.
		Bitmap warm = new WarmFood(context, photo, postAt, "小明").getBitmapBylange(longCaption);
		assertTrue(darkIn(warm, 200, 1360, 880, 1396));
		assertFalse(darkIn(warm, 60, 1420, 1020, 1500));
	}

	/** A photo already at a template's scale stays the caller's: drawing the card does not recycle it. */
	@Test
	public void photosAtTheTemplatesScaleAreNotRecycled() {
		long postAt = at(2015, 6, 1);
		Bitmap wide = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		new LeisureTime(context, wide, postAt, "小明").getBitmapBylange(CAPTION);
		new Night(context, wide, postAt, "小明").getBitmapBylange(CAPTION);
		new DeliciousDiary(context, wide, postAt, "小明").getBitmapBylange(CAPTION);
		new Gourmet(context, wide, postAt, "小明").getBitmapBylange(CAPTION);
		assertFalse(wide.isRecycled());
		Bitmap square = Bitmap.createBitmap(684, 684, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		new Circle(context, square, postAt, 2, "小明").getBitmapBylange(CAPTION, 2);
		assertFalse(square.isRecycled());
	}

	/** Where the device writes Arabic-Indic digits, the dated templates draw the month as elsewhere. */
	@Test
	public void datesUnderALocaleWithOtherDigits() {
		long postAt = at(2015, 6, 15);
		Bitmap circle = new Circle(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2);
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			new Calendar(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2);
			new LeisureTime(context, photo, postAt, "小明").getBitmapBylange(CAPTION);
			assertEquals(colourOf(R.drawable.gourment_6),
					new Gourmet(context, photo, postAt, "小明").getBitmapBylange(CAPTION).getPixel(918, 1281));
			assertTrue(circle.sameAs(new Circle(context, photo, postAt, 2, "小明").getBitmapBylange(CAPTION, 2)));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Calendar centres its short lines on the widest, and a line break parts the words it stands between. */
	@Test
	public void calendarLinesAndBreaks() {
		String twenty = CAPTION.substring(0, 20);
		// The long first line starts near the left edge, as does a long last line.
		Bitmap card = new Calendar(context, photo, at(2015, 6, 1), 2, "小明").getBitmapBylange(twenty + "\n好", 2);
		assertTrue(darkIn(card, 40, 1190, 200, 1260));
		card = new Calendar(context, photo, at(2015, 6, 1), 2, "小明").getBitmapBylange("好\n" + twenty, 2);
		assertTrue(darkIn(card, 40, 1250, 200, 1310));
		// In word mode the second word goes to the second line, baseline 1332.
		card = new Calendar(context, photo, at(2015, 6, 1), 2, "小明").getBitmapBylange("好吃\n面条", 6);
		assertTrue(darkIn(card, 142, 1295, 400, 1340));
	}

	/**
	 * A character outside the basic plane is drawn whole, as one character: LeisureTime's line shows
	 * just the glyph that the font draws for it, as do Memory's and the link card's, and the other
 * templates count it once.
	 */
	@Test
	public void supplementaryCharactersAreDrawnWhole() {
		long postAt = at(2015, 6, 1);
		String ji = "\uD842\uDFB7";
		String six = ji + ji + ji + ji + ji + ji;
		// Six fill one column of Night's, Delicious Diary's, Gourmet's and Circle's eleven or ten.
		assertTrue(darkIn(new Night(context, photo, postAt, "小明").getBitmapBylange(six), 60, 130, 100, 270));
		assertTrue(darkIn(new DeliciousDiary(context, photo, postAt, "小明").getBitmapBylange(six), 60, 1150, 100, 1290));
		assertTrue(darkIn(new Gourmet(context, photo, postAt, "小明").getBitmapBylange(six), 60, 1150, 100, 1290));
		assertTrue(darkIn(new Circle(context, photo, postAt, 2, "小明").getBitmapBylange(six, 2), 590, 1160, 625, 1420));
		// Eleven fill one line of Calendar's 21: nothing shows where a second line would be.
		assertFalse(darkIn(new Calendar(context, photo, postAt, 2, "小明").getBitmapBylange(six + six.substring(2), 2),
				0, 1290, 700, 1320));
		Bitmap expected = new LeisureTime(context, photo, postAt, "小明").getBitmapBylange("");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/notosanshans-light.otf"));
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(35f);
		new Canvas(expected).drawText(ji, 60, 1297, paint);
		assertTrue(expected.sameAs(new LeisureTime(context, photo, postAt, "小明").getBitmapBylange(ji)));
		// Memory's and the link card's lines too.
		expected = new Memory(context, photo, postAt, 2, "小明").getBitmapBylange("", 2);
		paint.setColor(Color.BLACK);
		paint.setTextSize(37);
		new Canvas(expected).drawText(ji, 60, 1290, paint);
		assertTrue(expected.sameAs(new Memory(context, photo, postAt, 2, "小明").getBitmapBylange(ji, 2)));
		expected = new ShareCard(context, photo, postAt, "小明").getBitmapBylange("", true);
		paint.setColor(Color.parseColor("#3b3b3b"));
		paint.setTextSize(54f);
		new Canvas(expected).drawText(ji, 405, 430, paint);
		assertTrue(expected.sameAs(new ShareCard(context, photo, postAt, "小明").getBitmapBylange(ji, true)));
	}

	/** Circle's date column: 令和二年 六月 for June 2020 in the era style, 이영일오년 유월 for June 2015 in Korean. */
	@Test
	public void circleDateStyles() {
		Bitmap card = new Circle(context, photo, at(2020, 6, 15), 2, "小明").getBitmapBylange("好吃", 4);
		int h = context.getResources().getDrawable(R.drawable.show_card_zh_noon).getIntrinsicHeight();
		// The column is at x 472, its characters 42 px apart from 1262, the meal icon 21 px below.
		assertEquals(colourOf(R.drawable.show_card_zh_noon), card.getPixel(472, 1220 + 7 * 42 + 21 + h / 2));
		card = new Circle(context, photo, at(2015, 6, 15), 2, "小明").getBitmapBylange("好吃", 5);
		assertTrue(darkIn(card, 450, 1500, 495, 1542));
		assertFalse(darkIn(card, 450, 1560, 495, 1700));
	}

	/** Delicious Diary's line breaks open columns 54 px apart, its last one at x 80, inside the photo's margin. */
	@Test
	public void deliciousDiaryBreaksKeepToTheMargin() {
		Bitmap card = new DeliciousDiary(context, photo, at(2015, 6, 1), "小明").getBitmapBylange("好\n好\n好\n好\n好");
		assertTrue(darkIn(card, 64, 1085, 96, 1120));
		assertFalse(darkIn(card, 20, 1085, 60, 1120));
	}

	private static long at(int year, int month, int day) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.set(year, month - 1, day, 12, 0, 0);
		return calendar.getTimeInMillis();
	}

	private int colourOf(int drawable) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Whether a dark (text) pixel lies in the rectangle. */
	private static boolean darkIn(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) < 120 && Color.green(c) < 120 && Color.blue(c) < 120) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean whiteIn(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
					return true;
				}
			}
		}
		return false;
	}
}
