/*
 * Holds a tag name and an int resource value and carries them across Android Parcels.
 * writeToParcel writes the name and then the resource, and the Parcel constructor reads them back
 * in that same order, so the two must stay matched.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddTagBean implements Parcelable {
    private String name;
    private int resource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.resource);
    }

    /**
     * The empty constructor leaves name null and resource 0 for the setters to fill.
     */
    public AddTagBean() {
    }

    public AddTagBean(String name, int resource) {
        this.name = name;
        this.resource = resource;
    }

    protected AddTagBean(Parcel in) {
        this.name = in.readString();
        this.resource = in.readInt();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor and sizes arrays for typed
     * parcel reads.
     */
    public static final Parcelable.Creator<AddTagBean> CREATOR = new Parcelable.Creator<AddTagBean>() {
        @Override
        public AddTagBean createFromParcel(Parcel source) {
            return new AddTagBean(source);
        }

        @Override
        public AddTagBean[] newArray(int size) {
            return new AddTagBean[size];
        }
    };
}
