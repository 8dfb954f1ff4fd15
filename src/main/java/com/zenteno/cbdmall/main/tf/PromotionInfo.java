/*
 * Plain mutable holder for a promotion's text, its flag id and a product class id, with
 * package-visible fields and a getter and setter for each.
 */
package com.zenteno.cbdmall.main.tf;

public class PromotionInfo {
    String promotionStr;
    int promotionFlagId;
    int prodClsId;

    public String getPromotionStr() {
        return promotionStr;
    }

    public void setPromotionStr(String promotionStr) {
        this.promotionStr = promotionStr;
    }

    public int getPromotionFlagId() {
        return promotionFlagId;
    }

    public void setPromotionFlagId(int promotionFlagId) {
        this.promotionFlagId = promotionFlagId;
    }

    public int getProdClsId() {
        return prodClsId;
    }

    public void setProdClsId(int prodClsId) {
        this.prodClsId = prodClsId;
    }
}
