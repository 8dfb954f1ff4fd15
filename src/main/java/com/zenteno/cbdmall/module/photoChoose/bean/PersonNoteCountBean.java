/*
 * Holds four int counters named for own notes, drafts, favorite notes and favorite folders, and
 * carries them across Android Parcels. Each counter starts at 0 from the empty constructor until
 * it is set. writeToParcel writes the four ints in declaration order, and the Parcel constructor
 * reads them back by position, so the two must keep the same order.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonNoteCountBean implements Parcelable {
    private int SELF_NOTE_COUNT;
    private int SELF_DRAFT_COUNT;
    private int FAVORITE_NOTE_COUNT;
    private int FAVORITE_FOLDER_COUNT;

    public int getSELF_NOTE_COUNT() {
        return SELF_NOTE_COUNT;
    }

    public void setSELF_NOTE_COUNT(int SELF_NOTE_COUNT) {
        this.SELF_NOTE_COUNT = SELF_NOTE_COUNT;
    }

    public int getSELF_DRAFT_COUNT() {
        return SELF_DRAFT_COUNT;
    }

    public void setSELF_DRAFT_COUNT(int SELF_DRAFT_COUNT) {
        this.SELF_DRAFT_COUNT = SELF_DRAFT_COUNT;
    }

    public int getFAVORITE_NOTE_COUNT() {
        return FAVORITE_NOTE_COUNT;
    }

    public void setFAVORITE_NOTE_COUNT(int FAVORITE_NOTE_COUNT) {
        this.FAVORITE_NOTE_COUNT = FAVORITE_NOTE_COUNT;
    }

    public int getFAVORITE_FOLDER_COUNT() {
        return FAVORITE_FOLDER_COUNT;
    }

    public void setFAVORITE_FOLDER_COUNT(int FAVORITE_FOLDER_COUNT) {
        this.FAVORITE_FOLDER_COUNT = FAVORITE_FOLDER_COUNT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.SELF_NOTE_COUNT);
        dest.writeInt(this.SELF_DRAFT_COUNT);
        dest.writeInt(this.FAVORITE_NOTE_COUNT);
        dest.writeInt(this.FAVORITE_FOLDER_COUNT);
    }

    public PersonNoteCountBean() {
    }

    /**
     * Values are matched only by position; swapping two reads here would, for example, put the
     * draft count into SELF_NOTE_COUNT without any error.
     */
    protected PersonNoteCountBean(Parcel in) {
        this.SELF_NOTE_COUNT = in.readInt();
        this.SELF_DRAFT_COUNT = in.readInt();
        this.FAVORITE_NOTE_COUNT = in.readInt();
        this.FAVORITE_FOLDER_COUNT = in.readInt();
    }

    /**
     * Lets Parcel readers rebuild the bean through the protected constructor and allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<PersonNoteCountBean> CREATOR = new Parcelable.Creator<PersonNoteCountBean>() {
        @Override
        public PersonNoteCountBean createFromParcel(Parcel source) {
            return new PersonNoteCountBean(source);
        }

        @Override
        public PersonNoteCountBean[] newArray(int size) {
            return new PersonNoteCountBean[size];
        }
    };
}
