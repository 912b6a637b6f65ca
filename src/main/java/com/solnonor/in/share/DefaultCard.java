/*
 * Builds a square-photo share image from a thumbnail and a nickname. One call to getBitmapBylange
 * creates a new bitmap 1080 wide, stretches the thumbnail over its top 1080×1080 square, can paint
 * a strip below that square, and writes a white "photo by:" credit near the square's lower-right
 * corner.
 */
package com.solnonor.in.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solnonor.in.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultCard {
    private String nickname;
    private String photo;
    public Bitmap thumbBmp;

    private Context contex;
    private Long postat;

    float imgRating = 1.5f;
    BitmapDrawable carddrawbale;

    public DefaultCard(Context contex, Bitmap thumbBmp,  Long postat, String nickname) {
         this.contex=contex;
        this.thumbBmp=thumbBmp;
        this.postat=postat;
        this.nickname=nickname;
    }

    /**
     * comment must not be null because its length is read. isneedbottom selects a 1530-tall bitmap
     * with 450 px for the strip, or a plain 1080 square.
     */
    public Bitmap getBitmapBylange(String comment, boolean isneedbottom) {

        String lastright1="";
        if(comment.length()>20){
            lastright1=comment.substring(0,19)+"…";
        }


        carddrawbale= new BitmapDrawable(thumbBmp);

        Bitmap showbitmap;
        Canvas showCanvas;
        if(isneedbottom){
            showbitmap = Bitmap.createBitmap(1080,1530, Bitmap.Config.ARGB_8888);
            showCanvas = new Canvas(showbitmap);
        }else{
            showbitmap = Bitmap.createBitmap(1080,1080, Bitmap.Config.ARGB_8888);
            showCanvas = new Canvas(showbitmap);

        }


        // These bounds stretch the thumbnail to 1080×1080 whatever its own size or aspect ratio.
        carddrawbale.setBounds(0, 0, 1080,  1080);

        carddrawbale.draw(showCanvas);
        //draw bottom bg
        if(isneedbottom){
            Drawable drawablerBottom =contex.getResources().getDrawable(R.drawable.share_card_default_hint_bottom_bg);
            int Width=drawablerBottom.getIntrinsicWidth();
            // The strip is drawn at its intrinsic size, starting at y 1080 just under the photo.
            drawablerBottom.setBounds(0, 1080, Width, 1080+drawablerBottom.getIntrinsicHeight());
            drawablerBottom.draw(showCanvas);

        }

        String wtnickname=nickname;
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]"; // [...]体系的做法
        Pattern pattern = Pattern.compile(regex);
        // nickname must not be null. Bracketed tags of letters, digits or CJK characters, emoji in
        // the two surrogate ranges, and symbols in U+2600–U+27FF are removed before trimming.
        Matcher matcher = pattern.matcher(wtnickname);
        wtnickname = matcher.replaceAll("").trim();
        if(wtnickname!=null&&!wtnickname.equals("")){
            // A name of 12 or more UTF-16 units keeps its first 12, so "abcdefghijklmnop" becomes
            // "abcdefghijkl".
            if(wtnickname.length()>=12){
                wtnickname=wtnickname.substring(0,12);
            }
            wtnickname="photo by: "+wtnickname;

            Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
            Paint wtpaint = new Paint();
            wtpaint.setTypeface(wtfontFace);
            wtpaint.setColor(0xffffffff);//#ffffff
            wtpaint.setAntiAlias(true);
            wtpaint.setTextSize(24);
            Rect wtBounds = new Rect();
            wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
            int wtlength=wtBounds.right - wtBounds.left;

            // Subtracting the measured width right-aligns the credit so it ends about 26 px inside
            // the photo's right edge, with its baseline 26 px above the photo's bottom.
            int wtX=1054-wtlength;
            int wty=1054;
            showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
        }




        return showbitmap;

    }



}
