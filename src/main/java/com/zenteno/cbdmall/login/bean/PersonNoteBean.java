package com.zenteno.cbdmall.login.bean;

/**
 * A user's notes profile (an element of SocialProfileFilter's DATA): how many users they follow,
 * their fans, the likes their notes got, and their description.
 */
public class PersonNoteBean {
    private int NOTE_FOLLOWED_NUMER;
    private int SOCIAL_FAN_NUMBER;
    private int NOTE_LIKED_NUMBER;
    private String DESCRIPTION;

    public int getNOTE_FOLLOWED_NUMER() {
        return NOTE_FOLLOWED_NUMER;
    }

    public void setNOTE_FOLLOWED_NUMER(int NOTE_FOLLOWED_NUMER) {
        this.NOTE_FOLLOWED_NUMER = NOTE_FOLLOWED_NUMER;
    }

    public int getSOCIAL_FAN_NUMBER() {
        return SOCIAL_FAN_NUMBER;
    }

    public void setSOCIAL_FAN_NUMBER(int SOCIAL_FAN_NUMBER) {
        this.SOCIAL_FAN_NUMBER = SOCIAL_FAN_NUMBER;
    }

    public int getNOTE_LIKED_NUMBER() {
        return NOTE_LIKED_NUMBER;
    }

    public void setNOTE_LIKED_NUMBER(int NOTE_LIKED_NUMBER) {
        this.NOTE_LIKED_NUMBER = NOTE_LIKED_NUMBER;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }
}
