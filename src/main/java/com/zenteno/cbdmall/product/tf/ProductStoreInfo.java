/*
 * Holds a store's id, name, cover, description and product count, read once from a JSON object in
 * the constructor and exposed only through getters.
 */
package com.zenteno.cbdmall.product.tf;

import org.json.JSONObject;

/**
 * The store that sells a product. The id is numeric text.
 */
public class ProductStoreInfo {
    private String storeId;
    private String storeName;
    private String cover;
    private String describe;
    private int productCount;

    /**
     * Missing keys give empty strings and a zero count, as org.json's opt methods return, so an
     * empty object yields a store with blank fields.
     */
    public ProductStoreInfo(JSONObject jsonObj) {
        storeId = jsonObj.optString("STORE_ID");
        storeName = jsonObj.optString("STORE_NAME");
        cover = jsonObj.optString("COVER");
        describe = jsonObj.optString("DESCRIBE");
        productCount = jsonObj.optInt("PRODUCT_COUNT");
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCover() {
        return cover;
    }

    public String getDescribe() {
        return describe;
    }

    public int getProductCount() {
        return productCount;
    }
}
