package com.zenteno.cbdmall.store;

import org.json.JSONObject;

/**
 * A label shown on a product (e.g. 包邮). A tag may lead somewhere: JUMP_TYPE 1 a product,
 * 2 a store, with the id in JUMP_PARAM; 0 is a plain label.
 */
public class TFTagInfo {
    private String name;
    private int jumpType;
    private String jumpParam;

    public TFTagInfo(JSONObject jsonObj) {
        name = jsonObj.optString("NAME");
        jumpType = jsonObj.optInt("JUMP_TYPE");
        jumpParam = jsonObj.optString("JUMP_PARAM");
    }

    public String getName() {
        return name;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpParam() {
        return jumpParam;
    }
}
