/*
 * Represents one released image with its list of ReleaseTagBean tags, a numeric ID, user id, media
 * type, URL, and height and width held as strings. fastjson maps each field to a JSON key of the
 * same uppercase name through @JSONField, and Parcelable support carries the same seven fields,
 * tag list first, between Android components. The three-argument constructor fills only the tags,
 * ID and URL, leaving the other strings null.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReleaseImageBean implements Parcelable {
    // tag
    @JSONField(name = "ADDED_SOCIAL_MEDIA_TAG_LIST")
    private List<ReleaseTagBean> ADDED_SOCIAL_MEDIA_TAG_LIST;
    // 图片ID
    @JSONField(name = "ID")
    private int ID;
    // 用户id
    @JSONField(name = "USER_ID")
    private String USER_ID;
    /**
     * MEDIA_TYPE is kept as a free string; no set of allowed values is enforced here.
     */
    @JSONField(name = "MEDIA_TYPE")
    private String MEDIA_TYPE;
    // 图片访问地址
    @JSONField(name = "MEDIA_URL")
    private String MEDIA_URL;
    /**
     * Height and width are strings, not numbers, so callers must parse them before doing any size
     * arithmetic.
     */
    @JSONField(name = "MEDIA_HEIGHT")
    private String MEDIA_HEIGHT;
    @JSONField(name = "MEDIA_WIDTH")
    private String MEDIA_WIDTH;

    public List<ReleaseTagBean> getADDED_SOCIAL_MEDIA_TAG_LIST() {
        return ADDED_SOCIAL_MEDIA_TAG_LIST;
    }

    public void setADDED_SOCIAL_MEDIA_TAG_LIST(List<ReleaseTagBean> ADDED_SOCIAL_MEDIA_TAG_LIST) {
        this.ADDED_SOCIAL_MEDIA_TAG_LIST = ADDED_SOCIAL_MEDIA_TAG_LIST;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getMEDIA_TYPE() {
        return MEDIA_TYPE;
    }

    public void setMEDIA_TYPE(String MEDIA_TYPE) {
        this.MEDIA_TYPE = MEDIA_TYPE;
    }

    public String getMEDIA_URL() {
        return MEDIA_URL;
    }

    public void setMEDIA_URL(String MEDIA_URL) {
        this.MEDIA_URL = MEDIA_URL;
    }

    public String getMEDIA_HEIGHT() {
        return MEDIA_HEIGHT;
    }

    public void setMEDIA_HEIGHT(String MEDIA_HEIGHT) {
        this.MEDIA_HEIGHT = MEDIA_HEIGHT;
    }

    public String getMEDIA_WIDTH() {
        return MEDIA_WIDTH;
    }

    public void setMEDIA_WIDTH(String MEDIA_WIDTH) {
        this.MEDIA_WIDTH = MEDIA_WIDTH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag list is written first with writeTypedList, which stores a count followed by each
        // ReleaseTagBean's own parcel data; a null list is recorded as a null marker.
        dest.writeTypedList(this.ADDED_SOCIAL_MEDIA_TAG_LIST);
        dest.writeInt(this.ID);
        dest.writeString(this.USER_ID);
        dest.writeString(this.MEDIA_TYPE);
        dest.writeString(this.MEDIA_URL);
        dest.writeString(this.MEDIA_HEIGHT);
        dest.writeString(this.MEDIA_WIDTH);
    }

    public ReleaseImageBean() {
    }

    public ReleaseImageBean(List<ReleaseTagBean> ADDED_SOCIAL_MEDIA_TAG_LIST, int ID, String MEDIA_URL) {
        this.ADDED_SOCIAL_MEDIA_TAG_LIST = ADDED_SOCIAL_MEDIA_TAG_LIST;
        this.ID = ID;
        this.MEDIA_URL = MEDIA_URL;
    }

    protected ReleaseImageBean(Parcel in) {
        // createTypedArrayList rebuilds the tags with ReleaseTagBean.CREATOR, so ReleaseTagBean's
        // own write and read order must also agree for this bean to restore correctly.
        this.ADDED_SOCIAL_MEDIA_TAG_LIST = in.createTypedArrayList(ReleaseTagBean.CREATOR);
        this.ID = in.readInt();
        this.USER_ID = in.readString();
        this.MEDIA_TYPE = in.readString();
        this.MEDIA_URL = in.readString();
        this.MEDIA_HEIGHT = in.readString();
        this.MEDIA_WIDTH = in.readString();
    }

    public static final Parcelable.Creator<ReleaseImageBean> CREATOR = new Parcelable.Creator<ReleaseImageBean>() {
        @Override
        public ReleaseImageBean createFromParcel(Parcel source) {
            return new ReleaseImageBean(source);
        }

        @Override
        public ReleaseImageBean[] newArray(int size) {
            return new ReleaseImageBean[size];
        }
    };
}
