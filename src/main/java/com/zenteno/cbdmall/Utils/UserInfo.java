/*
 * One process-wide instance holds the signed-in user's fields, filled by setInfo and read through
 * getters. It also holds two values set separately: the tab tag and a WeChat code. All strings
 * start empty, so isLogin is false until setInfo stores a non-empty USER_ID.
 */
package com.zenteno.cbdmall.Utils;

import org.json.JSONObject;

/**
 * The signed-in user (filled from the DATA object of Login and registration replies) and the
 * main screen's tab to show next.
 */
public class UserInfo {

    private static final UserInfo INSTANCE = new UserInfo();

    private String userId = "";
    private String nickName = "";
    private String portrait = "";
    private String phoneNo = "";
    private String platformId = "";
    private String gradeName = "";
    private String gender = "";
    private int gradeLevel;
    private int shopId;
    private int tabBarTag;
    private String wxCode = "";

    public static UserInfo instance() {
        return INSTANCE;
    }

    public void setInfo(JSONObject data) {
        userId = data.optString("USER_ID");
        nickName = data.optString("NICK_NAME");
        portrait = data.optString("PORTRAIT");
        phoneNo = data.optString("TEL_PHONE");
        platformId = data.optString("PLATFORM_ID");
        gradeName = data.optString("GRADE_NAME");
        gender = data.optString("GENDER");
        // optString and optInt give an empty string and 0 for missing keys, so a reply without a
        // field clears the old value instead of keeping it. tabBarTag and wxCode are not touched.
        gradeLevel = data.optInt("GRADE_LEVEL");
        shopId = data.optInt("SHOP_ID");
    }

    public boolean isLogin() {
        // Nothing here clears userId except a setInfo call whose data lacks USER_ID, so once true
        // this stays true until then.
        return !userId.isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPhoneNo() {
        return phoneNo;
    }


    public String getPLATFORM_ID() {
        return platformId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGender() {
        return gender;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public int getShopId() {
        return shopId;
    }

    public int getTabBarTag() {
        return tabBarTag;
    }

    public void setTabBarTag(int tabBarTag) {
        this.tabBarTag = tabBarTag;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode == null ? "" : wxCode;
    }
}
