/*
 * Adapts a list of ImageBucket folders to cells that show each folder's name, its image count and
 * a thumbnail of the first image in its list, loaded through AQuery. A null list counts as empty,
 * and cells are reused through convertView.
 */
package com.solnonor.in.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.solnonor.in.AlbumActivity;
import com.solnonor.in.R;

import java.util.List;

/** The album's folders: each cell shows the folder's newest image, its name and image count. */
public class ImageBucketAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageBucket> buckets;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        this.context = context;
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_bucket, null);
        }
        ImageBucket bucket = buckets.get(position);
        AQuery aq = new AQuery(convertView);
        aq.id(R.id.name).text(bucket.bucketName);
        aq.id(R.id.count).text(String.valueOf(bucket.count));
        // Takes imageList.get(0), which AlbumHelper fills newest first, so each folder must hold
        // at least one image. The load uses memory and file caching, a target width of 300,
        // AlbumActivity.bitmap as the preset image and a fade-in.
        aq.id(R.id.image).image(bucket.imageList.get(0).imagePath, true, true, 300, 0, AlbumActivity.bitmap,
                AQuery.FADE_IN_NETWORK);
        return convertView;
    }
}
