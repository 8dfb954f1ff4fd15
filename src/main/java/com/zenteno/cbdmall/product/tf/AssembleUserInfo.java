package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * An open group of a group-buy product: its id, who opened it, how many members it still needs
 * and when it ends.
 */
public class AssembleUserInfo {
    private int id;
    private String nickName;
    private String portrait;
    private int needQty;
    private String endTime;

    public AssembleUserInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        nickName = jsonObj.optString("NICK_NAME");
        portrait = jsonObj.optString("PORTRAIT");
        needQty = jsonObj.optInt("NEED_QTY");
        endTime = jsonObj.optString("END_TIME");
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getNeedQty() {
        return needQty;
    }

    public String getEndTime() {
        return endTime;
    }
}
