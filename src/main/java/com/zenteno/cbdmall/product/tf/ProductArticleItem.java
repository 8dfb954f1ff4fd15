package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * One image of a product's detail, size chart, certificates or questions. The height is the row
 * height in pixels once known (0 until then).
 */
public class ProductArticleItem {
    private String cover;
    private int height;

    public ProductArticleItem(JSONObject jsonObj) {
        cover = jsonObj.optString("COVER");
        height = jsonObj.optInt("HEIGHT");
    }

    public String getCover() {
        return cover;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
