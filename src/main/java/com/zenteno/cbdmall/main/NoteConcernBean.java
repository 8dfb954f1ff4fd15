/*
 * Holds one post: counters, flag fields, cover size and image URLs, author and topic fields, dates
 * as strings, and lists of media, tags, last comments and products. Plain getters and setters
 * expose each field, and the adapter reads the cover size, text, author, like count and IS_LIKED
 * through them. The class is both Serializable and Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order and with the same types; otherwise every
 * value after the first mismatch is read into the wrong field.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ReleaseTagBean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this class also writes the four lists, so it only succeeds when the
 * objects inside them are Serializable too.
 */
public class NoteConcernBean implements Serializable, Parcelable {

    //帖子id
    private int ID;
    //帖子类型
    private int NOTE_TYPE;
    //多媒体内容类型
    private int CONTENT_TYPE;
    //帖子状态
    private int STATUS;
    //喜欢数量
    private int TOTAL_LIKED;
    //关注数量
    private int TOTAL_FOLLOWED;
    //文本多媒体质量
    private int CONTENT_QUALITY;
    //社区主题id
    private int SOCIAL_TOPIC_ID;
    //是否删除
    private int IS_REMOVED;
    /**
     * Parceled as an int between IS_REMOVED and IS_LIKED, in the same slot in both directions.
     */
    private int SOCIAL_TOPIC_CATEGORY_ID;
    //当前登录用户是否喜欢
    private int IS_LIKED;
    //当前登陆用户是否收藏
    private int IS_FOLLOWED;
    //是否已分享
    private int IS_SHARED;
    //封面图片高度
    private int COVER_HEIGHT;
    //封面图片宽度
    private int COVER_WIDTH;
    //帖子作者昵称
    private String WRITTER_NICK_NAME;
    //封面url
    private String COVER_URL;
    //写帖子人头像
    private String WRITTER_PORTRAIT;
    /**
     * Parceled as an int right after the first three string fields, between WRITTER_PORTRAIT and
     * TOTAL_COMMENT_COUNT.
     */
    private int IS_WRITTER_FOLLOWED;
    //总评论数量
    private int TOTAL_COMMENT_COUNT;
    //分享总量
    private int TOTAL_SHARED;
    //帖子所属用户id
    private String USER_ID;
    /**
     * This field and the four string fields below are parceled in declaration order after USER_ID;
     * a null value passes through writeString and readString as null.
     */
    private String SOCIAL_TOPIC_NAME;
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    //帖子内容
    private String TEXT_CONTENT;
    //文件列表
    private List<ReleaseImageBean> SOCIAL_MEDIA_LIST;
    //标签列表
    private List<ReleaseTagBean> SOCIAL_MEDIA_TAG_LIST;
    /**
     * Restored with CommentBean.CREATOR, so CommentBean has to be Parcelable; a null list is
     * written as null and read back as null.
     */
    private List<CommentBean> LAST_COMMENT;
    //商品列表
    private List<ProductBean> PRODUCT_LIST;


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getNOTE_TYPE() {
        return NOTE_TYPE;
    }

    public void setNOTE_TYPE(int NOTE_TYPE) {
        this.NOTE_TYPE = NOTE_TYPE;
    }

    public int getCONTENT_TYPE() {
        return CONTENT_TYPE;
    }

    public void setCONTENT_TYPE(int CONTENT_TYPE) {
        this.CONTENT_TYPE = CONTENT_TYPE;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    /**
     * The adapter shows this count as the number under each row.
     */
    public int getTOTAL_LIKED() {
        return TOTAL_LIKED;
    }

    public void setTOTAL_LIKED(int TOTAL_LIKED) {
        this.TOTAL_LIKED = TOTAL_LIKED;
    }

    public int getTOTAL_FOLLOWED() {
        return TOTAL_FOLLOWED;
    }

    public void setTOTAL_FOLLOWED(int TOTAL_FOLLOWED) {
        this.TOTAL_FOLLOWED = TOTAL_FOLLOWED;
    }

    public int getCONTENT_QUALITY() {
        return CONTENT_QUALITY;
    }

    public void setCONTENT_QUALITY(int CONTENT_QUALITY) {
        this.CONTENT_QUALITY = CONTENT_QUALITY;
    }

    public int getSOCIAL_TOPIC_ID() {
        return SOCIAL_TOPIC_ID;
    }

    public void setSOCIAL_TOPIC_ID(int SOCIAL_TOPIC_ID) {
        this.SOCIAL_TOPIC_ID = SOCIAL_TOPIC_ID;
    }

    public int getIS_REMOVED() {
        return IS_REMOVED;
    }

    public void setIS_REMOVED(int IS_REMOVED) {
        this.IS_REMOVED = IS_REMOVED;
    }

    public int getSOCIAL_TOPIC_CATEGORY_ID() {
        return SOCIAL_TOPIC_CATEGORY_ID;
    }

    public void setSOCIAL_TOPIC_CATEGORY_ID(int SOCIAL_TOPIC_CATEGORY_ID) {
        this.SOCIAL_TOPIC_CATEGORY_ID = SOCIAL_TOPIC_CATEGORY_ID;
    }

    /**
     * The adapter compares this to exactly 1 to choose the checked like icon.
     */
    public int getIS_LIKED() {
        return IS_LIKED;
    }

    public void setIS_LIKED(int IS_LIKED) {
        this.IS_LIKED = IS_LIKED;
    }

    public int getIS_FOLLOWED() {
        return IS_FOLLOWED;
    }

    public void setIS_FOLLOWED(int IS_FOLLOWED) {
        this.IS_FOLLOWED = IS_FOLLOWED;
    }

    public int getIS_SHARED() {
        return IS_SHARED;
    }

    public void setIS_SHARED(int IS_SHARED) {
        this.IS_SHARED = IS_SHARED;
    }

    /**
     * If either this value or getCOVER_WIDTH returns 0, the adapter falls back to a square cover.
     */
    public int getCOVER_HEIGHT() {
        return COVER_HEIGHT;
    }

    public void setCOVER_HEIGHT(int COVER_HEIGHT) {
        this.COVER_HEIGHT = COVER_HEIGHT;
    }

    public int getCOVER_WIDTH() {
        return COVER_WIDTH;
    }

    public void setCOVER_WIDTH(int COVER_WIDTH) {
        this.COVER_WIDTH = COVER_WIDTH;
    }

    public String getWRITTER_NICK_NAME() {
        return WRITTER_NICK_NAME;
    }

    public void setWRITTER_NICK_NAME(String WRITTER_NICK_NAME) {
        this.WRITTER_NICK_NAME = WRITTER_NICK_NAME;
    }

    /**
     * Loaded by Glide into the row's cover view at the size the adapter computed.
     */
    public String getCOVER_URL() {
        return COVER_URL;
    }

    public void setCOVER_URL(String COVER_URL) {
        this.COVER_URL = COVER_URL;
    }

    /**
     * Loaded as a round 20dp portrait, with a placeholder shown while it loads.
     */
    public String getWRITTER_PORTRAIT() {
        return WRITTER_PORTRAIT;
    }

    public void setWRITTER_PORTRAIT(String WRITTER_PORTRAIT) {
        this.WRITTER_PORTRAIT = WRITTER_PORTRAIT;
    }

    public int getIS_WRITTER_FOLLOWED() {
        return IS_WRITTER_FOLLOWED;
    }

    public void setIS_WRITTER_FOLLOWED(int IS_WRITTER_FOLLOWED) {
        this.IS_WRITTER_FOLLOWED = IS_WRITTER_FOLLOWED;
    }

    public int getTOTAL_COMMENT_COUNT() {
        return TOTAL_COMMENT_COUNT;
    }

    public void setTOTAL_COMMENT_COUNT(int TOTAL_COMMENT_COUNT) {
        this.TOTAL_COMMENT_COUNT = TOTAL_COMMENT_COUNT;
    }

    public int getTOTAL_SHARED() {
        return TOTAL_SHARED;
    }

    public void setTOTAL_SHARED(int TOTAL_SHARED) {
        this.TOTAL_SHARED = TOTAL_SHARED;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getSOCIAL_TOPIC_NAME() {
        return SOCIAL_TOPIC_NAME;
    }

    public void setSOCIAL_TOPIC_NAME(String SOCIAL_TOPIC_NAME) {
        this.SOCIAL_TOPIC_NAME = SOCIAL_TOPIC_NAME;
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

    /**
     * Shown as the row text in the adapter.
     */
    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public void setTEXT_CONTENT(String TEXT_CONTENT) {
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

    /**
     * Returns the stored list itself; it is null for a bean built with the empty constructor whose
     * setter never ran.
     */
    public List<ReleaseImageBean> getSOCIAL_MEDIA_LIST() {
        return SOCIAL_MEDIA_LIST;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list are seen through this bean and
     * are what writeToParcel sends.
     */
    public void setSOCIAL_MEDIA_LIST(List<ReleaseImageBean> SOCIAL_MEDIA_LIST) {
        this.SOCIAL_MEDIA_LIST = SOCIAL_MEDIA_LIST;
    }

    public List<ReleaseTagBean> getSOCIAL_MEDIA_TAG_LIST() {
        return SOCIAL_MEDIA_TAG_LIST;
    }

    public void setSOCIAL_MEDIA_TAG_LIST(List<ReleaseTagBean> SOCIAL_MEDIA_TAG_LIST) {
        this.SOCIAL_MEDIA_TAG_LIST = SOCIAL_MEDIA_TAG_LIST;
    }

    public List<CommentBean> getLAST_COMMENT() {
        return LAST_COMMENT;
    }

    public void setLAST_COMMENT(List<CommentBean> LAST_COMMENT) {
        this.LAST_COMMENT = LAST_COMMENT;
    }

    public List<ProductBean> getPRODUCT_LIST() {
        return PRODUCT_LIST;
    }

    public void setPRODUCT_LIST(List<ProductBean> PRODUCT_LIST) {
        this.PRODUCT_LIST = PRODUCT_LIST;
    }

    /**
     * Returns 0 because no field here is a file descriptor that needs special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen ints, three strings, three ints, seven strings, then four typed lists; the
     * Parcel constructor must read them in exactly this sequence. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeInt(this.NOTE_TYPE);
        dest.writeInt(this.CONTENT_TYPE);
        dest.writeInt(this.STATUS);
        dest.writeInt(this.TOTAL_LIKED);
        dest.writeInt(this.TOTAL_FOLLOWED);
        dest.writeInt(this.CONTENT_QUALITY);
        dest.writeInt(this.SOCIAL_TOPIC_ID);
        dest.writeInt(this.IS_REMOVED);
        dest.writeInt(this.SOCIAL_TOPIC_CATEGORY_ID);
        dest.writeInt(this.IS_LIKED);
        dest.writeInt(this.IS_FOLLOWED);
        dest.writeInt(this.IS_SHARED);
        // COVER_HEIGHT comes before COVER_WIDTH here and in the reader; swapping only one side
        // would invert the adapter's aspect ratio.
        dest.writeInt(this.COVER_HEIGHT);
        dest.writeInt(this.COVER_WIDTH);
        dest.writeString(this.WRITTER_NICK_NAME);
        dest.writeString(this.COVER_URL);
        dest.writeString(this.WRITTER_PORTRAIT);
        dest.writeInt(this.IS_WRITTER_FOLLOWED);
        dest.writeInt(this.TOTAL_COMMENT_COUNT);
        dest.writeInt(this.TOTAL_SHARED);
        dest.writeString(this.USER_ID);
        dest.writeString(this.SOCIAL_TOPIC_NAME);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        dest.writeString(this.TEXT_CONTENT);
        // writeTypedList writes a length or a null marker, then each element through its own
        // writeToParcel, so every element type must be Parcelable.
        dest.writeTypedList(this.SOCIAL_MEDIA_LIST);
        dest.writeTypedList(this.SOCIAL_MEDIA_TAG_LIST);
        dest.writeTypedList(this.LAST_COMMENT);
        dest.writeTypedList(this.PRODUCT_LIST);
    }

    /**
     * Leaves every int at 0 and every String and list null until the setters fill them; with both
     * cover sizes at 0, the adapter shows a square cover.
     */
    public NoteConcernBean() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; in this class it is called only
     * through CREATOR.
     */
    protected NoteConcernBean(Parcel in) {
        this.ID = in.readInt();
        this.NOTE_TYPE = in.readInt();
        this.CONTENT_TYPE = in.readInt();
        this.STATUS = in.readInt();
        this.TOTAL_LIKED = in.readInt();
        this.TOTAL_FOLLOWED = in.readInt();
        this.CONTENT_QUALITY = in.readInt();
        this.SOCIAL_TOPIC_ID = in.readInt();
        this.IS_REMOVED = in.readInt();
        this.SOCIAL_TOPIC_CATEGORY_ID = in.readInt();
        this.IS_LIKED = in.readInt();
        this.IS_FOLLOWED = in.readInt();
        this.IS_SHARED = in.readInt();
        this.COVER_HEIGHT = in.readInt();
        this.COVER_WIDTH = in.readInt();
        this.WRITTER_NICK_NAME = in.readString();
        this.COVER_URL = in.readString();
        this.WRITTER_PORTRAIT = in.readString();
        this.IS_WRITTER_FOLLOWED = in.readInt();
        this.TOTAL_COMMENT_COUNT = in.readInt();
        this.TOTAL_SHARED = in.readInt();
        this.USER_ID = in.readString();
        this.SOCIAL_TOPIC_NAME = in.readString();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        this.TEXT_CONTENT = in.readString();
        // createTypedArrayList returns a new ArrayList of elements built with each type's CREATOR,
        // or null if a null list was written.
        this.SOCIAL_MEDIA_LIST = in.createTypedArrayList(ReleaseImageBean.CREATOR);
        this.SOCIAL_MEDIA_TAG_LIST = in.createTypedArrayList(ReleaseTagBean.CREATOR);
        this.LAST_COMMENT = in.createTypedArrayList(CommentBean.CREATOR);
        this.PRODUCT_LIST = in.createTypedArrayList(ProductBean.CREATOR);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild beans from a Parcel, for
     * example when one is passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<NoteConcernBean> CREATOR = new Parcelable.Creator<NoteConcernBean>() {
        @Override
        public NoteConcernBean createFromParcel(Parcel source) {
            return new NoteConcernBean(source);
        }

        @Override
        public NoteConcernBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new NoteConcernBean[size];
        }
    };
}
