/*
 * Renders a share card: a 1080×1528 bitmap with the photo filling the top 1080×1080 square, a
 * month badge at the top right with the post's day of month on it, the comment text in the strip
 * below the photo, and an optional "—— nickname" signature. The constructor stores the context,
 * photo, post time and nickname, and getBitmapBylange then draws everything in one call and
 * returns a new bitmap. A layout value of 6 or more wraps the comment by space-separated words,
 * measuring it in one pass and drawing it centered in a second, with at most four lines. Smaller
 * values lay the comment out code point by code point, 21 glyphs before a forced wrap, centered
 * both ways.
 */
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calendar {

	BitmapDrawable carddrawbale;
	private Context contex;
	public Bitmap thumbBmp;
	/**
	 * Scale factor 1.5 used for the word-mode text size and for layout offsets in both modes, e.g.
	 * 95 * 1.5 gives the 142 px left margin and 38 * 1.5 the 57 px line step.
	 */
	float imgRating = 3 / 2.0f;
	private Long postat;
	private int posttype;
	private int lunage = 2;
	private String nickname;
	/**
	 * Word-mode tokens; this is instance state that is cleared at the start of each word-mode
	 * layout, so tokens from an earlier call are not reused.
	 */
	ArrayList<String> valuelist = new ArrayList<String>();

	/**
	 * time is epoch milliseconds and is unboxed when the card is drawn, so it must be non-null;
	 * name must be non-null too, because the regex matcher runs on it.
	 */
	public Calendar(Context context, Bitmap thumbBitmap, Long time, int type,
			String name) {
		this.contex = context;
		this.thumbBmp = thumbBitmap;
		this.postat = time;
		this.posttype = type;
		this.nickname = name;
	}
	
	/**
	 * Keys are the zero-padded strings that "MM" produces, one badge drawable for each month.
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

	private String photo;

	/**
	 * Returns a new bitmap on each call; commetvlaue is trimmed first, and linange selects word
	 * mode (6 or more) or glyph mode. The fonts are loaded from assets again on every call.
	 */
	public Bitmap getBitmapBylange(String commetvlaue, int linange) {
		carddrawbale = new BitmapDrawable(thumbBmp);
		String s = commetvlaue.trim();
		int width = 1080;
		int higth = 1528;
		int commentwidth = 1080;
		int commenthight = 1080;
        Bitmap showbitmap = Bitmap.createBitmap(width, higth, Bitmap.Config.ARGB_8888);
        Canvas showCanvas = new Canvas(showbitmap);
        showCanvas.drawColor(Color.parseColor("#f9f9f9"));
		
		
    	// The photo is stretched to fill the 1080×1080 square, whatever its own size.
    	carddrawbale.setBounds(0, 0, commentwidth, commenthight);
    	carddrawbale.draw(showCanvas);

		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.BLACK);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(37);
		

		// Both date formats use the default time zone. "MM" in ASCII digits always yields 01 to 12,
		// whatever digits the device's locale writes, so the lookup always finds a drawable.
		DateFormat dfM = new SimpleDateFormat("MM", Locale.US);
		String postMON = dfM.format(new Date(postat));
		Integer Mon = zhMonhashMap.get(postMON);
		Drawable drawablerTime = contex.getResources().getDrawable(Mon);
		// The badge box is 112×134 with a 44 px margin from the top and right edges: x from 924 to
		// 1036, y from 44 to 178.
		drawablerTime.setBounds(width - 44 - 112, 44, width - 44, 44 + 134);
		drawablerTime.draw(showCanvas);
		
		DateFormat dfD = new SimpleDateFormat("dd");
		String postDay = dfD.format(new Date(postat));
		Typeface DayFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/sinkinsans.otf");
		Paint daypaint = new Paint();
		daypaint.setTypeface(DayFace);
		daypaint.setColor(Color.WHITE);
		daypaint.setAntiAlias(true);
		daypaint.setTextSize(58);
		
				Rect dayBounds = new Rect();
				// Only two characters are measured, which matches the two-digit "dd" output.
				daypaint.getTextBounds(postDay, 0, 2, dayBounds);
				int daylenght = dayBounds.right - dayBounds.left;
				// Centers the day inside the badge: x = 924 + (112 - width) / 2, with the baseline
				// at 158, 20 px above the badge's bottom edge.
				showCanvas.drawText(postDay, (width - 44 - 112) + ((112-daylenght)/2),
						44 + 114, daypaint);

		if (linange >= 6) {
			// Splitting on single spaces keeps empty tokens for runs of spaces; they measure zero
			// width but still add the word gap.
			String[] words = s.split(" ");
			valuelist.clear();
			for (int i = 0; i < words.length; i++) {
				String comment = words[i];
				// Each newline in the word becomes a break token between the pieces it parts, so
				// the words on either side of it are drawn on their own lines.
				if (comment.contains("\n")) {
					String[] pieces = comment.split("\n", -1);
					for (int j = 0; j < pieces.length; j++) {
						if (j > 0) {
							valuelist.add("\n");
						}
						if (!pieces[j].equals("")) {
							valuelist.add(pieces[j]);
						}
					}
				} else {
					valuelist.add(comment);
				}
			}
			commentpaint.setTypeface(fontFace);
			commentpaint.setColor(Color.BLACK);
			commentpaint.setTextAlign(Paint.Align.LEFT);
			commentpaint.setAntiAlias(true);
			// 26 * 1.5 gives 39 px text.
			commentpaint.setTextSize(26 * imgRating);
			int starex = (int) (95 * imgRating);
			int defulex = (int) (95 * imgRating);
			int starey = commenthight;
			int defuley = commenthight;
			Rect commentBounds;
			int lastLine = 3;
			int line = 0;
			boolean isneedchangeline = false;
			// This pass only measures. It runs the same wrapping as the drawing pass to find how
			// far starey advances, which is the block height. A word wraps when its right edge
			// would pass 937 (625 * 1.5), and each wrap moves down 57 px.
			for (int i = 0; i < valuelist.size(); i++) {
				isneedchangeline = false;
				String comment = valuelist.get(i);
				commentBounds = new Rect();
				commentpaint.getTextBounds(comment, 0, comment.length(),
						commentBounds);
				int chacklength = commentBounds.right - commentBounds.left;
				if (comment.equals("\n")) {
					// lastLine 3 allows four lines (counts 0 to 3), and any content after them is
					// dropped.
					if (line == lastLine) {
						break;
					}
					line = line + 1;
					starex = defulex;
					starey = starey + (int) (38 * imgRating);
					isneedchangeline = true;
				} else {
					if (starex + chacklength > (int) (625 * imgRating)) {
						if (line == lastLine) {
							break;
						}
						line = line + 1;
						starex = defulex;
						starey = starey + (int) (38 * imgRating);
					}
				}

				if (!isneedchangeline) {
					starex = starex + commentBounds.right - commentBounds.left
							+ (int) (15 * imgRating);
				}
			}
			// Centers the block in the 448 px strip below the photo; e.g. with two lines starey
			// ended at 1137, so (448 - 57) / 2 + 1080 = 1275 becomes the first baseline.
			starey = (448 - (starey - defuley)) / 2 + commenthight;
			line = 0;
			int defultx = (int) (95 * imgRating);
			int timestarex = (int) (95 * imgRating);
			// This pass repeats the same wrapping and draws each token; "\n" tokens are drawn as
			// well but have zero width.
			for (int i = 0; i < valuelist.size(); i++) {
				String comment = valuelist.get(i);
				isneedchangeline = false;
				commentBounds = new Rect();
				commentpaint.getTextBounds(comment, 0, comment.length(),
						commentBounds);
				int chacklength = commentBounds.right - commentBounds.left;
				if (comment.equals("\n")) {
					if (line == lastLine) {
						break;
					}
					line = line + 1;
					timestarex = defultx;
					starey = starey + (int) (38 * imgRating);
					isneedchangeline = true;
				} else {
					if (timestarex + chacklength > (int) (625 * imgRating)) {
						if (line == lastLine) {
							break;
						}
						line = line + 1;
						timestarex = defultx;
						starey = starey + (int) (38 * imgRating);
					}
				}

				// On the fourth line, if the current token plus the next would pass 937 px, "..."
				// is drawn 18 px left of the current position in place of the token, and drawing
				// stops.
				if (line == lastLine) {
					int endchacklength = commentBounds.right
							- commentBounds.left;
					Rect endBounds = new Rect();
					if (i < valuelist.size() - 1) {
						String endcomment = valuelist.get(i + 1);
						commentpaint.getTextBounds(endcomment, 0,
								endcomment.length(), endBounds);
						int endlength = endBounds.right - endBounds.left;
						if (endchacklength + timestarex + endlength > 625
								* imgRating) {
							showCanvas.drawText("...", timestarex
									- (int) (12 * imgRating), starey,
									commentpaint);
							break;
						}
					}
				}
				showCanvas.drawText(comment, timestarex, starey, commentpaint);
				// The word gap is 22 px (15 * 1.5, truncated).
				if (!isneedchangeline) {
					timestarex = timestarex + commentBounds.right
							- commentBounds.left + (int) (15 * imgRating);
				}
			}
			String wtnickname = nickname;
			// Strips bracketed tags made of ASCII letters, digits or CJK ideographs, emoji in two
			// surrogate-pair ranges, and symbols from U+2600 to U+27FF before the name is
			// measured.
			String reg = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";

			Pattern pattern = Pattern.compile(reg);

			Matcher matcher = pattern.matcher(wtnickname);

			wtnickname = matcher.replaceAll("");
			wtnickname = wtnickname.trim();

			if (wtnickname != null && !wtnickname.equals("")) {
				// Caps the name at 12 UTF-16 chars.
				if (wtnickname.length() >= 12) {
					wtnickname = wtnickname.substring(0, 12);
				}

				wtnickname = "—— " + wtnickname;

				Typeface wtfontFace = Typeface.createFromAsset(
						contex.getAssets(), "fonts/notosanshans-light.otf");
				Paint wtpaint = new Paint();
				wtpaint.setTypeface(wtfontFace);
				wtpaint.setColor(Color.parseColor("#373737"));
				wtpaint.setAntiAlias(true);
				wtpaint.setTextSize(37);

				Rect wtBounds = new Rect();
				wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(),
						wtBounds);
				int wtlength = wtBounds.right - wtBounds.left;

				// Right-aligns the signature so it ends at x 936, with its baseline 70 px below
				// the last text baseline.
				int wtX = 1080 - 142 - 2 - wtlength;
				int wty = starey +70;
				showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
			}
			return showbitmap;
		}

		// Glyph mode: text longer than 80 chars is cut to 79 UTF-16 units plus an ellipsis.
		if (s.length() > 80) {
			s = s.substring(0, 79) + "…";
		}
		int starex = 0;
		int defulex = 0;
		int defuley = commenthight;
		int starey = commenthight;
		int maxX = 0;
		int maxY = 0;
		Rect commentBounds;
		int wordcount = 0;

		// The measuring pass walks code points: offsetByCodePoints gives the end of the current
		// one, and i skips its second surrogate, so an emoji counts as one glyph. Glyphs are
		// spaced 7 px apart (5 * 1.5), and maxX keeps the widest line.
		for (int i = 0; i < s.length(); i++) {
			String comment = s.substring(i, s.offsetByCodePoints(i, 1));
			i = i + comment.length() - 1;
			commentBounds = new Rect();
			boolean isneedchangeline = false;
			// After 21 glyphs, the next glyph starts a new line; this pass does not add that
			// glyph's width.
			if (wordcount == 21) {
				if (maxX < starex) {
					maxX = starex;
				}
				starex = defulex;
				starey = starey + (int) (38 * imgRating);
				isneedchangeline = true;
				wordcount = 0;
			} else if (comment.equals("\n")) {
				isneedchangeline = true;
				if (maxX < starex) {
					maxX = starex;
				}
				starex = defulex;
				starey = starey + (int) (38 * imgRating);
				wordcount = 0;
			} else {
				commentpaint.getTextBounds(comment, 0, comment.length(), commentBounds);
				wordcount++;
			}
			if (!isneedchangeline) {
				starex = starex + commentBounds.right - commentBounds.left
						+ (int) (5 * imgRating);
			}
		}
		if (maxX < starex) {
			maxX = starex;
		}
		maxY = starey;
		// Centers horizontally on the widest line; all lines share this left edge.
		int commentx = (commentwidth - maxX) / 2;
		int defulecommentx = commentx;
		// Text block is centered vertically in the area below the photo
		int defulecommenty = (484-(maxY - commenthight )) / 2 + commenthight;
		
		String wtnickname = nickname;
		String reg = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";

		Pattern pattern = Pattern.compile(reg);

		Matcher matcher = pattern.matcher(wtnickname);

		wtnickname = matcher.replaceAll("");
		wtnickname = wtnickname.trim();

		if (wtnickname != null && !wtnickname.equals("")) {
			if (wtnickname.length() >= 12) {
				wtnickname = wtnickname.substring(0, 12);
			}

			wtnickname = "—— " + wtnickname;

			Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(),
					"fonts/notosanshans-light.otf");
			Paint wtpaint = new Paint();
			wtpaint.setTypeface(wtfontFace);
			wtpaint.setColor(Color.parseColor("#373737"));
			wtpaint.setAntiAlias(true);
			wtpaint.setTextSize(37);

			Rect wtBounds = new Rect();
			wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			int wtlength = wtBounds.right - wtBounds.left;
			int wtHight = wtBounds.bottom - wtBounds.top;
			
			// With a signature, the block height grows by the name's height plus 30, and the whole
			// is centered in 448 px; e.g. with one line (maxY 1080) and a 40 px name, (448 - 70) /
			// 2 = 189, so the text baseline is 1269 and the signature baseline is 189 + 40 + 38 +
			// 1080 = 1347.
			starey =  maxY - commenthight  + (wtHight+30);
			starey = (448 - starey) / 2;
			defulecommenty = starey + 1080;
			
			int wtX = 1080 - 142 - 2 - wtlength;
			int wty = maxY - defuley + starey + wtHight + 38; 
			showCanvas.drawText(wtnickname, wtX, wty+commenthight, wtpaint);
		}

		int commentcount = 0;
		int starecommenty = defulecommenty;
		// In this drawing pass, the glyph that triggers a 21-glyph wrap is measured and drawn at
		// the start of the new line, and the counter resets to 0 rather than 1.
		for (int i = 0; i < s.length(); i++) {
			String comment = s.substring(i, s.offsetByCodePoints(i, 1));
			i = i + comment.length() - 1;
			commentBounds = new Rect();
			if (commentcount == 21) {
				commentx = defulecommentx;
				starecommenty = starecommenty + (int) (38 * imgRating);
				commentcount = 0;
				commentpaint.getTextBounds(comment, 0, comment.length(), commentBounds);
			} else if (comment.equals("\n")) {
				commentx = defulecommentx;
				starecommenty = starecommenty + (int) (38 * imgRating);
				commentcount = 0;
			} else {
				commentpaint.getTextBounds(comment, 0, comment.length(), commentBounds);
				commentcount++;
			}
			// A "\n" is drawn at the start of its new line with empty bounds, so it moves the next
			// glyph by the 7 px spacing only.
			showCanvas.drawText(comment, commentx, starecommenty, commentpaint);
			commentx = commentx + commentBounds.right - commentBounds.left
					+ (int) (5 * imgRating);
		}
		return showbitmap;
	}

}
