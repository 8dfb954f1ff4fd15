package com.zenteno.cbdmall.groupbuy;

import com.zenteno.cbdmall.product.tf.TFProductInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a group buy, as AssembleActivityFilter returns it: its status, members and end
 * time, the activity's group size and price, and (withProduct) the product's detail.
 */
public class MineAssembleInfo {
    private int id;
    private int assembleId;
    private int status;
    private int assembleNum;
    private double assemblePrice;
    private double salePrice;
    private String endTime;
    private String productName;
    private int clsId;
    private List<UserAssemble> assembleArr = new ArrayList<>();
    private TFProductInfo productInfo;

    public MineAssembleInfo(JSONObject jsonObj, boolean withProduct) {
        id = jsonObj.optInt("ID");
        assembleId = jsonObj.optInt("ASSEMBLE_ID");
        status = jsonObj.optInt("STATUS");
        assembleNum = jsonObj.optInt("ASSEMBLE_NUM");
        assemblePrice = jsonObj.optDouble("ASSEMBLE_PRICE", 0);
        salePrice = jsonObj.optDouble("SALE_PRICE", 0);
        endTime = jsonObj.optString("END_TIME");
        productName = jsonObj.optString("PRODUCT_NAME");
        clsId = jsonObj.optInt("PRODUCT_CLS_ID");
        JSONArray users = jsonObj.optJSONArray("ASSEMBLE_ARR");
        for (int i = 0; users != null && i < users.length(); i++) {
            assembleArr.add(new UserAssemble(users.optJSONObject(i)));
        }
        JSONObject product = jsonObj.optJSONObject("PRODUCT_INFO");
        if (withProduct && product != null) {
            productInfo = new TFProductInfo(product);
        }
    }

    /** The group's own id. */
    public int getId() {
        return id;
    }

    /** The group-buy activity the group belongs to. */
    public int getAssembleId() {
        return assembleId;
    }

    /** 0 running (opened by the viewer), 1 running, 2 full, 3 ended before filling (refunded). */
    public int getStatus() {
        return status;
    }

    /** How many members make the group. */
    public int getAssembleNum() {
        return assembleNum;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getProductName() {
        return productName;
    }

    public int getClsId() {
        return clsId;
    }

    /** Members in the order they joined; the first opened the group. */
    public List<UserAssemble> getAssembleArr() {
        return assembleArr;
    }

    public TFProductInfo getProductInfo() {
        return productInfo;
    }
}
