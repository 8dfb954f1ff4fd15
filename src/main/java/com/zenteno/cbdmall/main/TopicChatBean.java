/*
 * Two string fields with getters and setters, made Parcelable so a reply preview can be put in a
 * Parcel.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The preview of a comment's top reply (TOP_CHILD_CHAT of a comment): who wrote it and its text.
 */
public class TopicChatBean implements Parcelable {
    private String CREATE_USER;
    private String TEXT_CONTENT;

    public TopicChatBean() {
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public void setTEXT_CONTENT(String TEXT_CONTENT) {
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATE_USER is written before TEXT_CONTENT, and the Parcel constructor reads them in
        // that order. Swapping either side would swap author and text.
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.TEXT_CONTENT);
    }

    /**
     * A null author or text written by writeString reads back as null.
     */
    protected TopicChatBean(Parcel in) {
        this.CREATE_USER = in.readString();
        this.TEXT_CONTENT = in.readString();
    }

    /**
     * The static CREATOR is what Android uses to recreate the bean from a Parcel.
     */
    public static final Parcelable.Creator<TopicChatBean> CREATOR = new Parcelable.Creator<TopicChatBean>() {
        @Override
        public TopicChatBean createFromParcel(Parcel source) {
            return new TopicChatBean(source);
        }

        @Override
        public TopicChatBean[] newArray(int size) {
            return new TopicChatBean[size];
        }
    };
}
