package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A topic a note can join, as "SocialTopicFilter" returns it: ID and NAME.
 */
public class TagBean {
    private int ID;
    private String NAME;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
}
