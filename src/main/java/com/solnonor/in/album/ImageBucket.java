/*
 * Public fields holding a name, an ImageItem list, a count and a timestamp.
 */
package com.solnonor.in.album;

import java.util.ArrayList;

/**
 * 相册
 */
public class ImageBucket {

    public int count = 0;

    public String bucketName;

    public ArrayList<ImageItem> imageList;
    public long lastModified;
}
