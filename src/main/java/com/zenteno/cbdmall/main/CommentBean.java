/*
 * Holds one comment record as plain fields with getters and setters and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the same
 * fields in the same order, with the nested TOP_CHILD_CHAT written as its own Parcelable. A field
 * that is added or moved has to change in both places together, or every read after it lands on
 * the wrong value.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {
    private String FROM_USER_ID;
    private String TO_USER_ID;
    private int ID;
    private int FROM_SELLER_ID;
    private int TO_SELLER_ID;
    private int PREV_CHAT_ID;
    private int SOURCE_TYPE;
    private int SOURCE_ID;
    private int CHAT_TYPE;
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    private String FROM_NICK_NAME;
    private String FROM_PORTRAIT;
    private String TO_NICK_NAME;
    private String TO_PORTRAIT;
    /**
     * A plain int, so it defaults to 0 and is written with writeInt like the ids.
     */
    private int CHILDREN_CHAT_TOTAL;
    private String TEXT_CONTENT;
    /**
     * Nested TopicChatBean that may be null; it is written with writeParcelable and read back
     * through that class's class loader.
     */
    private TopicChatBean TOP_CHILD_CHAT;
    /**
     * A boxed Boolean, so it has three states, null, true and false; writeValue and readValue
     * carry null across the parcel, which a primitive could not.
     */
    private Boolean isListTop;

    /**
     * Builds an empty record to be filled through the setters; every reference field starts null
     * and every int 0.
     */
    public CommentBean() {

    }

    public String getFROM_USER_ID() {
        return FROM_USER_ID;
    }

    public void setFROM_USER_ID(String FROM_USER_ID) {
        this.FROM_USER_ID = FROM_USER_ID;
    }

    public String getTO_USER_ID() {
        return TO_USER_ID;
    }

    public void setTO_USER_ID(String TO_USER_ID) {
        this.TO_USER_ID = TO_USER_ID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFROM_SELLER_ID() {
        return FROM_SELLER_ID;
    }

    public void setFROM_SELLER_ID(int FROM_SELLER_ID) {
        this.FROM_SELLER_ID = FROM_SELLER_ID;
    }

    public int getTO_SELLER_ID() {
        return TO_SELLER_ID;
    }

    public void setTO_SELLER_ID(int TO_SELLER_ID) {
        this.TO_SELLER_ID = TO_SELLER_ID;
    }

    public int getPREV_CHAT_ID() {
        return PREV_CHAT_ID;
    }

    public void setPREV_CHAT_ID(int PREV_CHAT_ID) {
        this.PREV_CHAT_ID = PREV_CHAT_ID;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public void setSOURCE_TYPE(int SOURCE_TYPE) {
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public void setSOURCE_ID(int SOURCE_ID) {
        this.SOURCE_ID = SOURCE_ID;
    }

    public int getCHAT_TYPE() {
        return CHAT_TYPE;
    }

    public void setCHAT_TYPE(int CHAT_TYPE) {
        this.CHAT_TYPE = CHAT_TYPE;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getMODIFY_DATE() {
        return MODIFY_DATE;
    }

    public void setMODIFY_DATE(String MODIFY_DATE) {
        this.MODIFY_DATE = MODIFY_DATE;
    }

    public String getMODIFY_USER() {
        return MODIFY_USER;
    }

    public void setMODIFY_USER(String MODIFY_USER) {
        this.MODIFY_USER = MODIFY_USER;
    }

    public String getFROM_NICK_NAME() {
        return FROM_NICK_NAME;
    }

    public void setFROM_NICK_NAME(String FROM_NICK_NAME) {
        this.FROM_NICK_NAME = FROM_NICK_NAME;
    }

    public String getFROM_PORTRAIT() {
        return FROM_PORTRAIT;
    }

    public void setFROM_PORTRAIT(String FROM_PORTRAIT) {
        this.FROM_PORTRAIT = FROM_PORTRAIT;
    }

    public String getTO_NICK_NAME() {
        return TO_NICK_NAME;
    }

    public void setTO_NICK_NAME(String TO_NICK_NAME) {
        this.TO_NICK_NAME = TO_NICK_NAME;
    }

    public String getTO_PORTRAIT() {
        return TO_PORTRAIT;
    }

    public void setTO_PORTRAIT(String TO_PORTRAIT) {
        this.TO_PORTRAIT = TO_PORTRAIT;
    }

    public int getCHILDREN_CHAT_TOTAL() {
        return CHILDREN_CHAT_TOTAL;
    }

    public void setCHILDREN_CHAT_TOTAL(int CHILDREN_CHAT_TOTAL) {
        this.CHILDREN_CHAT_TOTAL = CHILDREN_CHAT_TOTAL;
    }

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public void setTEXT_CONTENT(String TEXT_CONTENT) {
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

    public TopicChatBean getTOP_CHILD_CHAT() {
        return TOP_CHILD_CHAT;
    }

    public void setTOP_CHILD_CHAT(TopicChatBean TOP_CHILD_CHAT) {
        this.TOP_CHILD_CHAT = TOP_CHILD_CHAT;
    }

    /**
     * The accessor names drop the is prefix, so the property reads as listTop while the field
     * stays isListTop.
     */
    public Boolean getListTop() {
        return isListTop;
    }

    public void setListTop(Boolean listTop) {
        isListTop = listTop;
    }

    /**
     * Static accessor returning the same CREATOR instance declared below.
     */
    public static Creator<CommentBean> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel delegates to the
     * protected constructor and newArray only allocates an empty array of the given size.
     */
    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel in) {
            return new CommentBean(in);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: two strings, seven ints, eight strings, one int, one string, the nested chat,
     * then the Boolean; the constructor below reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.FROM_USER_ID);
        dest.writeString(this.TO_USER_ID);
        dest.writeInt(this.ID);
        dest.writeInt(this.FROM_SELLER_ID);
        dest.writeInt(this.TO_SELLER_ID);
        dest.writeInt(this.PREV_CHAT_ID);
        dest.writeInt(this.SOURCE_TYPE);
        dest.writeInt(this.SOURCE_ID);
        dest.writeInt(this.CHAT_TYPE);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        dest.writeString(this.FROM_NICK_NAME);
        dest.writeString(this.FROM_PORTRAIT);
        dest.writeString(this.TO_NICK_NAME);
        dest.writeString(this.TO_PORTRAIT);
        dest.writeInt(this.CHILDREN_CHAT_TOTAL);
        dest.writeString(this.TEXT_CONTENT);
        // flags are handed on to the nested object's own writeToParcel.
        dest.writeParcelable(this.TOP_CHILD_CHAT, flags);
        // writeValue tags the value with its type, so a null Boolean is written as a null marker.
        dest.writeValue(this.isListTop);
    }

    /**
     * Reads must mirror writeToParcel step by step, because a Parcel holds no field names, only a
     * position that advances with each read.
     */
    protected CommentBean(Parcel in) {
        this.FROM_USER_ID = in.readString();
        this.TO_USER_ID = in.readString();
        this.ID = in.readInt();
        this.FROM_SELLER_ID = in.readInt();
        this.TO_SELLER_ID = in.readInt();
        this.PREV_CHAT_ID = in.readInt();
        this.SOURCE_TYPE = in.readInt();
        this.SOURCE_ID = in.readInt();
        this.CHAT_TYPE = in.readInt();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        this.FROM_NICK_NAME = in.readString();
        this.FROM_PORTRAIT = in.readString();
        this.TO_NICK_NAME = in.readString();
        this.TO_PORTRAIT = in.readString();
        this.CHILDREN_CHAT_TOTAL = in.readInt();
        this.TEXT_CONTENT = in.readString();
        // The class loader lets the Parcel find TopicChatBean when unmarshalling the nested
        // object; a null written there comes back as null.
        this.TOP_CHILD_CHAT = in.readParcelable(TopicChatBean.class.getClassLoader());
        // readValue returns Object, hence the cast; a null written by writeValue comes back as
        // null.
        this.isListTop = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
