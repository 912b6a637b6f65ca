/*
 * Renders a 1080 by 1916 share image: the photo fills a 1080 square at the bottom, a background
 * picture and two logos are drawn over it, a cleaned nickname goes at the upper left, and the
 * comment, cut to 40 characters, is laid out in right-aligned rows of ten. The constructor only
 * stores its inputs, and getBitmapBylange does all the drawing in one pass. commentlist is reused
 * across calls and is cleared before each layout.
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LonelyGourmet {
	float imgRating = 1.5f;
	private Context contex;
	public Bitmap thumbBmp;
	private Long postat;
	private String photo;
	private List<String> commentlist = new ArrayList<String>();
	private String nickname;
	BitmapDrawable carddrawbale;

	public LonelyGourmet(Context context, Bitmap Bmp, Long postAt,
			String nickName) {
		this.contex = context;
		this.thumbBmp = Bmp;
		this.postat = postAt;
		this.nickname = nickName;
	}

	public Bitmap getBitmapBylange(String commetvlaue) {
		carddrawbale = new BitmapDrawable(thumbBmp);

		// Example: a 50-char comment keeps 39 chars plus the ellipsis, 40 in all, which fills four
		// rows of ten.
		if (commetvlaue.length() > 40) {
			commetvlaue = commetvlaue.substring(0, 39);
			commetvlaue = commetvlaue + "…";
		}
		Bitmap showbitmap = Bitmap.createBitmap(1080, 1916, Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		carddrawbale.setBounds(0, 836, 1080, 1916);
		carddrawbale.draw(showCanvas);
		// 绘制底部图
		Drawable drawablerLonelybg = contex.getResources().getDrawable(
				R.drawable.lonelygourmet_bg);
		// Drawn after the photo and over the whole canvas, so the photo shows only where this
		// picture is transparent.
		drawablerLonelybg.setBounds(0, 0, 1080, 1916);
		drawablerLonelybg.draw(showCanvas);

		// 绘制左上角logo
		Drawable drawableLeftLogo = contex.getResources().getDrawable(
				R.drawable.lonelygourmet_left);
		drawableLeftLogo.setBounds(78, 80, 245, 136);
		drawableLeftLogo.draw(showCanvas);
		// 绘制中间logo
		Drawable drawableMinLogo = contex.getResources().getDrawable(
				R.drawable.lonelygourmet_min);
		drawableMinLogo.setBounds(450, 235, 608, 622);
		drawableMinLogo.draw(showCanvas);

		// nickname must not be null; after the same cleanup as in the other cards it is cut to 12
		// chars and drawn in black, left-aligned at (80, 169).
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
			wtpaint.setColor(Color.BLACK);
			wtpaint.setAntiAlias(true);
			wtpaint.setTextSize(26f);
			Rect wtBounds = new Rect();

			wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
			int wtX = 80;
			int wty = 169;
			showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
		}
		// 正文
		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(),
				"fonts/notosanshans-light.otf");
		Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.BLACK);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(36f);
		// Each curly quote becomes a single corner bracket before the split, so the char count and
		// the rows stay the same.
		commetvlaue = commetvlaue.replace("“", "『").replace("”", "』")
				.replace("‘", "「").replace("’", "」");
		int commentstarex = 998;
		int commentstarey = 739;

		// 分行
		Rect commentBounds = new Rect();
		commentlist.clear();
		// Example: 25 chars give rows of 10, 10 and 5.
		while (commetvlaue.length() > 10) {

			String row = commetvlaue.substring(0, 10);
			commetvlaue = commetvlaue.substring(10, commetvlaue.length());
			commentlist.add(row);
		}
		if (commetvlaue.length() > 0) {
			commentlist.add(commetvlaue);
		}

		for (int i = 0; i < commentlist.size(); i++) {
			String comments = commentlist.get(i);

			// Walks each row from its last char back to its first, so the last char sits at x 998
			// and the row stays right-aligned.
			for (int c = comments.length(); c > 0; c--) {
				String character = comments.substring(c - 1, c);
				commentpaint.getTextBounds(character, 0, character.length(),
						commentBounds);
				showCanvas.drawText(character, commentstarex, commentstarey,
						commentpaint);
				// The cast truncates after subtracting 37.5, so each step is 38 px: 998, 960, 922,
				// and a full row of ten starts at 656.
				commentstarex = (int) (commentstarex - 25 * imgRating);
			}
			// Rows go down 45 px each: 739, 784, 829 and 874 for the four rows that a 40-char
			// comment can give.
			commentstarey = (int) (commentstarey + 30 * imgRating);
			commentstarex = 998;
		}

		return showbitmap;
	}

}
