package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The square (方) counterpart of {@link Circle} (圆): the same 1080x1920 card with the comment in
 * vertical columns, the date column, the meal icon and the nickname, but the photo is a 684x684
 * square at (198,232,882,916) instead of a circle in that square.
 */
public class Square {
	private Context contex;
	private String nickname;
	public Bitmap thumbBmp;
	private Long postat;
	private int posttype;

	public Square(Context context, Bitmap thumbBmp, Long postat, int type, String nickname) {
		this.contex = context;
		this.thumbBmp = thumbBmp;
		this.postat = postat;
		this.posttype = type;
		this.nickname = nickname;
	}

	/** lunage picks the date style as in Circle: 2 Chinese, 4 Japanese era, 5 Korean. */
	public Bitmap getBitmapBylange(String commetvlaue, int lunage) {
		// The square is scaled from the same photo that Circle draws.
		Bitmap squarephoto = Bitmap.createBitmap(684, 684, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		new Canvas(squarephoto).drawBitmap(thumbBmp, null, new Rect(0, 0, 684, 684), paint);
		Bitmap showbitmap = new Circle(contex, thumbBmp, postat, posttype, nickname)
				.getBitmapBylange(commetvlaue, lunage);
		// The square covers the whole circle, so only the photo's shape differs from Circle.
		new Canvas(showbitmap).drawBitmap(squarephoto, 198, 232, paint);
		squarephoto.recycle();
		return showbitmap;
	}
}
