/*
 * Mutable holder for one tag on a note image, with a plain getter and setter per field, and
 * passable between screens as a Parcelable. writeToParcel and the Parcel constructor handle the
 * six fields in the same order (MEDIA_ID, MESSAGE, POSITION_X, POSITION_Y, SOURCE_TYPE, SOURCE_ID)
 * because Parcel data is read by position, not by name.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag on one of a note's images (an element of SOCIAL_MEDIA_TAG_LIST): the image it sits on
 * (MEDIA_ID), its text, its position in the image's pixels, and what it names (SOURCE_TYPE 2 is a
 * product, SOURCE_ID its id).
 */
public class ReleaseTagBean implements Parcelable {
    private int MEDIA_ID;
    private String MESSAGE;
    /**
     * Stored as doubles, so a position can hold fractions of a pixel; each one travels as a double
     * in the parcel.
     */
    private double POSITION_X;
    private double POSITION_Y;
    private int SOURCE_TYPE;
    private String SOURCE_ID;

    /**
     * Leaves the ints and doubles at 0 and the strings null until the setters fill them.
     */
    public ReleaseTagBean() {
    }

    public int getMEDIA_ID() {
        return MEDIA_ID;
    }

    public void setMEDIA_ID(int MEDIA_ID) {
        this.MEDIA_ID = MEDIA_ID;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public double getPOSITION_X() {
        return POSITION_X;
    }

    public void setPOSITION_X(double POSITION_X) {
        this.POSITION_X = POSITION_X;
    }

    public double getPOSITION_Y() {
        return POSITION_Y;
    }

    public void setPOSITION_Y(double POSITION_Y) {
        this.POSITION_Y = POSITION_Y;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public void setSOURCE_TYPE(int SOURCE_TYPE) {
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    public String getSOURCE_ID() {
        return SOURCE_ID;
    }

    public void setSOURCE_ID(String SOURCE_ID) {
        this.SOURCE_ID = SOURCE_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor below; moving one field on either
        // side shifts every field after it.
        dest.writeInt(this.MEDIA_ID);
        dest.writeString(this.MESSAGE);
        dest.writeDouble(this.POSITION_X);
        dest.writeDouble(this.POSITION_Y);
        dest.writeInt(this.SOURCE_TYPE);
        dest.writeString(this.SOURCE_ID);
    }

    /**
     * Mirrors writeToParcel field for field; MESSAGE or SOURCE_ID comes back null if it was null
     * when written.
     */
    protected ReleaseTagBean(Parcel in) {
        this.MEDIA_ID = in.readInt();
        this.MESSAGE = in.readString();
        this.POSITION_X = in.readDouble();
        this.POSITION_Y = in.readDouble();
        this.SOURCE_TYPE = in.readInt();
        this.SOURCE_ID = in.readString();
    }

    /**
     * Used by Intent extras and other Parcel readers to rebuild single tags and arrays of them.
     */
    public static final Parcelable.Creator<ReleaseTagBean> CREATOR = new Parcelable.Creator<ReleaseTagBean>() {
        @Override
        public ReleaseTagBean createFromParcel(Parcel source) {
            return new ReleaseTagBean(source);
        }

        @Override
        public ReleaseTagBean[] newArray(int size) {
            return new ReleaseTagBean[size];
        }
    };
}
