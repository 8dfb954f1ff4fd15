package com.zenteno.cbdmall.main.tf;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a template page: its TYPE (SECKILL, THUMB or IMAGE), TITLE, the "more" link
 * (MORE_TEXT and the section's own target), TIME (epoch milliseconds a countdown runs to, may be
 * empty), its items (ITEM_ARR), BUTTON_PARAM (JSON text with the product's NAME, PRICE and ID)
 * and PRODUCTS (a seckill's products).
 */
public class TFTemplateInfo {

    private String type;
    private String title;
    private String moreText;
    private String time;
    private TFTemplateItem moreItem;
    private List<TFTemplateItem> itemArr = new ArrayList<>();
    private String buttonParam;
    private JSONArray products;

    public TFTemplateInfo(JSONObject obj) {
        type = obj.optString("TYPE");
        title = obj.optString("TITLE");
        moreText = obj.optString("MORE_TEXT");
        time = obj.optString("TIME");
        moreItem = new TFTemplateItem(obj);
        JSONArray items = obj.optJSONArray("ITEM_ARR");
        for (int i = 0; items != null && i < items.length(); i++) {
            itemArr.add(new TFTemplateItem(items.optJSONObject(i)));
        }
        buttonParam = obj.optString("BUTTON_PARAM");
        products = obj.optJSONArray("PRODUCTS");
        if (products == null) {
            products = new JSONArray();
        }
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getTime() {
        return time;
    }

    public TFTemplateItem getMoreItem() {
        return moreItem;
    }

    public List<TFTemplateItem> getItemArr() {
        return itemArr;
    }

    public String getButtonParam() {
        return buttonParam;
    }

    public JSONArray getProducts() {
        return products;
    }
}
