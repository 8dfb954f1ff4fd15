/*
 * Holds one address in plain getters and setters and flattens it to a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order and types, and CREATOR is what Android
 * calls to rebuild instances and arrays of them.
 */
package com.zenteno.cbdmall.module.comment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved delivery address of the signed-in user, as "ReceiverFilter" returns it and "ReceiverAdd"
 * stores it. ISDEFAULT is 1 for the user's default address. Parcelable, since the product screens
 * pass the chosen one on to order confirmation.
 */
public class AddressBean implements Parcelable {
    private String NAME;
    private String PHONENO;
    private String PROVINCE;
    private String CITY;
    private String COUNTY;
    private String ADDRESS;
    /**
     * Kept as an int, so whatever number the server sends survives parcelling unchanged.
     */
    private int ISDEFAULT;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPHONENO() {
        return PHONENO;
    }

    public void setPHONENO(String PHONENO) {
        this.PHONENO = PHONENO;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public void setPROVINCE(String PROVINCE) {
        this.PROVINCE = PROVINCE;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getCOUNTY() {
        return COUNTY;
    }

    public void setCOUNTY(String COUNTY) {
        this.COUNTY = COUNTY;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public int getISDEFAULT() {
        return ISDEFAULT;
    }

    public void setISDEFAULT(int ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six strings, then the int. The Parcel constructor reads them back in exactly this order,
        // so a new field has to go at the same position in both methods.
        dest.writeString(this.NAME);
        dest.writeString(this.PHONENO);
        dest.writeString(this.PROVINCE);
        dest.writeString(this.CITY);
        dest.writeString(this.COUNTY);
        dest.writeString(this.ADDRESS);
        dest.writeInt(this.ISDEFAULT);
    }

    /**
     * Lets code create an empty bean and fill it through the setters.
     */
    public AddressBean() {
    }

    /**
     * Reads in write order; a mismatch would not fail but would silently shift values into the
     * wrong fields.
     */
    protected AddressBean(Parcel in) {
        this.NAME = in.readString();
        this.PHONENO = in.readString();
        this.PROVINCE = in.readString();
        this.CITY = in.readString();
        this.COUNTY = in.readString();
        this.ADDRESS = in.readString();
        this.ISDEFAULT = in.readInt();
    }

    public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
