/*
 * Holds one tree node's fields (id, parent id, name, cover, URL, codes, height) and its list of
 * ClassifySubTypeBean children, and lets the whole subtree pass through an Android Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and the children
 * are written and read with ClassifySubTypeBean's own parcel code.
 */
package com.zenteno.cbdmall.main.classify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassifyDataBean implements Parcelable {
    private int ID;
    private int PARENT_ID;
    private String NAME;
    private String COVER;
    private String FLAT_URL;
    private String CODE;
    private String PATTEN_CODE;
    private int NODE_HEIGHT;
    private List<ClassifySubTypeBean> CHILDREN;

    public ClassifyDataBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding, removing or reordering a
     * field on one side without the other shifts every later value.
     */
    protected ClassifyDataBean(Parcel in) {
        ID = in.readInt();
        PARENT_ID = in.readInt();
        NAME = in.readString();
        COVER = in.readString();
        FLAT_URL = in.readString();
        CODE = in.readString();
        PATTEN_CODE = in.readString();
        NODE_HEIGHT = in.readInt();
        // Children are read with ClassifySubTypeBean.CREATOR, so each child rebuilds its own
        // nested CHILDREN too; a null list written by writeTypedList comes back as null, not as an
        // empty list.
        CHILDREN = in.createTypedArrayList(ClassifySubTypeBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(PARENT_ID);
        dest.writeString(NAME);
        dest.writeString(COVER);
        dest.writeString(FLAT_URL);
        dest.writeString(CODE);
        dest.writeString(PATTEN_CODE);
        dest.writeInt(NODE_HEIGHT);
        // Writes the child list last, matching the read order; every element goes through
        // ClassifySubTypeBean.writeToParcel.
        dest.writeTypedList(CHILDREN);
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ClassifyDataBean> CREATOR = new Creator<ClassifyDataBean>() {
        @Override
        public ClassifyDataBean createFromParcel(Parcel in) {
            return new ClassifyDataBean(in);
        }

        @Override
        public ClassifyDataBean[] newArray(int size) {
            return new ClassifyDataBean[size];
        }
    };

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

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public String getFLAT_URL() {
        return FLAT_URL;
    }

    public void setFLAT_URL(String FLAT_URL) {
        this.FLAT_URL = FLAT_URL;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getPATTEN_CODE() {
        return PATTEN_CODE;
    }

    public void setPATTEN_CODE(String PATTEN_CODE) {
        this.PATTEN_CODE = PATTEN_CODE;
    }

    public List<ClassifySubTypeBean> getCHILDREN() {
        return CHILDREN;
    }

    public void setCHILDREN(List<ClassifySubTypeBean> CHILDREN) {
        this.CHILDREN = CHILDREN;
    }

    public int getNODE_HEIGHT() {
        return NODE_HEIGHT;
    }

    public void setNODE_HEIGHT(int NODE_HEIGHT) {
        this.NODE_HEIGHT = NODE_HEIGHT;
    }
}
