package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * An open group of a group-buy product, by its id.
 */
public class AssembleUserInfo {
    private int id;

    public AssembleUserInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
    }

    public int getId() {
        return id;
    }
}
