/*
 * Renders a 1080 by 1528 share image with the comment set in vertical columns across the top, an
 * icon at the upper right, a cleaned nickname, and below them the photo scaled to 960 wide. The
 * comment layout takes two passes over the same text: the first only counts columns, moving right
 * from x 60, and the second starts from where the first ended and draws columns leftward, so the
 * final column lands at x 80. Both passes must keep identical break rules for that to hold.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Night {
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	private Long postat;
	private String photo;
	private String nickname;
	BitmapDrawable carddrawbale;

	public Night(Context context, Bitmap Bmp, Long postAt, String nickName) {
		this.contex = context;
		this.thumbBmp = Bmp;
		this.postat = postAt;
		this.nickname = nickName;
	}

	public Bitmap getBitmapBylange(String commetvlaue) {
		carddrawbale = new BitmapDrawable(thumbBmp);

		// Cut to 76 chars plus an ellipsis, 77 in all, which is exactly seven full columns of
		// eleven.
		if (commetvlaue.length() > 77) {
			commetvlaue = commetvlaue.substring(0, 76);
			commetvlaue = commetvlaue + "…";
		}
		Bitmap showbitmap = Bitmap.createBitmap(1080, 1528, Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.parseColor("#f9f9f9"));

		// 缩放图片至960宽

		int width = 0;
		float scalewidth = 0;
		Bitmap Bitmapcrop = carddrawbale.getBitmap();
		int bw = 960;
		Matrix matrix = new Matrix();
		width = Bitmapcrop.getWidth();
		scalewidth = (float) bw / (float) width;
		matrix.postScale(scalewidth, scalewidth);
		Bitmapcrop = Bitmap.createBitmap(Bitmapcrop, 0, 0,
				Bitmapcrop.getWidth(), Bitmapcrop.getHeight(), matrix, true);

		carddrawbale = new BitmapDrawable(contex.getResources(), Bitmapcrop);
		carddrawbale.setBounds(60, 508, 1020, 1468);
		carddrawbale.draw(showCanvas);

		// 正文
		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.BLACK);
		commentpaint.setTextAlign(Paint.Align.CENTER);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(22f);
		commetvlaue = commetvlaue.replace("“", "『").replace("”", "』")
				.replace("‘", "「").replace("’", "」");
		int starex = 60;
		// Each character first moves down 34 px (the int cast drops the .5 of 34.5), so the first
		// one in a column sits at y 88.
		int starey = 54;
		int defuley = starey;
		// 分行
		Rect commentBounds = new Rect();
		for (int i = 0; i < commetvlaue.length(); i++) {
			String comments = commetvlaue.substring(i, commetvlaue.offsetByCodePoints(i, 1));
			i = i + comments.length() - 1;
			commentpaint.getTextBounds(comments, 0, 1, commentBounds);
			// A line break starts a new column with y reset, and the break itself takes no
			// vertical step.
			if (comments.contains("\n")) {
				starey = defuley;
				starex = (int) (starex + 36 * imgRating);
			} else if (starey + 40 * imgRating >= (int) (155 * 2 * imgRating)) {
				starey = defuley;
				starex = (int) (starex + 36 * imgRating);
				starey = (int) (starey + 23 * imgRating);
			} else {
				starey = (int) (starey + 23 * imgRating);
			}
		}
		// Example: seven columns leave starex at 60 + 6 × 54 = 384, so drawing starts at 404 and
		// the columns fall at 404, 350 ... 80.
		int commentstarex = starex + 20;
		commentpaint.setColor(Color.BLACK);
		commentpaint.setTextAlign(Paint.Align.CENTER);
		commentpaint.setAntiAlias(true);
		// The drawn size is 33 px, larger than the 22 px set for the counting pass; the spacing
		// depends only on the fixed steps.
		commentpaint.setTextSize(22f * imgRating);

		int commentstarey = 54;
		int commentdefuley = commentstarey;
		for (int i = 0; i < commetvlaue.length(); i++) {
			String comments = commetvlaue.substring(i, commetvlaue.offsetByCodePoints(i, 1));
			i = i + comments.length() - 1;
			commentpaint.getTextBounds(comments, 0, 1, commentBounds);
			if (comments.contains("\n")) {
				commentstarey = commentdefuley;
				commentstarex = (int) (commentstarex - 36 * imgRating);
			} else if (commentstarey + 40 * imgRating >= 155 * 2 * imgRating) {
				commentstarey = commentdefuley;
				commentstarex = (int) (commentstarex - 36 * imgRating);
				commentstarey = (int) (commentstarey + 23 * imgRating);
			} else {
				commentstarey = (int) (commentstarey + 23 * imgRating);
			}
			// Centre alignment puts each character's horizontal middle on the column's x.
			showCanvas.drawText(comments, commentstarex, commentstarey,
					commentpaint);
		}

		// 夜的图标(848, 54, 1020, 401);
		Drawable drawablerShenYeIcon = contex.getResources().getDrawable(
				R.drawable.night_icon);
		drawablerShenYeIcon.setBounds(848, 54, 1020, 401);
		drawablerShenYeIcon.draw(showCanvas);

		String wtnickname = nickname;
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
			Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(),
					"fonts/notosanshans-light.otf");
			Paint wtpaint = new Paint();
			wtpaint.setTypeface(wtfontFace);
			wtpaint.setColor(Color.parseColor("#acacac"));
			wtpaint.setAntiAlias(true);
			wtpaint.setTextSize(28f);
			Rect wtBounds = new Rect();
		
			wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			int wtlength = wtBounds.right - wtBounds.left;
			// Right-aligns the label at x 1020, with its baseline 20 px above the photo's top at
			// 508.
			int wtX = 1020 - wtlength;
			int wty = 488;
			showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
		}

		// The scaled copy is freed once drawn; the identity check keeps thumbBmp alive when
		// createBitmap hands back its source unchanged.
		if (Bitmapcrop != null && Bitmapcrop != thumbBmp && !Bitmapcrop.isRecycled()) {
			Bitmapcrop.recycle();
		}

		return showbitmap;
	}

}
