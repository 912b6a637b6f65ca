/*
 * Renders a 1080 by 1610 share image for one post: a dark background, the photo scaled to 960
 * wide, a logo, a month picture and a day number taken from the post time, up to four wrapped
 * lines of comment, and a cleaned nickname at the lower right. The constructor only stores its
 * inputs, and getBitmapBylange reads them and draws everything in one pass, where later draws
 * cover earlier ones. Each call returns a new bitmap and leaves thumbBmp to the caller.
 */
package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solnonor.in.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeisureTime {
	/**
	 * Spacing multiplier: after the int casts below, 5 gives 7 px between characters and 30 gives
	 * 45 px between lines.
	 */
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	/**
	 * Post time in epoch milliseconds, unboxed by new Date, so a null value throws; nickname must
	 * likewise be non-null for the matcher below.
	 */
	private Long postat;
	private String nickname;
	BitmapDrawable carddrawbale;
	/**
	 * Keys are the two-digit month text that SimpleDateFormat("MM") yields, so each of "01" to
	 * "12" finds its calendar drawable.
	 */
	private HashMap<String, Integer> zhMonhashMap = new HashMap<String, Integer>() {
		{
			put("01", R.drawable.calendar_1);
			put("02", R.drawable.calendar_2);
			put("03", R.drawable.calendar_3);
			put("04", R.drawable.calendar_4);
			put("05", R.drawable.calendar_5);
			put("06", R.drawable.calendar_6);
			put("07", R.drawable.calendar_7);
			put("08", R.drawable.calendar_8);
			put("09", R.drawable.calendar_9);
			put("10", R.drawable.calendar_10);
			put("11", R.drawable.calendar_11);
			put("12", R.drawable.calendar_12);

		}
	};

	public LeisureTime(Context context, Bitmap Bmp, Long postAt, String nickName) {
		this.contex = context;
		this.thumbBmp = Bmp;
		this.postat = postAt;
		this.nickname = nickName;
	}

	public Bitmap getBitmapBylange(String commetvlaue) {
		carddrawbale = new BitmapDrawable(thumbBmp);

		Bitmap showbitmap = Bitmap.createBitmap(1080, 1610,
				Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.rgb(76, 68, 66));

		// 缩放图片至960宽
		int width = 0;
		float scalewidth = 0;
		Bitmap Bitmapcrop = carddrawbale.getBitmap();
		int bw = 960;
		Matrix matrix = new Matrix();
		width = Bitmapcrop.getWidth();
		// Example: a 1440-wide photo gives a factor of 0.6667, keeping its aspect ratio while
		// bringing it to 960 wide.
		scalewidth = (float) bw / (float) width;
		matrix.postScale(scalewidth, scalewidth);
		Bitmapcrop = Bitmap.createBitmap(Bitmapcrop, 0, 0,
				Bitmapcrop.getWidth(), Bitmapcrop.getHeight(), matrix, true);

		// 中间图片
		carddrawbale = new BitmapDrawable(contex.getResources(), Bitmapcrop);
		// These bounds fix the drawn area at 960 by 960 whatever height the scaled photo has,
		// leaving a 60 px margin on each side.
		carddrawbale.setBounds(60, 60, 1020, 1020);
		carddrawbale.draw(showCanvas);

		// 绘制底部logo
		Drawable drawableMinLogo = contex.getResources().getDrawable(
				R.drawable.leisuretime_logo);
		drawableMinLogo.setBounds(64, 967, 727, 1175);
		drawableMinLogo.draw(showCanvas);

		// 绘制月份
		DateFormat dfM = new SimpleDateFormat("MM", Locale.US);
		String postMON = dfM.format(new Date(postat));
		// Locale.US keeps the month in ASCII digits, so the lookup matches a key and Mon is not
		// null.
		Integer Mon = zhMonhashMap.get(postMON);
		Drawable drawablerTime = contex.getResources().getDrawable(Mon);
		drawablerTime.setBounds(864, 100, 980, 238);
		drawablerTime.draw(showCanvas);

		// 日期
		DateFormat dfD = new SimpleDateFormat("dd");
		String postDay = dfD.format(new Date(postat));
		Typeface DayFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/sinkinsans.otf");
		Paint daypaint = new Paint();
		daypaint.setTypeface(DayFace);
		daypaint.setColor(Color.WHITE);
		daypaint.setAntiAlias(true);
		daypaint.setTextSize(58f);
		Rect dayBounds = new Rect();
		daypaint.getTextBounds(postDay, 0, 2, dayBounds);
		int daylenght = dayBounds.right - dayBounds.left;
		// Centres the day in a 112 px column starting at 864, under the month picture; a day 60 px
		// wide is drawn at 26 + 864 = 890.
		showCanvas.drawText(postDay, (112 - daylenght) / 2 + 864, 218f,
				daypaint);

		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.WHITE);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(35f);

		int starex = 60;
		int starey = 1297;
		int defulex = starex;
		// Lines count from 0, so at most four lines (0 to 3) are drawn and the text after the
		// fourth is dropped.
		int lastLine = 3;
		int line = 0;
		Rect commentBounds = new Rect();
		for (int i = 0; i < commetvlaue.length(); i++) {
			// A character outside the basic plane is two chars, measured and drawn together.
			String comment = commetvlaue.substring(i, commetvlaue.offsetByCodePoints(i, 1));
			i = i + comment.length() - 1;
			commentpaint.getTextBounds(comment, 0, comment.length(),
					commentBounds);
			// The advance is the glyph's measured width plus 7 px, so narrow characters take less
			// room than wide ones.
			int chacklength = (commentBounds.right - commentBounds.left)
					+ (int) (5 * imgRating);
			if (starex + chacklength > 1020) {

				if (line == lastLine) {
					break;
				}
				line += 1;
				starex = defulex;
				starey = starey + (int) (30 * imgRating);
				// 换行后绘制当前字
				showCanvas.drawText(comment, starex, starey, commentpaint);
				starex = starex + chacklength;
			} else {
				showCanvas.drawText(comment, starex, starey, commentpaint);
				starex = starex
						+ (commentBounds.right - commentBounds.left + (int) (5 * imgRating));

			}

		}

		String wtnickname = nickname;
		// Strips bracketed tags of letters, digits or CJK characters, and characters in the listed
		// symbol and surrogate ranges, before the name is measured.
		Pattern pattern = Pattern
				.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");
		Matcher matcher = pattern.matcher(wtnickname);
		wtnickname = matcher.replaceAll("");
		wtnickname = wtnickname.trim();
		if(wtnickname!=null&&!wtnickname.equals("")){
			if (wtnickname.length() >= 12) {
				wtnickname = wtnickname.substring(0, 12);
			}
			
			wtnickname = "by: " + wtnickname;
			Typeface wtfontFace = Typeface.createFromAsset(
					contex.getAssets(), "fonts/notosanshans-light.otf");
			Paint wtpaint = new Paint();
			wtpaint.setTypeface(wtfontFace);
			wtpaint.setColor(Color.WHITE);
			wtpaint.setAntiAlias(true);
			wtpaint.setTextSize(30f);
			Rect wtBounds = new Rect();
		
			wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			int length = wtBounds.right - wtBounds.left;
			// 右下角文字
			int wtx = 1020 - length;
			int wty = 1510;
			showCanvas.drawText(wtnickname, wtx, wty, wtpaint);
		}

		// The scaled copy is only needed until it is drawn into showbitmap. A photo already 960
		// wide comes back as itself, and that one is the caller's.
		if (Bitmapcrop != null && Bitmapcrop != thumbBmp && !Bitmapcrop.isRecycled()) {
			Bitmapcrop.recycle();
		}

		return showbitmap;
	}

}
