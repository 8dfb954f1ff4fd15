/*
 * Reads one funding entry with the JSON opt getters, so a missing key gives 0, 0.0 or an empty
 * string rather than an exception. The start and end times stay as the server's text.
 */
package com.zenteno.cbdmall.funding;

import org.json.JSONObject;

/**
 * A funding (collective buy) of a product: status 1 while it runs, 0 before it starts, 2 once it
 * has ended.
 */
public class FundingItem {
    private int id;
    /**
     * The product class id of the funded product.
     */
    private int clsId;
    private int status;
    private double fundingPrice;
    private int targetQty;
    private int joinedQty;
    private String startTime;
    private String endTime;

    public FundingItem(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        clsId = jsonObj.optInt("PRODUCT_CLS_ID");
        status = jsonObj.optInt("STATUS");
        // The explicit default matters: without it optDouble returns NaN for a missing or
        // non-numeric price, and here that case gives 0.
        fundingPrice = jsonObj.optDouble("FUNDING_PRICE", 0);
        targetQty = jsonObj.optInt("TARGET_QTY");
        // Nothing here ties joinedQty to targetQty; either can be any int the server sends.
        joinedQty = jsonObj.optInt("JOINED_QTY");
        startTime = jsonObj.optString("START_TIME");
        endTime = jsonObj.optString("END_TIME");
    }

    public int getId() {
        return id;
    }

    public int getClsId() {
        return clsId;
    }

    public int getStatus() {
        return status;
    }

    public double getFundingPrice() {
        return fundingPrice;
    }

    public int getTargetQty() {
        return targetQty;
    }

    public int getJoinedQty() {
        return joinedQty;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
