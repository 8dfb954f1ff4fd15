/*
 * Holds one node of a nested tree (id, parent id, name, code, cover, brand-shop flag, URL) and its
 * own list of children of the same type, so a node can hold any depth of subnodes. writeToParcel
 * and the Parcel constructor move the whole subtree, each child writing and reading itself in the
 * same field order.
 */
package com.zenteno.cbdmall.main.classify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassifySubTypeBean implements Parcelable {
    private int ID;
    private int PARENT_ID;
    private String NAME;
    private String CODE;
    private String COVER;
    /**
     * Kept as an int, not a boolean, so it travels through the Parcel with readInt and writeInt.
     */
    private int IS_BRAND_SHOP;
    private String FLAT_URL;
    private List<ClassifySubTypeBean> CHILDREN;

    public ClassifySubTypeBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one list of fields
     * must be made to the other.
     */
    protected ClassifySubTypeBean(Parcel in) {
        ID = in.readInt();
        PARENT_ID = in.readInt();
        NAME = in.readString();
        CODE = in.readString();
        COVER = in.readString();
        IS_BRAND_SHOP = in.readInt();
        FLAT_URL = in.readString();
        // Uses this class's own CREATOR, so the read recurses through every child level until a
        // list with no elements or a null list ends it.
        CHILDREN = in.createTypedArrayList(CREATOR);
    }

    /**
     * Rebuilds nodes from a Parcel for the platform and for the recursive child read above.
     */
    public static final Creator<ClassifySubTypeBean> CREATOR = new Creator<ClassifySubTypeBean>() {
        @Override
        public ClassifySubTypeBean createFromParcel(Parcel in) {
            return new ClassifySubTypeBean(in);
        }

        @Override
        public ClassifySubTypeBean[] newArray(int size) {
            return new ClassifySubTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(PARENT_ID);
        dest.writeString(NAME);
        dest.writeString(CODE);
        dest.writeString(COVER);
        dest.writeInt(IS_BRAND_SHOP);
        dest.writeString(FLAT_URL);
        // Each child is written through this same method, so deeper levels are written depth-first
        // after their parent's own fields.
        dest.writeTypedList(CHILDREN);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getPARENT_ID() {
        return PARENT_ID;
    }

    public void setPARENT_ID(int PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public int getIS_BRAND_SHOP() {
        return IS_BRAND_SHOP;
    }

    public void setIS_BRAND_SHOP(int IS_BRAND_SHOP) {
        this.IS_BRAND_SHOP = IS_BRAND_SHOP;
    }

    public String getFLAT_URL() {
        return FLAT_URL;
    }

    public void setFLAT_URL(String FLAT_URL) {
        this.FLAT_URL = FLAT_URL;
    }

    public List<ClassifySubTypeBean> getCHILDREN() {
        return CHILDREN;
    }

    public void setCHILDREN(List<ClassifySubTypeBean> CHILDREN) {
        this.CHILDREN = CHILDREN;
    }
}
