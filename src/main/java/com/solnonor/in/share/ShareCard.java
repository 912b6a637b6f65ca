/*
 * Renders a square 1080 share image, or a 1080 by 1530 one when isneedbottom is true. The photo
 * fills the top square, and a lined panel over it holds a small copy of the photo, a fixed caption
 * and up to two rows of comment text. getBitmapBylange does all the drawing in one pass, each draw
 * covering the ones before it.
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

public class ShareCard {
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	private Long postat;
	private String photo;
	private String nickname;
	BitmapDrawable carddrawbale;


	public ShareCard(Context context, Bitmap Bmp, Long postAt, String nickName) {
		this.contex = context;
		this.thumbBmp = Bmp;
		this.postat = postAt;
		this.nickname = nickName;
	}

	public Bitmap getBitmapBylange(String commetvlaue,boolean isneedbottom) {
		// Example: a 30-char comment keeps 19 chars plus the ellipsis, 20 in all, which is two
		// full rows of ten.
		if (commetvlaue.length() > 20) {

			commetvlaue = commetvlaue.substring(0, 19);
			commetvlaue = commetvlaue + "…";
		}
		carddrawbale = new BitmapDrawable(thumbBmp);
		Bitmap showbitmap;
		// 加载分享图
		if(isneedbottom==true){
			showbitmap = Bitmap
					.createBitmap(1080, 1530, Bitmap.Config.ARGB_8888);
			
		}else{
			showbitmap = Bitmap
					.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
		}
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.parseColor("#eeefef"));

		// 中间图片
		carddrawbale.setBounds(0, 0, 1080, 1080);
		carddrawbale.draw(showCanvas);
		// The bottom picture fills the extra 450 px band that only the taller bitmap has.
		if (isneedbottom == true) {
			// 绘制底部背景图
			Drawable drawablerBottom = contex.getResources().getDrawable(
					R.drawable.sharecard_bottom_bg);
			drawablerBottom.setBounds(0, 1080, 1080, 1530);
			drawablerBottom.draw(showCanvas);
		}
		// 绘制横线背景
		Drawable drawablerLine = contex.getResources().getDrawable(
				R.drawable.sharecard_line_bg);
		drawablerLine.setBounds(60, 330, 1020, 748);
		drawablerLine.draw(showCanvas);

		// 绘制图片
		BitmapDrawable drawablesmell = new BitmapDrawable(thumbBmp);
		// The same photo again, drawn as a 252 px square inside the panel.
		drawablesmell.setBounds(98, 380, 350, 632);
		drawablesmell.draw(showCanvas);

		String postby = "来自美食秀秀";
		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/notosanshans-light.otf");
		Paint bypaint = new Paint();
		bypaint.setTypeface(fontFace);
		bypaint.setColor(Color.parseColor("#595959"));
		bypaint.setAntiAlias(true);
		bypaint.setTextSize(40f);
		Rect byBounds = new Rect();

		bypaint.getTextBounds(postby, 0, postby.length(), byBounds);
		showCanvas.drawText(postby, 98, 704, bypaint);

		// 正文
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.parseColor("#3b3b3b"));
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(54f);

		int starex = 353;
		int starey = 430;
		int wordcount = 0;
		int defulex = starex;
		Rect commentBounds = new Rect();
		for (int i = 0; i < commetvlaue.length(); i++) {
			String comments = commetvlaue.substring(i, commetvlaue.offsetByCodePoints(i, 1));
			i = i + comments.length() - 1;
			commentpaint.getTextBounds(comments, 0, 1, commentBounds);
			// Each character moves x by 52 px before it is drawn, so the first row runs from 405
			// to 873; the eleventh char resets x to 405 and moves down 60 px to y 490.
			if (wordcount == 10) {
				starex = defulex + (int) (35 * imgRating);
				starey = starey + (int) (40 * imgRating);
				wordcount = 0;
			} else {
				wordcount = wordcount + 1;
				starex = starex + (int) (35 * imgRating);
			}
			// The spacing is fixed rather than measured, so wide and narrow glyphs get the same 52
			// px slot.
			showCanvas.drawText(comments, starex, starey, commentpaint);

		}

		

		return showbitmap;
	}

}
