/*
 * Plain holder for one picked image that can travel between screens in a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order (path, width, height, selected, then the
 * tag list) because a Parcel is read back by position. setImageTagBeans replaces the list
 * reference; it does not copy the list.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of the device picked for a note: its file path, the size it is shown at, whether it is
 * selected in the album, and the tags placed on it. Parcelled with its tags, so they travel from
 * the tag screen to the release screen.
 */
public class ImageBean implements Parcelable {
    private String path;
    private int width;
    private int height;
    private boolean selected;
    /**
     * Starts as an empty ArrayList, so a bean made by either public constructor has a list to add
     * tags to.
     */
    private List<ImageTagBean> imageTagBeans = new ArrayList<>();

    public ImageBean() {
    }

    public ImageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ImageTagBean> getImageTagBeans() {
        return imageTagBeans;
    }

    public void setImageTagBeans(List<ImageTagBean> imageTagBeans) {
        this.imageTagBeans = imageTagBeans;
    }

    @Override
    public String toString() {
        return "ImageBean{path='" + path + "', width=" + width + ", height=" + height
                + ", selected=" + selected + ", tags=" + imageTagBeans + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        // selected is stored as a single byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        // Each tag is written by ImageTagBean's own writeToParcel, and the list is rebuilt with
        // ImageTagBean.CREATOR.
        dest.writeTypedList(imageTagBeans);
    }

    /**
     * Reads in exactly the write order, so a new field must be added at the same position on both
     * sides.
     */
    protected ImageBean(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        selected = in.readByte() != 0;
        imageTagBeans = in.createTypedArrayList(ImageTagBean.CREATOR);
    }

    /**
     * Required by Parcelable: Android uses it to rebuild beans and arrays from Intent extras.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
