/*
 * Plain getters and setters hold the six fields, and the Parcelable members carry them between
 * components in a fixed order: ID, NAME, SALE_QTY, SALE_PRICE, PRICE, COVER. Prices are kept as
 * strings, unlike the int id and sales count.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product a note shows (an element of the note's PRODUCT_LIST): id, name, sales, prices, cover.
 */
public class ProductBean implements Parcelable {
    private int ID;
    private String NAME;
    private int SALE_QTY;
    private String SALE_PRICE;
    private String PRICE;
    private String COVER;

    public ProductBean() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public int getSALE_QTY() {
        return SALE_QTY;
    }

    public void setSALE_QTY(int SALE_QTY) {
        this.SALE_QTY = SALE_QTY;
    }

    public String getSALE_PRICE() {
        return SALE_PRICE;
    }

    public void setSALE_PRICE(String SALE_PRICE) {
        this.SALE_PRICE = SALE_PRICE;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. Swapping two
        // strings would silently swap their values, and changing an int to a string would misread
        // every field after it.
        dest.writeInt(this.ID);
        dest.writeString(this.NAME);
        dest.writeInt(this.SALE_QTY);
        dest.writeString(this.SALE_PRICE);
        dest.writeString(this.PRICE);
        dest.writeString(this.COVER);
    }

    /**
     * Reads back in the order writeToParcel wrote; null strings round-trip as null.
     */
    protected ProductBean(Parcel in) {
        this.ID = in.readInt();
        this.NAME = in.readString();
        this.SALE_QTY = in.readInt();
        this.SALE_PRICE = in.readString();
        this.PRICE = in.readString();
        this.COVER = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a ProductBean from a Parcel;
     * newArray only allocates the empty array.
     */
    public static final Parcelable.Creator<ProductBean> CREATOR = new Parcelable.Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };
}
