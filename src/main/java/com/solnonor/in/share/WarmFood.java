package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The "warm food" card, 1080x1610 on a warm beige: the photo across the top 1080x1080, the comment
 * centred under it in lines of up to 18 characters, and at the bottom the date (yyyy.MM.dd) on the
 * left and "by: nickname" on the right, both in a soft brown.
 */
public class WarmFood {
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	private Long postat;
	private String nickname;
	BitmapDrawable carddrawbale;

	public WarmFood(Context context, Bitmap thumbBmp, Long postat, String nickname) {
		this.contex = context;
		this.thumbBmp = thumbBmp;
		this.postat = postat;
		this.nickname = nickname;
	}

	public Bitmap getBitmapBylange(String commetvlaue) {
		String s = commetvlaue.trim();
		// Four lines of 18 hold 72 characters, so a longer comment keeps 71 plus "…".
		if (s.length() > 72) {
			s = s.substring(0, 71) + "…";
		}
		Bitmap showbitmap = Bitmap.createBitmap(1080, 1610, Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.parseColor("#f6ece0"));

		carddrawbale = new BitmapDrawable(contex.getResources(), thumbBmp);
		carddrawbale.setBounds(0, 0, 1080, 1080);
		carddrawbale.draw(showCanvas);

		// A line ends at "\n" or after 18 characters. Past four lines the rest is dropped and the
		// fourth ends with "…".
		List<String> lines = new ArrayList<String>();
		for (String part : s.split("\n")) {
			do {
				lines.add(part.substring(0, Math.min(18, part.length())));
				part = part.substring(Math.min(18, part.length()));
			} while (part.length() > 0);
		}
		if (lines.size() > 4) {
			lines = lines.subList(0, 4);
			if (!lines.get(3).endsWith("…")) {
				lines.set(3, lines.get(3) + "…");
			}
		}
		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.parseColor("#6b4a35"));
		commentpaint.setTextAlign(Paint.Align.CENTER);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(40);
		// Lines are 60 px apart, the block centred in the 420 px band between the photo and the
		// footer (1080 to 1500).
		int starey = 1080 + (420 - (lines.size() - 1) * (int) (40 * imgRating)) / 2 + 14;
		for (String line : lines) {
			showCanvas.drawText(line, 540, starey, commentpaint);
			starey = starey + (int) (40 * imgRating);
		}

		Paint footpaint = new Paint();
		footpaint.setColor(Color.parseColor("#a0806a"));
		footpaint.setAntiAlias(true);
		footpaint.setTextSize(30);
		footpaint.setTypeface(Typeface.createFromAsset(contex.getAssets(), "fonts/sinkinsans.otf"));
		showCanvas.drawText(new SimpleDateFormat("yyyy.MM.dd").format(new Date(postat)), 60, 1560,
				footpaint);

		String wtnickname = nickname;
		Pattern pattern = Pattern
				.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");
		Matcher matcher = pattern.matcher(wtnickname);
		wtnickname = matcher.replaceAll("").trim();
		if (!wtnickname.equals("")) {
			if (wtnickname.length() >= 12) {
				wtnickname = wtnickname.substring(0, 12);
			}
			wtnickname = "by: " + wtnickname;
			footpaint.setTypeface(fontFace);
			Rect wtBounds = new Rect();
			footpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			showCanvas.drawText(wtnickname, 1020 - wtBounds.width(), 1560, footpaint);
		}
		return showbitmap;
	}
}
