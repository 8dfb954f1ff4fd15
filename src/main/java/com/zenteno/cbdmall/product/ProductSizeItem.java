package com.zenteno.cbdmall.product;

import org.json.JSONObject;

/**
 * One sku of a product: a colour in one spec (size), with its prices and stock. The count is the
 * number the user has chosen of it.
 */
public class ProductSizeItem {
    private int id;
    private int colorId;
    private int specId;
    private String colorName;
    private String specName;
    private double salePrice;
    private double eventPrice;
    private double productPrice;
    private int listQty;
    private int saleQty;
    private double weight;
    private String number;
    private String cover;
    private int count;

    public ProductSizeItem(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        colorId = jsonObj.optInt("COLOR_ID");
        specId = jsonObj.optInt("SPEC_ID");
        colorName = jsonObj.optString("COLOR_NAME");
        specName = jsonObj.optString("SPEC_NAME");
        salePrice = jsonObj.optDouble("SALE_PRICE", 0);
        eventPrice = jsonObj.optDouble("EVENT_PRICE", salePrice);
        productPrice = jsonObj.optDouble("PRODUCT_PRICE", 0);
        listQty = jsonObj.optInt("LIST_QTY");
        saleQty = jsonObj.optInt("SALE_QTY");
        weight = jsonObj.optDouble("WEIGHT", 0);
        number = jsonObj.optString("NUMBER");
        cover = jsonObj.optString("COVER");
    }

    public int getId() {
        return id;
    }

    public int getColorId() {
        return colorId;
    }

    public int getSpecId() {
        return specId;
    }

    /** The size is the sku's spec. */
    public int getSizeId() {
        return specId;
    }

    public String getColorName() {
        return colorName;
    }

    public String getSpecName() {
        return specName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getEventPrice() {
        return eventPrice;
    }

    /** The cost price, from which a shop owner's earnings are counted. */
    public double getProductPrice() {
        return productPrice;
    }

    public int getListQty() {
        return listQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    /** What is left to sell: listed minus sold. */
    public int getStock() {
        return listQty - saleQty;
    }

    public double getWeight() {
        return weight;
    }

    public String getNumber() {
        return number;
    }

    public String getCover() {
        return cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
