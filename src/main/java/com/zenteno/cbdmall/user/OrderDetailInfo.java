/*
 * Carries one order line's id, class id and cover between screens as a Parcelable: writeToParcel
 * writes the three fields, and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.zenteno.cbdmall.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A line of an order as the review screen gets it: the line's id, the product's class id and its
 * cover picture.
 */
public class OrderDetailInfo implements Parcelable {
    private int id;
    private int clsId;
    private String cover;

    public OrderDetailInfo(int id, int clsId, String cover) {
        this.id = id;
        this.clsId = clsId;
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public int getClsId() {
        return clsId;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, id, clsId, then
        // cover; swapping the two ints would silently exchange their values.
        dest.writeInt(id);
        dest.writeInt(clsId);
        dest.writeString(cover);
    }

    protected OrderDetailInfo(Parcel in) {
        id = in.readInt();
        clsId = in.readInt();
        cover = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<OrderDetailInfo> CREATOR = new Creator<OrderDetailInfo>() {
        @Override
        public OrderDetailInfo createFromParcel(Parcel source) {
            return new OrderDetailInfo(source);
        }

        @Override
        public OrderDetailInfo[] newArray(int size) {
            return new OrderDetailInfo[size];
        }
    };
}
