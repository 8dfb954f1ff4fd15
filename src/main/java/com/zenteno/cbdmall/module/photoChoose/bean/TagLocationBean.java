package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A place near the device, as "LocationFilter" returns it: its NAME, the PROVINCE, CITY and
 * DISTRICT it lies in, and LOCATION, its street address.
 */
public class TagLocationBean {
    private String NAME;
    private String PROVINCE;
    private String CITY;
    private String DISTRICT;
    private String LOCATION;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public void setPROVINCE(String PROVINCE) {
        this.PROVINCE = PROVINCE;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getDISTRICT() {
        return DISTRICT;
    }

    public void setDISTRICT(String DISTRICT) {
        this.DISTRICT = DISTRICT;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }
}
