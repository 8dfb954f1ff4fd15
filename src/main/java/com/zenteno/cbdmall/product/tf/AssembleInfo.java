package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * A product's group-buy activity: its id and how many people make a group.
 */
public class AssembleInfo {
    private int id;
    private int totalAssembleQty;

    public AssembleInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        totalAssembleQty = jsonObj.optInt("TOTAL_ASSEMBLE_QTY");
    }

    public int getId() {
        return id;
    }

    public int getTotalAssembleQty() {
        return totalAssembleQty;
    }
}
