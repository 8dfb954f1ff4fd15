/*
 * Plain mutable holder with one getter and one setter per field and no other logic, so whatever
 * fills it decides every value. Until a setter runs, ID is 0 and the three strings are null, and
 * nothing checks or trims what is set.
 */
package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A product the user bought, as "PurchaseProductFilter" lists it: ID, NAME, DESCRIPTION, COVER.
 */
public class TagProductBean {
    private int ID;
    private String NAME;
    private String DESCRIPTION;
    private String COVER;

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

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }
}
