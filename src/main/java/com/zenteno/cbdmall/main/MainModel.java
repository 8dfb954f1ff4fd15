package com.zenteno.cbdmall.main;

import com.zenteno.cbdmall.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The products of a home section (a seckill's), as MainThumbView reads them: maps with "cover",
 * "name", "salePrice" (the price paid now), "price" (the usual price) and "id" (an Integer).
 */
public class MainModel {

    private List<HashMap<String, Object>> products = new ArrayList<>();

    public MainModel(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            HashMap<String, Object> item = new HashMap<>();
            item.put("cover", obj.optString("COVER"));
            item.put("name", obj.optString("NAME"));
            item.put("salePrice", MallUtil.doubleToString(obj.optDouble("SALE_PRICE")));
            item.put("price", MallUtil.doubleToString(obj.optDouble("PRICE")));
            item.put("id", obj.optInt("ID"));
            products.add(item);
        }
    }

    public List<HashMap<String, Object>> getProducts() {
        return products;
    }
}
