/*
 * Plain mutable holder with one getter and one setter per field and no checks. Each of the three
 * strings stays null until a setter gives it a value, and it may hold any text, including an empty
 * one.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A store row of the tag lists: STORE_NAME, its slogan SLOGON_TEXT and picture SLOGON_PIC.
 */
public class TagShopBean {
    private String STORE_NAME;
    private String SLOGON_TEXT;
    private String SLOGON_PIC;

    public String getSTORE_NAME() {
        return STORE_NAME;
    }

    public void setSTORE_NAME(String STORE_NAME) {
        this.STORE_NAME = STORE_NAME;
    }

    public String getSLOGON_TEXT() {
        return SLOGON_TEXT;
    }

    public void setSLOGON_TEXT(String SLOGON_TEXT) {
        this.SLOGON_TEXT = SLOGON_TEXT;
    }

    public String getSLOGON_PIC() {
        return SLOGON_PIC;
    }

    public void setSLOGON_PIC(String SLOGON_PIC) {
        this.SLOGON_PIC = SLOGON_PIC;
    }
}
