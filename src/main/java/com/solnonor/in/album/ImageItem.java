/*
 * Carries an album image's path and its selection flag between screens as a Parcelable, such as
 * the list that MainFragmentActivity hands to PhotoSelActivity.
 */
package com.solnonor.in.album;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of the device's album: its file, and whether the picker has it selected. */
public class ImageItem implements Parcelable {

    public String imagePath;
    public boolean isSelected = false;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        imagePath = in.readString();
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        // The boolean travels as a byte, 1 or 0, and the fields must be written in the same order
        // the Parcel constructor reads them back: path first, then flag.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
