/*
 * Renders a 1080×1528 share card. It has a light grey background, the thumbnail scaled into a 960
 * square inset 60 px, the comment in vertical columns beneath it, an icon at the lower right and a
 * grey "by:" credit. One call to getBitmapBylange lays out the comment twice: first to count its
 * columns, then to draw them right to left. It frees its scaled thumbnail copy before returning
 * the new bitmap.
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

public class DeliciousDiary {
    private String nickname;
    private String photo;
    public Bitmap thumbBmp;

    private Context contex;
    private Long postat;

    float imgRating = 1.5f;
    BitmapDrawable carddrawbale;
    public DeliciousDiary(Context contex, Bitmap thumbBmp,  Long postat, String nickname) {
        this.contex=contex;
        this.thumbBmp=thumbBmp;
        this.postat=postat;
        this.nickname=nickname;
    }
    public Bitmap getBitmapBylange(String comment) {

        String text="";
        carddrawbale= new BitmapDrawable(thumbBmp);
        // comment must not be null. A comment longer than 77 chars keeps 76 and gains an ellipsis,
        // so a 100-char comment becomes 77 chars; one of exactly 77 stays whole.
        if(comment.length()>77){
            text=comment.substring(0,76);
            text=text+"…";
        }else{
            text=comment;
        }

        Bitmap showbitmap = Bitmap.createBitmap(1080, 1528, Bitmap.Config.ARGB_8888);
        Canvas showCanvas = new Canvas(showbitmap);

        //fill bg
        showCanvas.drawColor(Color.parseColor("#f9f9f9"));

        //draw pic
        Bitmap Bitmapcrop=carddrawbale.getBitmap();
        Matrix matrix = new Matrix();
        // One factor for both axes fits the width to 960 and keeps the aspect ratio; a 480-wide
        // thumbnail gets 2.0.
        float imgRaWidth=960/(float)Bitmapcrop.getWidth();
        matrix.postScale(imgRaWidth,imgRaWidth);

        Bitmapcrop=Bitmap.createBitmap(Bitmapcrop, 0,0,Bitmapcrop.getWidth(), Bitmapcrop.getHeight(), matrix, true);
        carddrawbale= new BitmapDrawable(contex.getResources(),Bitmapcrop);
        // These bounds force a 960×960 box, so a scaled image that is not square is stretched
        // vertically to fill it.
        carddrawbale.setBounds(60, 60, 1020, 1020);


        carddrawbale.draw(showCanvas);

        //draw the comment
        Typeface fontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");

        Paint commentpaint = new Paint();
        commentpaint.setTypeface(fontFace);
        commentpaint.setColor(0xff000000);
        commentpaint.setTextAlign(Paint.Align.CENTER);
        commentpaint.setAntiAlias(true);
        commentpaint.setTextSize(22);

        // Curly quotes become corner brackets, which are the forms set upright in the vertical
        // columns below.
        text=text.replace("“","『");
        text=text.replace("”","』");
        text=text.replace("‘","「");
        text=text.replace("’","」");

        int starex=60;
        int defuley=1080;
        int starey=defuley;
        Rect commentBounds = new Rect();
        // This pass draws nothing. It only moves starex right for each newline or full column, to
        // find where the first drawn column must start: 54 px each, as the drawing pass steps back.
        for (int i=0;i<text.length();i++){
            // Takes one code point, so a surrogate pair such as an emoji stays one glyph; the
            // index then skips its second unit.
            String comments=text.substring(i,text.offsetByCodePoints(i,1));
            i=i+comments.length()-1;
            commentpaint.getTextBounds(comments, 0, 1, commentBounds);
            if(comments.contains("\n")){
                starey=defuley;
                starex=(int)((float) starex + imgRating * 36);
                continue;
            }

            // starey starts at 1080 and gains 34 per glyph (34.5 truncated). The test fires once
            // starey reaches 1431, first at 1454, so a column holds 11 glyphs, with baselines 1114
            // to 1454, and the 12th opens a new column.
            if(starey + imgRating * 46>=defuley + (int) (imgRating * 280)){
                starey=defuley;
                starex=(int)((float) starex+ imgRating * 36);
            }

            starey=(int)((float) starey+ imgRating * 23);

        }

        // The extra 20 px gives the centre of the rightmost column for CENTER alignment. For
        // example, 30 glyphs with no newline leave 60+2×54 = 168, so 188 here; columns are then
        // drawn at 188, 134 and 80.
        starex=starex+20;
        commentpaint.setColor(0xff000000);
        commentpaint.setTextAlign(Paint.Align.CENTER);
        commentpaint.setAntiAlias(true);
        commentpaint.setTextSize((float) 22  * imgRating );
        defuley=1080;
        starey=defuley;
        for (int i = 0; i<text.length(); i++){
            String comments=text.substring(i,text.offsetByCodePoints(i,1));
            i=i+comments.length()-1;
            commentpaint.getTextBounds(comments, 0, 1, commentBounds);
            if(comments.contains("\n")){
                starey=defuley;
                starex=(int)((float) starex - imgRating * 36);

            }else {
                // This limit is 1440 where the counting pass used 1431. With steps of 34 from 1080
                // both are first met at 1454, so columns break where they were counted and the
                // last column lands at x 80.
                if (starey + imgRating * 40 >= defuley + (int) (imgRating * 280)) {
                    starey = defuley;
                    starex = (int) ((float) starex - imgRating * 36);
                }


                starey = (int) ((float) starey + imgRating * 23);
            }
            showCanvas.drawText(comments, starex, starey, commentpaint);
        }

        //draw the icon below the picture
        Drawable drawablerShijiIcon =contex.getResources().getDrawable(R.drawable.deliciousdiary_icon);
        // The icon fills x 934–1020 and y 1080–1316, so its right edge lines up with the photo's
        // at 1020.
        drawablerShijiIcon.setBounds(934, 1080, 1020, 1316);
        drawablerShijiIcon.draw(showCanvas);






        String wtnickname=nickname;
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]"; // [...]体系的做法
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(wtnickname);
        wtnickname = matcher.replaceAll("").trim();
        if(wtnickname!=null&&!wtnickname.equals("")){
            if(wtnickname.length()>=12){
                wtnickname=wtnickname.substring(0,12);
            }
            wtnickname="by: "+wtnickname;

            Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
            Paint wtpaint = new Paint();
            wtpaint.setTypeface(wtfontFace);
            wtpaint.setColor(Color.parseColor("#acacac"));
            wtpaint.setAntiAlias(true);
            wtpaint.setTextSize(28);
            Rect wtBounds = new Rect();
            wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
            int wtlength=wtBounds.right - wtBounds.left;

            // Right-aligns the credit to the photo's right edge at 1020, with its baseline 44 px
            // above the bottom.
            int wtX=1020-wtlength;
            int wty=1484;
            showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
        }

        // The scaled copy is already painted onto showbitmap, so its memory is released before
        // returning. The returned bitmap does not depend on it. A thumbnail already 960 wide
        // comes back as itself and stays the caller's.
        if(Bitmapcrop!=null && Bitmapcrop!=thumbBmp && !Bitmapcrop.isRecycled()){
            Bitmapcrop.recycle();
        }



        return showbitmap;

    }

}
