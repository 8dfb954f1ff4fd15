package com.zenteno.cbdmall.main.tf;

import org.json.JSONObject;

/**
 * A platform coupon of a product. User status 1: the signed-in user has taken it.
 */
public class TFCouponInfo {
    private int id;
    private String cpName;
    private int userStatus;

    public TFCouponInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        cpName = jsonObj.optString("CP_NAME");
        userStatus = jsonObj.optInt("USER_STATUS");
    }

    public int getId() {
        return id;
    }

    public String getCpName() {
        return cpName;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
