package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * A colour of a product; skus name their colour by the same name.
 */
public class ProductColorInfo {
    private String name;
    private String cover;

    public ProductColorInfo(JSONObject jsonObj) {
        name = jsonObj.optString("NAME");
        cover = jsonObj.optString("COVER");
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
