package com.solnonor.in.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images from MediaStore, grouped by folder (bucket). Folders come in the order of
 * their newest image, and each folder's images newest first.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver resolver;
    private List<ImageBucket> buckets;

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /** Reads the images through this context; the next list is read afresh. */
    public void init(Context context) {
        resolver = context.getContentResolver();
        buckets = null;
    }

    /** The folders, read again when refresh is true or none were read since init. */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || buckets == null) {
            buckets = readBuckets();
        }
        return buckets;
    }

    private List<ImageBucket> readBuckets() {
        Map<String, ImageBucket> byId = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED },
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                ImageBucket bucket = byId.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(2);
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucket.lastModified = cursor.getLong(3) * 1000;
                    byId.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                bucket.imageList.add(item);
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<ImageBucket>(byId.values());
    }
}
