/*
 * Only storeName has a getter. The constructor takes name, cover and store id, deliveryId is added
 * later through its setter, and all four travel through the parcel.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The store heading an order's lines, with the delivery (shipping template) it sends by.
 */
public class ShopInfo implements Parcelable {
    private String storeName;
    private String cover;
    private int storeId;
    /**
     * Stays 0 until setDeliveryId is called.
     */
    private int deliveryId;

    public ShopInfo(String storeName, String cover, int storeId) {
        this.storeName = storeName;
        this.cover = cover;
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    protected ShopInfo(Parcel in) {
        storeName = in.readString();
        cover = in.readString();
        storeId = in.readInt();
        deliveryId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them: name, cover, store id,
        // delivery id.
        dest.writeString(storeName);
        dest.writeString(cover);
        dest.writeInt(storeId);
        dest.writeInt(deliveryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild a ShopInfo from a Parcel, such as one passed in an Intent.
     */
    public static final Creator<ShopInfo> CREATOR = new Creator<ShopInfo>() {
        @Override
        public ShopInfo createFromParcel(Parcel in) {
            return new ShopInfo(in);
        }

        @Override
        public ShopInfo[] newArray(int size) {
            return new ShopInfo[size];
        }
    };
}
