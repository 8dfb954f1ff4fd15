/*
 * Parses one product entry into values that are read-only except for one flag. Missing numbers
 * default to zero and missing strings to what optString returns. The nested presale and gift rule
 * objects are built only when present, and tags are collected one per array element.
 */
package com.zenteno.cbdmall.product;

import com.zenteno.cbdmall.product.beans.GiftRuleBean;
import com.zenteno.cbdmall.product.tf.PresaleInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product as the grids show it (search, category lists), from one element of their PRODUCTS:
 * name, cover, prices (sale, seckill while one runs, the lowest cost for the shop owner's
 * earning), presale, gift rule, tags, and whether it is in the shop owner's store.
 */
public class ShopItemInfo {

    private int id;
    private String name;
    private String describe;
    private String cover;
    private double salePrice;
    private double miniPrice;
    /**
     * True only when IS_SECKILL is exactly 1; any other value or a missing key means no seckill.
     */
    private boolean seckill;
    private double seckillPrice;
    /**
     * Null when PRESALE_INFO is absent or not an object, so callers must check before use.
     */
    private PresaleInfo presaleInfo;
    /**
     * Null when the entry has no GIFT_RULE object, so callers must check before use.
     */
    private GiftRuleBean GIFT_RULE;
    /**
     * Empty, never null, when TAG_ARR is missing, because the list is created before parsing.
     */
    private ArrayList<TFTagInfo> tagArr = new ArrayList<>();
    /**
     * The only field with a setter, so it can change after parsing without a reload.
     */
    private int IN_MEMBER_STORE;

    public ShopItemInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        name = jsonObj.optString("NAME");
        describe = jsonObj.optString("DESCRIBE");
        cover = jsonObj.optString("COVER");
        salePrice = jsonObj.optDouble("SALE_PRICE", 0);
        miniPrice = jsonObj.optDouble("MINI_PRICE", 0);
        seckill = jsonObj.optInt("IS_SECKILL") == 1;
        seckillPrice = jsonObj.optDouble("SECKILL_PRICE", 0);
        JSONObject presale = jsonObj.optJSONObject("PRESALE_INFO");
        presaleInfo = presale == null ? null : new PresaleInfo(presale);
        JSONObject giftRule = jsonObj.optJSONObject("GIFT_RULE");
        GIFT_RULE = giftRule == null ? null : new GiftRuleBean(giftRule);
        JSONArray tags = jsonObj.optJSONArray("TAG_ARR");
        // The null check in the loop condition makes a missing array skip the loop.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagArr.add(new TFTagInfo(tags.optJSONObject(i)));
        }
        IN_MEMBER_STORE = jsonObj.optInt("IN_MEMBER_STORE");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCover() {
        return cover;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getMiniPrice() {
        return miniPrice;
    }

    public boolean isSeckill() {
        return seckill;
    }

    public double getSeckillPrice() {
        return seckillPrice;
    }

    public PresaleInfo getPresaleInfo() {
        return presaleInfo;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }

    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public int getIN_MEMBER_STORE() {
        return IN_MEMBER_STORE;
    }

    public void setIN_MEMBER_STORE(int IN_MEMBER_STORE) {
        this.IN_MEMBER_STORE = IN_MEMBER_STORE;
    }
}
