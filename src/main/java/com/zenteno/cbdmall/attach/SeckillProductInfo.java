/*
 * Holds one seckill product parsed from a JSON object and exposes each field through a getter;
 * isTimeOut is not read from JSON and changes only through setTimeOut.
 */
package com.zenteno.cbdmall.attach;

import org.json.JSONObject;

public class SeckillProductInfo {

    private int ID;
    private int MIAOSHA_ID;
    private int PRODUCT_CLS_ID;
    private double PRICE;

    /**
     * 限购数量。
     */
    private int ORDER_MAX_QTY;

    private int SHARE_COUPON;
    private int QTY;
    private int LOCKED_QTY;
    private double ORIGIN_PRODUCT_PRICE;
    private String COVER;
    private String PRODUCT_NAME;
    private boolean isTimeOut; //超时

    public SeckillProductInfo(JSONObject jsonObject) {
        // Keys are read in order and any failure is only printed, so a missing or mistyped key
        // leaves that field and all later ones at their defaults of 0 or null; for example a
        // missing QTY also leaves LOCKED_QTY, ORIGIN_PRODUCT_PRICE, COVER and PRODUCT_NAME unset.
        try {
            ID = jsonObject.getInt("ID");
            MIAOSHA_ID = jsonObject.getInt("MIAOSHA_ID");
            PRODUCT_CLS_ID = jsonObject.getInt("PRODUCT_CLS_ID");
            PRICE = jsonObject.getDouble("PRICE");
            ORDER_MAX_QTY = jsonObject.getInt("ORDER_MAX_QTY");
            SHARE_COUPON = jsonObject.getInt("SHARE_COUPON");
            QTY = jsonObject.getInt("QTY");
            LOCKED_QTY = jsonObject.getInt("LOCKED_QTY");
            ORIGIN_PRODUCT_PRICE = jsonObject.getDouble("ORIGIN_PRODUCT_PRICE");
            COVER = jsonObject.getString("COVER");
            PRODUCT_NAME = jsonObject.getString("PRODUCT_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getID() {
        return ID;
    }

    public int getMIAOSHA_ID() {
        return MIAOSHA_ID;
    }

    public int getPRODUCT_CLS_ID() {
        return PRODUCT_CLS_ID;
    }

    public double getPRICE() {
        return PRICE;
    }

    public int getORDER_MAX_QTY() {
        return ORDER_MAX_QTY;
    }

    public int getSHARE_COUPON() {
        return SHARE_COUPON;
    }

    public int getQTY() {
        return QTY;
    }

    public int getLOCKED_QTY() {
        return LOCKED_QTY;
    }

    public double getORIGIN_PRODUCT_PRICE() {
        return ORIGIN_PRODUCT_PRICE;
    }

    public String getCOVER() {
        return COVER;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }
}
