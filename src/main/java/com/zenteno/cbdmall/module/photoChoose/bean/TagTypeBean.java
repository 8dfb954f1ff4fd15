package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A kind of tag shown as a name over a picture: NAME and PIC_URL.
 */
public class TagTypeBean {
    private String NAME;
    private String PIC_URL;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
    }
}
