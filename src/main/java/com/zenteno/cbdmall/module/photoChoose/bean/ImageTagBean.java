/*
 * Describes one tag placed on an image: its name, X and Y position as doubles, a string id, an int
 * source id and type, and a picture URL, and moves all seven fields through a Parcel.
 * writeToParcel and the Parcel constructor visit the fields in the same order, so adding or
 * reordering a field needs the same change on both sides. Getters and setters give direct field
 * access with no checks.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTagBean implements Parcelable {
    private String name;
    /**
     * Positions are stored as doubles with no range check, so whatever scale the caller uses is
     * kept as is.
     */
    private double positionX;
    private double positionY;
    private String id;
    private int SOURCE_ID;
    private int SOURCE_TYPE;
    private String PIC_URL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public void setSOURCE_ID(int SOURCE_ID) {
        this.SOURCE_ID = SOURCE_ID;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public void setSOURCE_TYPE(int SOURCE_TYPE) {
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
    }

    public ImageTagBean() {
    }

    /**
     * Sets only the name, position, id and source type; SOURCE_ID stays 0 and PIC_URL stays null
     * unless set afterward.
     */
    public ImageTagBean(String name, double positionX, double positionY, String id, int SOURCE_TYPE) {
        this.name = name;
        this.positionX = positionX;
        this.positionY = positionY;
        this.id = id;
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    @Override
    public String toString() {
        // Prints only the name, both positions and the id; the source id, source type and picture
        // URL are left out of the text.
        return "ImageTagBean{" +
                "name='" + name + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeDouble(this.positionX);
        dest.writeDouble(this.positionY);
        dest.writeString(this.id);
        dest.writeInt(this.SOURCE_ID);
        dest.writeInt(this.SOURCE_TYPE);
        dest.writeString(this.PIC_URL);
    }

    /**
     * Reads in the exact write order: a string, two doubles, a string, two ints, then a string. A
     * mismatch would shift every later value.
     */
    protected ImageTagBean(Parcel in) {
        this.name = in.readString();
        this.positionX = in.readDouble();
        this.positionY = in.readDouble();
        this.id = in.readString();
        this.SOURCE_ID = in.readInt();
        this.SOURCE_TYPE = in.readInt();
        this.PIC_URL = in.readString();
    }

    public static final Creator<ImageTagBean> CREATOR = new Creator<ImageTagBean>() {
        @Override
        public ImageTagBean createFromParcel(Parcel source) {
            return new ImageTagBean(source);
        }

        @Override
        public ImageTagBean[] newArray(int size) {
            return new ImageTagBean[size];
        }
    };
}
