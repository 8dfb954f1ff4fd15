package com.zenteno.cbdmall.groupbuy;

import org.json.JSONObject;

/**
 * One member of a group buy (AssembleActivityFilter's ASSEMBLE_ARR), in the order they joined.
 */
public class UserAssemble {
    private String userId;
    private String userPortrait;

    public UserAssemble(JSONObject jsonObj) {
        userId = jsonObj.optString("USER_ID");
        userPortrait = jsonObj.optString("PORTRAIT");
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPortrait() {
        return userPortrait;
    }
}
