/*
 * Renders a 1080x1920 share card bitmap from a thumbnail, post time, post type and nickname stored
 * per instance, with the comment text passed in on each call. getBitmapBylange first rounds the
 * thumbnail through toRoundCorner. It then lays the comment out in vertical columns, using
 * isEnglish and isNumber to choose how each character is drawn. Next it writes the date with
 * intToZH or the digit and month maps, and it ends with the nickname footer. The four maps are
 * per-instance lookup tables keyed by characters from SimpleDateFormat output. carddrawbale is
 * shared state and is replaced on every render.
 */
package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solnonor.in.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

public class Circle {
	private Context contex;
	private String nickname;
	public Bitmap thumbBmp;
	private String photo;
	/**
	 * Post time in epoch milliseconds, read as new Date(postat) when the date is formatted; it is
	 * unboxed there, so it must be set before rendering.
	 */
	private Long postat;
	/**
	 * Picks the meal-time icon drawn under the date; only values 1 to 5 map to an image, and the
	 * Korean layout draws no icon.
	 */
	private int posttype;
	/**
	 * Scale factor for spacing and sizes: 40*imgRating is the 60 px row step, 60*imgRating the 90
	 * px column step, and 32*imgRating the 48 px comment size.
	 */
	float imgRating=1.5f;
    /**
     * Replaced during each render, first by the raw thumbnail and then by the rounded one that is
     * drawn onto the card.
     */
    BitmapDrawable carddrawbale;
	private int lunage=2;
	public Circle(Context context,Bitmap thumbBmp,Long postat,int type,String nickname) {
		this.contex = context;
		this.thumbBmp = thumbBmp;
		this.postat = postat;
		this.posttype = type;
		this.nickname=nickname;
	}
	public static boolean isEnglish(String charaString) {
		// String.matches must cover the whole input, so this is true only when every char is an
		// ASCII letter; the renderer passes one code point at a time.
		return charaString.matches("^[a-zA-Z]*");
	}
	public boolean isNumber(String numberString) {
		// Only ASCII 0 to 9 count, and the renderer tests this after isEnglish.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(numberString);
		return isNum.matches();
	}
	/**
	 * Spells a non-negative int in Chinese numerals by walking its decimal digits from the ones
	 * place up and prefixing unit characters. A zero digit writes 零 only when the digit below it
	 * is non-zero, so 105 becomes 一百零五, 30 becomes 三十 and 12 becomes 一十二. A negative number passes
	 * '-' to Integer.valueOf, which throws NumberFormatException.
	 */
	public  static String intToZH(int number)
	{
		String[] zh={"零", "一", "二","三", "四", "五", "六", "七", "八", "九"};
		String[] unit={"", "十", "百", "千", "万", "十", "百", "千", "亿", "十"};
		String str="";	
		StringBuffer sb = new StringBuffer(String.valueOf(number));
		// Reversal puts the ones digit at index 0, so index j is also the power of ten that
		// selects unit[j].
		sb = sb.reverse();
		int lower=0;
		for(int j = 0; j < sb.length(); j++) {
		int digit = Integer.valueOf(sb.substring(j, j+1));
		if(j!=0)
		lower = Integer.valueOf(sb.substring(j-1, j));
		if(j == 0)
		str = (digit==0 && sb.length() !=1 ) ? "" : zh[digit];
		else if(j==1 || j==2 || j==3 || j==5 || j==6 || j==7 || j==9) {
		if(digit != 0) str = zh[digit]+unit[j]+str;
		else if(lower!=0) str=zh[digit]+str;
		}
		else if(j==4 || j==8) {
		str = unit[j] +str;
		// The 万 or 亿 unit is always prefixed at these positions; a zero digit adds 零 only when the
		// digit below is non-zero.
		if((lower!=0 && digit==0) || digit!=0) str=zh[digit] + str;
		}
		}
		return str;
		}
	/**
	 * Returns a new ARGB_8888 bitmap of the same size that shows the source only inside a rounded
	 * rectangle with corner radius pixels; the source bitmap is left as it was. With a 684 px
	 * square and radius 342, as the card uses, the shape becomes a full circle.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		 Bitmap output = Bitmap
		 .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(output);
		 final int color = 0xff424242;
		 final Paint paint = new Paint();
		 final Rect rect = new Rect(0, 0,
		 bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		 final float roundPx = pixels;

		 paint.setAntiAlias(true);
		 // Clears to fully transparent so everything outside the rounded shape stays see-through.
		 canvas.drawARGB(0, 0, 0, 0);
		 // Only the mask's alpha matters; the grey is replaced by the source in the next step.
		 paint.setColor(color);
		 canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		 // SRC_IN keeps source pixels only where the rounded mask was drawn, which cuts the bitmap
		 // to that shape.
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		 canvas.drawBitmap(bitmap, rect, rect, paint);

		 return output;
		 }



	/**
	 * Renders a 1080x1920 card with a circular thumbnail, the comment in vertical columns running
	 * right to left, a vertical date, and the nickname at the bottom. The lunage parameter, not
	 * the field, picks the date style: 4 gives the Japanese era year (Heisei, Reiwa from May 2019)
	 * in traditional characters with an icon, 5 gives Korean without an icon, and anything else
	 * gives Chinese digits with an icon.
	 */
	public Bitmap getBitmapBylange(String commetvlaue,int lunage){
	    carddrawbale = new BitmapDrawable(thumbBmp);
		commetvlaue=commetvlaue.trim();
        // Caps the comment at 80 chars: the first 79 plus an ellipsis.
        if(commetvlaue.length()>80){
        	commetvlaue=commetvlaue.substring(0, 80-1)+"…";
        }
		// Card canvas is 1080 by 1920 and is filled white before anything else is drawn.
		final Bitmap showbitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		Canvas showCanvas = new Canvas(showbitmap);
		showCanvas.drawColor(Color.WHITE);
		Bitmap Bitmapcrop=carddrawbale.getBitmap();  
		Matrix matrix = new Matrix();  
		// Each axis is scaled separately to 684 px, so a non-square thumbnail is stretched to a
		// square.
		float scaleHeight = ((float) 684) / Bitmapcrop.getHeight();  
		float scalewidth = ((float) 684) / Bitmapcrop.getWidth();  
		matrix.postScale(scalewidth, scaleHeight); 
		Bitmapcrop = Bitmap.createBitmap(Bitmapcrop, 0, 0,  
		Bitmapcrop.getWidth(), Bitmapcrop.getHeight(), matrix, true);  
		carddrawbale=new BitmapDrawable(toRoundCorner(Bitmapcrop,342));
		// A thumbnail already 684x684 comes back as itself and stays the caller's.
		if (Bitmapcrop != thumbBmp) {
			// The scaled copy is not needed once toRoundCorner has drawn it into its own bitmap.
			Bitmapcrop.recycle();
		}
		// A 684 px square centred horizontally: 198 + 342 = 540, half the 1080 width.
		carddrawbale.setBounds(198, 232, 882, 916);
		carddrawbale.draw(showCanvas);
		// Curly quotes become corner brackets, which the drawing pass then rotates like the other
		// vertical punctuation.
		String text = commetvlaue.replace("\u201c", "『").replace("\u201d", "』").
				                replace("\u2018", "「").replace("\u2019", "」");
		Typeface fontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
		final Paint commentpaint = new Paint();
		commentpaint.setTypeface(fontFace);
		commentpaint.setColor(Color.BLACK);
		commentpaint.setTextAlign(Paint.Align.CENTER);
		commentpaint.setAntiAlias(true);
		commentpaint.setTextSize(48);
		// First pass only measures: it steps through the text exactly as the drawing pass does to
		// find how far left the last column ends, and draws nothing.
		int starex = 1176;
		int defulex=1176;
		int defuley=1058;
		int starey = defuley;
		Rect commentBounds = new Rect();
		for(int index =0; index<text.length(); index++){
			// Takes one code point so a surrogate pair such as an emoji stays whole; the index
			// bump below plus the loop's ++ lands on the next code point.
			final String comment = text.substring(index, text.offsetByCodePoints(index, 1));
			index = index + comment.length() - 1;
			commentpaint.getTextBounds(comment, 0, 1, commentBounds);	
			if (comment.contains("\n")) {
				starey = defuley;
				starex = (int) (starex - 60*imgRating);
			}else {
				// With 60 px rows from y 1058, a column holds ten characters: the tenth sits at
				// 1658, and an eleventh would reach 1718, past 1676, so it wraps to a new column
				// 90 px to the left.
				if ((starey + 40*imgRating) >= 1676) {
					starey = defuley;
					starex = (int) (starex - 60*imgRating);
				}

				starey = (int) (starey + 40*imgRating);
			}
		}
	  // Width taken by column breaks, 90 px each. With 25 chars and no newline, two breaks leave
	  // starex at 996, so 180 + 135 = 315, halved to 157 and offset to x 697 for the first column;
	  // a single column gives 607.
	  int commentstarex=defulex-starex;
	  commentstarex=(int) (commentstarex+90*imgRating);

	  commentstarex=commentstarex/2;  
      commentstarex=commentstarex+540;
      commentpaint.setColor(Color.BLACK);
	  commentpaint.setTextAlign(Paint.Align.CENTER);
	  commentpaint.setAntiAlias(true);
	  commentpaint.setTextSize(32*imgRating);
	  int commentdefuley=defuley;
	  int commentstarey = commentdefuley;
		// Drawing pass: it repeats the same stepping from the computed start x, so its positions
		// match what the first pass measured.
		for (int index = 0; index < text.length(); index++) {
			final String comment = text.substring(index, text.offsetByCodePoints(index, 1));
			index = index + comment.length() - 1;
			commentpaint.getTextBounds(comment, 0, 1, commentBounds);
			if (comment.contains("\n")) {
				commentstarey = commentdefuley;
				commentstarex =(int)(commentstarex-60*imgRating);
			} else {
				if ((commentstarey + 40*imgRating) >= 1676) {
					commentstarey = commentdefuley;
					commentstarex = (int) (commentstarex - 60*imgRating);
				}
				commentstarey = (int) (commentstarey + 40*imgRating);
			}
			// Brackets, dashes, ellipsis and tilde are drawn along a downward vertical path, which
			// turns each glyph a quarter-turn so it runs along the column.
			if(comment.equals("…")||comment.equals("—")||comment.equals("-")||comment.equals("～")||comment.equals("『")||comment.equals("』")||comment.equals("「")||
					  comment.equals("」")||comment.equals("(")||comment.equals(")")||comment.equals("（")||comment.equals("）")){
					 final	Paint pointpaint = new Paint();
						pointpaint.setTypeface(fontFace);
						pointpaint.setColor(Color.BLACK);
						pointpaint.setTextAlign(Paint.Align.CENTER);
						pointpaint.setAntiAlias(true);
						pointpaint.setTextSize(32*imgRating);
						pointpaint.setStrokeWidth(1);
					    Path path=new Path();
					    path.moveTo(commentstarex-15.0f, commentstarey-30.0f*imgRating);
					    path.lineTo(commentstarex-15.0f, commentstarey+10.0f*imgRating);
					    showCanvas.drawTextOnPath(comment, path, 0.0f, 0.0f, pointpaint);
			}else if(comment.equals("，")){
				// Full-width comma, period and enumeration comma are shifted 30 px right and 30 px
				// up into the top-right of their cell.
				showCanvas.drawText(comment, commentstarex+30, commentstarey-30, commentpaint);
			}else if(comment.equals("。")){
			    showCanvas.drawText(comment, commentstarex+30, commentstarey-30, commentpaint);
			}else if(comment.equals("！")){
		     showCanvas.drawText(comment, commentstarex+25, commentstarey, commentpaint);
			}else if(comment.equals("、")){
		     showCanvas.drawText(comment, commentstarex+30, commentstarey-30, commentpaint);
			}else if(comment.equals(";")){
			 // ASCII semicolon, colon and question mark get smaller shifts than the full-width
			 // marks.
			 showCanvas.drawText(comment, commentstarex+20, commentstarey-20, commentpaint);
			}else if(comment.equals(":")){
				 showCanvas.drawText(comment, commentstarex+20, commentstarey-20, commentpaint);
				}else if(comment.equals("?")){
					 showCanvas.drawText(comment, commentstarex+15, commentstarey-20, commentpaint);
			}else if(isEnglish(comment)){
				 // Each ASCII letter is rotated on a 22.5 px vertical path, the same way as the
				 // brackets, but sits less far left.
				 final	Paint pointpaint = new Paint();
					pointpaint.setTypeface(fontFace);
					pointpaint.setColor(Color.BLACK);
					pointpaint.setTextAlign(Paint.Align.CENTER);
					pointpaint.setAntiAlias(true);
					pointpaint.setTextSize(32*imgRating);
					pointpaint.setStrokeWidth(1);
				    Path path=new Path();
				    path.moveTo(commentstarex-10.0f, commentstarey-20.0f*imgRating);
				    path.lineTo(commentstarex-10.0f, commentstarey-5.0f*imgRating);
				    showCanvas.drawTextOnPath(comment, path, 0.0f, 0.0f, pointpaint);
			}else if(isNumber(comment)){
				 // Digits use the same short path as letters but sit 5 px further left.
				 final	Paint pointpaint = new Paint();
					pointpaint.setTypeface(fontFace);
					pointpaint.setColor(Color.BLACK);
					pointpaint.setTextAlign(Paint.Align.CENTER);
					pointpaint.setAntiAlias(true);
					pointpaint.setTextSize(32*imgRating);
					pointpaint.setStrokeWidth(1);
				    Path path=new Path();
				    path.moveTo(commentstarex-15.0f, commentstarey-20.0f*imgRating);
				    path.lineTo(commentstarex-15.0f, commentstarey-5.0f*imgRating);
				    showCanvas.drawTextOnPath(comment, path, 0.0f, 0.0f, pointpaint);
			}else {
			// Anything else, such as CJK characters, is drawn upright and centred on the column at
			// the row's baseline.
			showCanvas.drawText(comment, commentstarex, commentstarey, commentpaint);}
		}
		//画时间
		
		if(lunage==4){
		//平成纪年，转换为繁体
			String timevlaue="平成";
			// The Heisei year is the Gregorian year minus 1988, so 2018 gives 30.
			DateFormat df = new SimpleDateFormat("yyyy");
			int postyear=Integer.parseInt(df.format(new Date(postat)));
			postyear=postyear-1988;
			// Locale.US keeps the month as ASCII digits so it matches the zero-padded keys of
			// zhMonhashMap.
			DateFormat dfM = new SimpleDateFormat("MM", Locale.US);
			String postMON=dfM.format(new Date(postat));
			// Heisei ended with April 2019 (its year 31); from May 2019 the era is Reiwa, whose
			// first year is 2019, so a post of June 2020 reads 令和二年.
			if (postyear > 31 || (postyear == 31 && postMON.compareTo("05") >= 0)) {
				timevlaue = "令和";
				postyear = postyear - 30;
			}
			// Example: a post from March 2018 gives 平成三十年 三月 before the conversion to traditional
			// characters.
			timevlaue=timevlaue+intToZH(postyear);
			timevlaue=timevlaue+"年 ";
			timevlaue=timevlaue+zhMonhashMap.get(postMON);
			timevlaue=timevlaue+"月";
			try {
				JChineseConvertor jChineseConvertor =JChineseConvertor.getInstance();
				// Converts simplified characters to traditional ones; on IOException the stack
				// trace is printed and the unconverted text is drawn.
				timevlaue = jChineseConvertor.s2t(timevlaue);
			} catch (IOException err) {
				err.printStackTrace();
			}
			Paint timepaint = new Paint();
			timepaint.setTypeface(fontFace);
			timepaint.setColor(Color.BLACK);
			timepaint.setTextAlign(Paint.Align.CENTER);
			timepaint.setAntiAlias(true);
			timepaint.setTextSize(24*imgRating);
			// The date column sits 135 px left of the first comment column; each char steps 42 px
			// down, so the first one lands at y 1262.
			int timestarex = commentstarex-(int)(90*imgRating);
			int timestarey = 1220;
			Rect timeBounds = new Rect();
			for(int index =0; index<timevlaue.length(); index++){
			// One char per row; the space after 年 also takes a 42 px step and leaves a gap.
			final String time = timevlaue.substring(index, index +1);		
			timepaint.getTextBounds(time, 0, 1, timeBounds);		
			timestarey=(int)(timestarey+28*imgRating);
			showCanvas.drawText(time, timestarex, timestarey, timepaint);
			}
			// A posttype outside 1 to 5 (a draft without a meal time) leaves drawablerTime null and
			// draws no icon.
			Drawable drawablerTime=null;
			if (posttype == 1) {
				drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_jp_morning);
				}
			if (posttype == 2) {
				drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_noon);
				}
			if (posttype == 3) {
				drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_jp_night);
				}
			if (posttype == 4) {
				drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_afternight);
				}
			if (posttype == 5) {
				drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_tea);
			}
			if (drawablerTime != null) {
			// Centres the icon on the date column, with its top 21 px below the last date
			// baseline.
			drawablerTime.setBounds(timestarex-drawablerTime.getIntrinsicWidth()/2, (int)(14*imgRating)+timestarey, 
					drawablerTime.getIntrinsicWidth()/2+timestarex, timestarey+drawablerTime.getIntrinsicHeight()+(int)(14*imgRating));
			drawablerTime.draw(showCanvas);
			}
		
		}else if(lunage==5){
			//如果显示韩文界面			
				String timevlaue="";
				DateFormat df = new SimpleDateFormat("yyyy", Locale.US);
				String postyear = df.format(new Date(postat));
				DateFormat dfM = new SimpleDateFormat("MM", Locale.US);
				String postMON=dfM.format(new Date(postat));
				// Spells the year digit by digit, so 2019 becomes 이영일구; the month comes from its
				// map, where June and October use 유 and 시.
				for (int index = 0; index < postyear.length(); index++) {
					String value = postyear.substring(index, index + 1);
					timevlaue = timevlaue + kroYearhashMap.get(value);
				}
				timevlaue = timevlaue + "년 ";
				timevlaue = timevlaue + kroMonhashMap.get(postMON);
				timevlaue=timevlaue+"월";
				Paint timepaint = new Paint();
				timepaint.setColor(Color.BLACK);
				timepaint.setTypeface(fontFace);
				timepaint.setTextAlign(Paint.Align.CENTER);
				timepaint.setAntiAlias(true);
				timepaint.setTextSize(24*imgRating);
				int timestarex = commentstarex-(int)(90*imgRating);
				// Starts 15 px above the Japanese layout and 50 px above the Chinese one.
				int timestarey = 1205;
				Rect timeBounds = new Rect();
				for(int index =0; index<timevlaue.length(); index++){
					final String time = timevlaue.substring(index,
							index + 1);
					timepaint.getTextBounds(time, 0, 1, timeBounds);
					timestarey = (int) (timestarey + 28*imgRating);
					showCanvas.drawText(time, timestarex,
							timestarey, timepaint);
				}
		}else{
			String timevlaue="";
		DateFormat df = new SimpleDateFormat("yyyy", Locale.US);
		String postyear = df.format(new Date(postat));
		DateFormat dfM = new SimpleDateFormat("MM", Locale.US);
		String postMON=dfM.format(new Date(postat));
		// Chinese dates also spell each year digit, so June 2019 becomes 二零一九年 六月, unlike the
		// Japanese branch, which counts the era year with intToZH.
		for (int index = 0; index < postyear.length(); index++) {
			String value = postyear.substring(index, index + 1);
			timevlaue = timevlaue + zhYearhashMap.get(value);
		}
		timevlaue = timevlaue + "年 ";
		timevlaue = timevlaue + zhMonhashMap.get(postMON);
		timevlaue=timevlaue+"月";
		Paint timepaint = new Paint();
		timepaint.setTypeface(fontFace);
		timepaint.setColor(Color.BLACK);
		timepaint.setTextAlign(Paint.Align.CENTER);
		timepaint.setAntiAlias(true);
		timepaint.setTextSize(24*imgRating);
		int timestarex = commentstarex-(int)(90*imgRating);
		int timestarey = 1255;
		Rect timeBounds = new Rect();
		for(int index =0; index<timevlaue.length(); index++){
		final String time = timevlaue.substring(index,
				index + 1);

		timepaint.getTextBounds(time, 0, 1, timeBounds);

		timestarey = (int) (timestarey + 28*imgRating);
		showCanvas.drawText(time, timestarex,
				timestarey, timepaint);
		}
		Drawable drawablerTime=null;
		if (posttype == 1) {
			// Same icon table as the Japanese branch except types 1 and 3, which take the Chinese
			// morning and night images.
			drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_morning);
			}
		if (posttype == 2) {
			drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_noon);
			}
		if (posttype == 3) {
			drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_night);
			}
		if (posttype == 4) {
			drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_afternight);
			}
		if (posttype == 5) {
			drawablerTime=contex.getResources().getDrawable(R.drawable.show_card_zh_tea);
		}
		// As above, a posttype outside 1 to 5 draws no icon.
		if (drawablerTime != null) {
		drawablerTime.setBounds(timestarex-drawablerTime.getIntrinsicWidth()/2, (int)(14*imgRating)+timestarey,
				                   drawablerTime.getIntrinsicWidth()/2+timestarex, timestarey+drawablerTime.getIntrinsicHeight()+(int)(14*imgRating));
		drawablerTime.draw(showCanvas);
		}
		}
		String wtnickname=nickname;
		
		// Strips bracketed tags made of letters, digits or CJK characters, supplementary symbols
		// from U+1F000 to U+1F7FF, and the U+2600 to U+27FF symbols; the result is then trimmed.
		Pattern pattern =  Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");
		Matcher matcher = pattern.matcher(wtnickname);
		wtnickname=matcher.replaceAll("").trim();
		// A name that is empty after stripping skips the whole footer, including the side lines.
		if(wtnickname!=null&&!wtnickname.equals("")){
		if(wtnickname.length()>=12){
		wtnickname=wtnickname.substring(0, 12);}
		Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
		Paint wtpaint = new Paint();
		wtpaint.setTypeface(wtfontFace);
		wtpaint.setColor(Color.parseColor("#a5a5a5"));
		wtpaint.setTextAlign(Paint.Align.CENTER);
		wtpaint.setAntiAlias(true);
		wtpaint.setTextSize(40);
		Rect wtBounds = new Rect();
		wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
		// Measured ink width of the name, used to place the side lines around it.
		int wtlength=wtBounds.right-wtBounds.left;
		Drawable wt_left = contex.getResources().getDrawable(R.drawable.wt_line_left);
		int wt_left_Widch=wt_left.getIntrinsicWidth();
		int wt_left_Height=wt_left.getIntrinsicHeight();
		Drawable wt_right = contex.getResources().getDrawable(R.drawable.wt_line_right);
		int wt_right_Widch=wt_right.getIntrinsicWidth();
		int stareWtX=540;
		int bottomHeight=1838;
		int stareWtY=bottomHeight-20;

		showCanvas.drawText(wtnickname, stareWtX, stareWtY, wtpaint);
		// The left line ends 18 px before the text's left edge around centre 540, and the right
		// line starts 18 px past its right edge. Both span from 1808 minus the left image's height
		// down to 1808, just above the 1818 baseline.
		wt_left.setBounds(stareWtX-wt_left_Widch-18-wtlength/2, 1808-wt_left_Height, 522-wtlength/2, 1808);
		wt_left.draw(showCanvas);
		wt_right.setBounds(stareWtX+wtlength+18-wtlength/2, 1808-wt_left_Height, stareWtX+wtlength+18+wt_right_Widch-wtlength/2, 1808);
		wt_right.draw(showCanvas);
		}
		// The caller receives the card bitmap; the rounded thumbnail stays referenced by
		// carddrawbale until the next render.
		return showbitmap;
	}

	/**
	 * Year digit table for the Chinese date, keyed by single characters of the formatted year.
	 */
	private  HashMap<String,String> zhYearhashMap = new HashMap<String, String>() {  
	    {  
	        put("0", "零");  
	        put("1", "一");
	        put("2", "二");
	        put("3", "三");
	        put("4", "四");
	        put("5", "五");
	        put("6", "六");
	        put("7", "七");
	        put("8", "八");
	        put("9", "九");
	    }  
	};  
	/**
	 * Keys must be the zero-padded MM form that SimpleDateFormat produces; 11 and 12 join 十 with
	 * the unit digit.
	 */
	private  HashMap<String,String> zhMonhashMap = new HashMap<String, String>() {  
	    {  
	        put("01", "一");  
	        put("02", "二");
	        put("03", "三");
	        put("04", "四");
	        put("05", "五");
	        put("06", "六");
	        put("07", "七");
	        put("08", "八");
	        put("09", "九");
	        put("10", "十");

	        put("11", "十一");
	        put("12", "十二");
	    }  
	};  
	/**
	 * Sino-Korean digit readings for the year, keyed by single digit characters.
	 */
	private  HashMap<String,String> kroYearhashMap = new HashMap<String, String>() {  
	    {  
	        put("0", "영");  
	        put("1", "일");
	        put("2", "이");
	        put("3", "삼");
	        put("4", "사");
	        put("5", "오");
	        put("6", "육");
	        put("7", "칠");
	        put("8", "팔");
	        put("9", "구");
	    }  
	};  
	/**
	 * Sino-Korean month readings keyed by zero-padded month; 11 and 12 join 십 with the unit digit.
	 */
	private  HashMap<String,String> kroMonhashMap = new HashMap<String, String>() {  
	    {  
	        put("01", "일");  
	        put("02", "이");
	        put("03", "삼");
	        put("04", "사");
	        put("05", "오");
	        put("06", "유");
	        put("07", "칠");
	        put("08", "팔");
	        put("09", "구");
	        put("10", "시");

	        put("11", "십일");
	        put("12", "십이");
	    }  
	};
}
