/*
 * Renders a 1080×1528 share card on a light grey background. The thumbnail is scaled into a 960
 * square inset 60 px, and the comment is set in vertical columns beneath it. A red panel at the
 * lower right holds a fixed image, a month digit chosen from the post time, and another fixed
 * image, and a black "by:" credit closes the card. One call to getBitmapBylange works from the
 * constructor's state and lays out the comment twice: first to count columns, then to draw them
 * right to left. It recycles its scaled thumbnail copy before returning the new bitmap.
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gourmet {
    private String nickname;
    private String photo;

    private Context contex;
    private Long postat;

    public Bitmap thumbBmp;
    float imgRating = 1.5f;
    BitmapDrawable carddrawbale;
    public Gourmet(Context contex, Bitmap thumbBmp,  Long postat, String nickname) {
            this.contex=contex;
            this.thumbBmp=thumbBmp;
            this.postat=postat;
            this.nickname=nickname;
        }


    public Bitmap getBitmapBylange(String comment) {
        carddrawbale= new BitmapDrawable(thumbBmp);
        String text="";
        // comment must not be null. Anything over 77 chars keeps 76 plus an ellipsis, so 100 chars
        // become 77; exactly 77 stays whole.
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
        // One factor for both axes fits the width to 960; a 1920-wide thumbnail gets 0.5 and keeps
        // its aspect ratio.
        float imgRaWidth=960/(float)Bitmapcrop.getWidth();
        matrix.postScale(imgRaWidth,imgRaWidth);
        Bitmapcrop=Bitmap.createBitmap(Bitmapcrop, 0,0,Bitmapcrop.getWidth(), Bitmapcrop.getHeight(), matrix, true);
        carddrawbale= new BitmapDrawable(contex.getResources(),Bitmapcrop);
        // These bounds force a 960×960 box, so a scaled image that is not square is stretched
        // vertically to fit.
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

        // Curly quotes become corner brackets, the forms set upright in vertical columns.
        text=text.replace("“","『");
        text=text.replace("”","』");
        text=text.replace("‘","「");
        text=text.replace("’","」");

        int starex=60;
        int defuley=1080;
        int starey=defuley;
        Rect commentBounds = new Rect();
        // This counting pass draws nothing. Each newline or full column moves starex right by 54
        // (1.5×36), so afterwards starex marks where the rightmost column goes. The drawing pass
        // starts there and steps left by the same amount.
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

            // starey starts at 1080 and gains 34 per glyph (34.5 truncated). The test starey+60 ≥
            // 1500 is first true at 1454, so each column holds 11 glyphs. The drawing pass uses
            // the same test, so both passes break in the same places.
            if(starey + imgRating * 40>=defuley + (int) (imgRating * 280)){
                starey=defuley;
                starex=(int)((float) starex+ imgRating * 36);
            }

            starey=(int)((float) starey+ imgRating * 23);

        }

        // Adds 20 px to give the centre of the rightmost column for CENTER alignment. For example,
        // 30 glyphs with no newline end the count at 60+2×54 = 168, so 188 here; the columns are
        // then drawn at 188, 134 and 80.
        starex=starex+20;
        commentpaint.setColor(0xff000000);
        commentpaint.setTextAlign(Paint.Align.CENTER);
        commentpaint.setAntiAlias(true);
        // Glyphs are drawn at 33 px (22×1.5), on columns 54 px apart and rows 34 px apart.
        commentpaint.setTextSize((float) 22  * imgRating );
        defuley=1080;
        starey=defuley;
        for (int i = 0; i<text.length(); i++){
            String comments=text.substring(i,text.offsetByCodePoints(i,1));
            i=i+comments.length()-1;
            commentpaint.getTextBounds(comments, 0, 1, commentBounds);
            // A newline ends the column early, and the next glyph starts at the top of a column 54
            // px further left.
            if(comments.contains("\n")){
                starey=defuley;
                starex=(int)((float) starex - imgRating * 36);

            }else {
                if (starey + imgRating * 40 >= defuley + (int) (imgRating * 280)) {
                    starey = defuley;
                    starex = (int) ((float) starex - imgRating * 36);
                }


                starey = (int) ((float) starey + imgRating * 23);
            }
            showCanvas.drawText(comments, starex, starey, commentpaint);
        }



        // The red panel spans x 892–1020 and y 1080–1434, so its right edge matches the photo's.
        // The images stacked on it are 26 px wide at x 905.
        Drawable drawablerTimebg =contex.getResources().getDrawable(R.drawable.gourment_red_bg);
        drawablerTimebg.setBounds(892, 1080, 1020, 1434);
        drawablerTimebg.draw(showCanvas);

        Drawable drablerYear =contex.getResources().getDrawable(R.drawable.gourment_year);
        // This fixed image fills y 1100–1248, above the month digit at 1268.
        drablerYear.setBounds(905, 1100, 931, 1248);
        drablerYear.draw(showCanvas);


        // postat must not be null and is read as epoch milliseconds. The month is formatted in the
        // device's default time zone, so a post near a month boundary can show different months in
        // different zones. "MM" yields only 01 to 12, so exactly one case below runs.
        DateFormat dfM=new SimpleDateFormat("MM", Locale.US);//日期时间格式化
        String postMON = dfM.format(new Date(postat));
        switch (postMON){
            case "01":
                Drawable drabler1 =contex.getResources().getDrawable(R.drawable.gourment_1);
                drabler1.setBounds(905, 1268, 931, 1294);

                drabler1.draw(showCanvas);
                break;
            case "02":

                Drawable drabler2 =contex.getResources().getDrawable(R.drawable.gourment_2);
                drabler2.setBounds(905, 1268, 931, 1294);

                drabler2.draw(showCanvas);

                break;
            case "03":

                Drawable drabler3 =contex.getResources().getDrawable(R.drawable.gourment_3);
                drabler3.setBounds(905, 1268, 931, 1294);
                drabler3.draw(showCanvas);

                break;
            case "04":
                Drawable drabler4 =contex.getResources().getDrawable(R.drawable.gourment_4);
                drabler4.setBounds(905, 1268, 931, 1294);
                drabler4.draw(showCanvas);

                break;
            case "05":
                Drawable drabler5 =contex.getResources().getDrawable(R.drawable.gourment_5);
                drabler5.setBounds(905, 1268, 931, 1294);
                drabler5.draw(showCanvas);

                break;
            case "06":
                Drawable drabler6 =contex.getResources().getDrawable(R.drawable.gourment_6);
                drabler6.setBounds(905, 1268, 931, 1294);
                drabler6.draw(showCanvas);
                break;
            case "07":
                Drawable drabler7 =contex.getResources().getDrawable(R.drawable.gourment_7);
                // July's image is placed 5 px higher than the other months, at y 1263–1289.
                drabler7.setBounds(905, 1263, 931, 1289);
                drabler7.draw(showCanvas);

                break;
                case "08":
                    Drawable drabler8 =contex.getResources().getDrawable(R.drawable.gourment_8);
                    drabler8.setBounds(905, 1268, 931, 1294);
                    drabler8.draw(showCanvas);

                    break;
            case "09":
                Drawable drabler9 =contex.getResources().getDrawable(R.drawable.gourment_9);
                drabler9.setBounds(905, 1268, 931, 1294);

                drabler9.draw(showCanvas);

                break;
            case "10":
            case "11":
            case "12":
                // October to December share one branch, which picks the resource by comparing the
                // month string.
                Drawable drabler1x =contex.getResources().getDrawable(postMON.equals("10") ? R.drawable.gourment_10
                        : postMON.equals("11") ? R.drawable.gourment_11 : R.drawable.gourment_12);
                drabler1x.setBounds(905, 1268, 931, 1294);
                drabler1x.draw(showCanvas);
                break;
        }

        Drawable drablerMon =contex.getResources().getDrawable(R.drawable.gourment_mon);
        // This image starts at y 1294, directly under the month digit's bottom edge.
        drablerMon.setBounds(905, 1294, 931, 1320);

        drablerMon.draw(showCanvas);


        String wtnickname=nickname;
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]"; // [...]体系的做法
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(wtnickname);
        // nickname must not be null. Bracketed tags of letters, digits or CJK characters, emoji in
        // the two surrogate ranges, and symbols in U+2600–U+27FF are removed, then the result is
        // trimmed.
        wtnickname = matcher.replaceAll("").trim();
        if(wtnickname!=null&&!wtnickname.equals("")){
            // 12 or more UTF-16 units keep the first 12, so "abcdefghijklmnop" becomes
            // "abcdefghijkl".
            if(wtnickname.length()>=12){
                wtnickname=wtnickname.substring(0,12);
            }
            wtnickname="by: "+wtnickname;

            Typeface wtfontFace = Typeface.createFromAsset(contex.getAssets(), "fonts/notosanshans-light.otf");
            Paint wtpaint = new Paint();
            wtpaint.setTypeface(wtfontFace);
            wtpaint.setColor(0xff000000);
            wtpaint.setAntiAlias(true);
            wtpaint.setTextSize(25);
            Rect wtBounds = new Rect();
            wtpaint.getTextBounds(wtnickname, 0, wtnickname.length(), wtBounds);
            int wtlength=wtBounds.right - wtBounds.left;

            // The measured width right-aligns the credit to the photo's right edge at 1020, with
            // its baseline at 1485, 43 px above the bottom.
            int wtX=1020-wtlength;
            int wty=1485;
            showCanvas.drawText(wtnickname, wtX, wty, wtpaint);
        }

        // The scaled copy is already painted onto showbitmap, so its memory is released before
        // returning. A thumbnail already 960 wide comes back as itself and stays the caller's.
        if(Bitmapcrop!=null && Bitmapcrop!=thumbBmp && !Bitmapcrop.isRecycled()){
            Bitmapcrop.recycle();
        }

        return showbitmap;

    }
}
