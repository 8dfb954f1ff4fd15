/*
 * Carries one order line to the review screen as a Parcelable, with getters only. writeToParcel
 * and the Parcel constructor share one order (orderId, id, clsId, imgUrl) because a Parcel is read
 * back by position.
 */
package com.zenteno.cbdmall.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product cell of an order: the order's id, the order line's id, the product's class id and
 * its picture.
 */
public class OrderCellProduct implements Parcelable {
    /**
     * The fields are set once, by the public constructor or from a Parcel, and have no setters.
     */
    private int orderId;
    private int id;
    private int clsId;
    private String imgUrl;

    public OrderCellProduct(int orderId, int id, int clsId, String imgUrl) {
        this.orderId = orderId;
        this.id = id;
        this.clsId = clsId;
        this.imgUrl = imgUrl;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getId() {
        return id;
    }

    public int getClsId() {
        return clsId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(id);
        dest.writeInt(clsId);
        dest.writeString(imgUrl);
    }

    /**
     * Reads the four values in write order; imgUrl comes back null if it was written as null.
     */
    protected OrderCellProduct(Parcel in) {
        orderId = in.readInt();
        id = in.readInt();
        clsId = in.readInt();
        imgUrl = in.readString();
    }

    /**
     * Lets Intent extras rebuild the object on the receiving screen.
     */
    public static final Creator<OrderCellProduct> CREATOR = new Creator<OrderCellProduct>() {
        @Override
        public OrderCellProduct createFromParcel(Parcel source) {
            return new OrderCellProduct(source);
        }

        @Override
        public OrderCellProduct[] newArray(int size) {
            return new OrderCellProduct[size];
        }
    };
}
