package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solnonor.in.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The "time memory" card, 1080x1528 on #f9f9f9: the photo in a 960 px square inset 60 px, under it
 * the month badge with the day (as in Calendar) and the icon of the meal time, then the comment in
 * at most three lines and a "—— nickname" signature.
 */
public class Memory {
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	private Long postat;
	private int posttype;
	private String nickname;
	BitmapDrawable carddrawbale;

	private static final int[] MONTHS = { R.drawable.calendar_1, R.drawable.calendar_2,
			R.drawable.calendar_3, R.drawable.calendar_4, R.drawable.calendar_5,
			R.drawable.calendar_6, R.drawable.calendar_7, R.drawable.calendar_8,
			R.drawable.calendar_9, R.drawable.calendar_10, R.drawable.calendar_11,
			R.drawable.calendar_12 };
	/** Meal icons for post types 1 breakfast, 2 lunch, 3 dinner, 4 late night, 5 afternoon tea. */
	private static final int[] MEALS = { R.drawable.show_card_zh_morning,
			R.drawable.show_card_zh_noon, R.drawable.show_card_zh_night,
			R.drawable.show_card_zh_afternight, R.drawable.show_card_zh_tea };

	public Memory(Context context, Bitmap thumbBmp, Long postat, int type, String nickname) {
		this.contex = context;
		this.thumbBmp = thumbBmp;
		this.postat = postat;
		this.posttype = type;
		this.nickname = nickname;
	}

	/** lunage is the callers' language code (2, Chinese); this card has no words that change with it. */
	public Bitmap getBitmapBylange(String commetvlaue, int lunage) {
		String s = commetvlaue.trim();
		Bitmap showbitmap = Bitmap.createBitmap(1080, 1528, Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.parseColor("#f9f9f9"));

		carddrawbale = new BitmapDrawable(contex.getResources(), thumbBmp);
		carddrawbale.setBounds(60, 60, 1020, 1020);
		carddrawbale.draw(showCanvas);

		// The 112x134 month badge sits under the photo's left edge, the day centred on it in
		// white as in Calendar.
		Date date = new Date(postat);
		DateFormat dfM = new SimpleDateFormat("MM");
		Drawable badge = contex.getResources().getDrawable(
				MONTHS[Integer.parseInt(dfM.format(date)) - 1]);
		badge.setBounds(60, 1080, 172, 1214);
		badge.draw(showCanvas);
		String postDay = new SimpleDateFormat("dd").format(date);
		Paint daypaint = new Paint();
		daypaint.setTypeface(Typeface.createFromAsset(contex.getAssets(), "fonts/sinkinsans.otf"));
		daypaint.setColor(Color.WHITE);
		daypaint.setAntiAlias(true);
		daypaint.setTextSize(58);
		Rect dayBounds = new Rect();
		daypaint.getTextBounds(postDay, 0, 2, dayBounds);
		showCanvas.drawText(postDay, 60 + (112 - dayBounds.width()) / 2, 1194, daypaint);

		// The meal icon, at its own size, is centred on the badge's height 24 px right of it. A
		// type outside 1..5 (a draft without a meal time) draws none.
		if (posttype >= 1 && posttype <= 5) {
			Drawable meal = contex.getResources().getDrawable(MEALS[posttype - 1]);
			int top = 1147 - meal.getIntrinsicHeight() / 2;
			meal.setBounds(196, top, 196 + meal.getIntrinsicWidth(), top + meal.getIntrinsicHeight());
			meal.draw(showCanvas);
		}

		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.BLACK);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(37);
		// Lines start at x=60, 57 px apart from baseline 1290; each character advances by its
		// width plus 7 (as in Calendar) and wraps before passing x=1020. "\n" starts a new line.
		// When the third line is full, "…" takes the place of the rest.
		int starex = 60;
		int starey = 1290;
		int line = 0;
		Rect commentBounds = new Rect();
		for (int i = 0; i < s.length(); i++) {
			String comment = s.substring(i, s.offsetByCodePoints(i, 1));
			i = i + comment.length() - 1;
			commentpaint.getTextBounds(comment, 0, comment.length(), commentBounds);
			int advance = commentBounds.width() + (int) (5 * imgRating);
			boolean newline = comment.equals("\n");
			if (newline || starex + advance > 1020) {
				if (line == 2) {
					showCanvas.drawText("…", starex, starey, commentpaint);
					break;
				}
				line++;
				starex = 60;
				starey = starey + (int) (38 * imgRating);
				if (newline) {
					continue;
				}
			}
			showCanvas.drawText(comment, starex, starey, commentpaint);
			starex = starex + advance;
		}

		String wtnickname = nickname;
		Pattern pattern = Pattern
				.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");
		Matcher matcher = pattern.matcher(wtnickname);
		wtnickname = matcher.replaceAll("").trim();
		if (!wtnickname.equals("")) {
			if (wtnickname.length() >= 12) {
				wtnickname = wtnickname.substring(0, 12);
			}
			wtnickname = "—— " + wtnickname;
			Paint wtpaint = new Paint();
			wtpaint.setTypeface(fontFace);
			wtpaint.setColor(Color.parseColor("#373737"));
			wtpaint.setAntiAlias(true);
			wtpaint.setTextSize(37);
			Rect wtBounds = new Rect();
			wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			// Right-aligned with the photo at x=1020, 48 px above the card's bottom.
			showCanvas.drawText(wtnickname, 1020 - wtBounds.width(), 1480, wtpaint);
		}
		return showbitmap;
	}
}
