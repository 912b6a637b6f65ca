/*
 * Backs a grid of local images. The constructor sorts the given list newest file first. getView
 * sizes each cell to a third of the screen width and loads its picture through AQuery. A click on
 * a cell toggles its selection. Selection state lives in three places that the click handler keeps
 * in step: the item's isSelected flag, the selectTotal counter and the map from image path to
 * SelPath. The listener set with setTextCallback hears the new total after each change, or -1 when
 * a new pick is refused. The context must be an Activity, since the constructor and getView cast
 * it.
 */
package com.solnonor.in.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.solnonor.in.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
    // 显示的图片列表
    private List<ImageItem> dataList;
    /**
     * Keyed by image path, so a path is held at most once; entries are added and removed together
     * with selectTotal changes in the click handler.
     */
    public Map<String,SelPath> map = new HashMap<>();//用于存储已选择图片的路径
    // 本地内存缓存
    private BitmapCache cache;
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private TextCallback textcallback = null;
    /**
     * Number of images now selected; it is raised only while below maxSelNum, so it never passes
     * that limit.
     */
    private int selectTotal=0;
    /**
     * Upper bound on selectTotal, replaced by the constructor's maxNum.
     */
    private int maxSelNum=1;


    //图片加载回调
    private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            // Sets the bitmap only when the first extra parameter equals the view's tag, which
            // getView sets to the item's path, so a view rebound to another item keeps its own
            // picture.
            if (null != imageView && null != bitmap) {
                String url = (String) params[0];
                if (null != url && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Receives the selection total after each change, or -1 when a new selection is refused at the
     * limit.
     */
    public static interface TextCallback {
        public void onListen(int count);
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }


    public ImageGridAdapter(Context context, List<ImageItem> list, int maxNum) {
        // Sorts the caller's list in place, newest last-modified time first; a file that does not
        // exist counts as Long.MAX_VALUE, so it comes before all others.
        Collections.sort(list,new DateCompareAble());
        this.maxSelNum=maxNum;
        this.context = context;
        this.dataList = list;
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                // runOnUiThread runs this at once when already on the UI thread and otherwise
                // posts it, so cache may still be null right after construction.
                cache = new BitmapCache();
            }
        });
    }

    public int getSelectTotal(){
        return selectTotal;
    }

    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 存放列表项控件句柄
     */
    class Holder {
        private ImageView iv;
        private ImageView selected;
    }

    /**
     * 生成列表显示项
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Holder holder;
        // Looks up the two image views only for a new cell; a recycled convertView reuses the
        // Holder stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.item_image_grid, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.selected = (ImageView) convertView
                    .findViewById(R.id.isselected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //获取当前项的数据
        final ImageItem item = dataList.get(position);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Each cell is a square a third of the display width, e.g. a 1080 px wide display gives
        // 360 by 360.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(display.getWidth() / 3, display.getWidth() / 3);
        holder.iv.setLayoutParams(imgParams);
        // Marks which path this view currently shows, for matching against loaded bitmaps.
        holder.iv.setTag(item.imagePath);
        // Set on every bind so a recycled cell does not keep the previous item's check mark;
        // resource 0 clears it.
        holder.selected.setImageResource(item.isSelected ? R.drawable.share_selsect_icon : 0);



        final AQuery aq = new AQuery(convertView);
        Bitmap placeholder = aq.getCachedImage(R.drawable.default_photo);


        //判断是否应该延迟加载
        if(aq.shouldDelay(position, convertView, parent,item.imagePath)){
            aq.id(holder.iv).image(placeholder);
        }else{
            aq.id(holder.iv).image(item.imagePath, true, true, 300, 0,null,AQuery.FADE_IN_NETWORK);
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same object as item, so this is the item's own path.
                final String path = dataList.get(position).imagePath;
                // Below the limit a click toggles the item; at the limit it can only deselect, and
                // a click on an unselected item reports -1.
                if (selectTotal < maxSelNum) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        SelPath sel = new SelPath();
                        // The id is the count before this pick, e.g. the first pick gets 0 and the
                        // second 1.
                        sel.id = selectTotal;
                        sel.path = path;
                        holder.selected.setImageResource(R.drawable.share_selsect_icon);
                        selectTotal++;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        map.put(path, sel);
                    } else {
                        holder.selected.setImageResource(0);
                        selectTotal--;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        map.remove(path);
                    }
                } else if (item.isSelected){
                    item.isSelected = !item.isSelected;
                    holder.selected.setImageResource(0);
                    selectTotal--;
                    if (textcallback != null)
                        textcallback.onListen(selectTotal);
                    map.remove(path);
                }else{
                    // 已达到最多可选数量
                    if (textcallback != null)
                        textcallback.onListen(-1);
                }
            }
        });

        return convertView;
    }

    /**
     * One selection: its path and the selection count at the moment it was made.
     */
    public class SelPath {
        public int id;
        public String path;
    }

    /**
     * Orders by file last-modified time descending, e.g. times 100, 200 and a missing file sort as
     * missing, 200, 100.
     */
    private class DateCompareAble implements Comparator<ImageItem>{
        @Override
        public int compare(ImageItem imageItem1, ImageItem imageItem2) {
            File f1 = new File(imageItem1.imagePath);
            File f2 = new File(imageItem2.imagePath);
            Long t1,t2;
            if(f1.exists())
                t1 =  f1.lastModified();
            else
                t1 = Long.MAX_VALUE;
            if(f2.exists())
                t2 = f2.lastModified();
            else
                t2 = Long.MAX_VALUE;
            return t2.compareTo(t1);
        }
    }

}
