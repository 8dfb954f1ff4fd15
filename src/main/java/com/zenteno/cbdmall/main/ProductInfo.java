/*
 * Holds the line's identity (sku ID and CODE, class id, color, spec), what is bought (NAME, COVER,
 * PRICE, QTY, STORE_ID) and per-event data: seckill detail and price, funding id and price,
 * group-buy ids and price, plus delivery, weight, number and gift rule. Values are set one by one
 * through setters, and the object is moved as a Parcelable. Several fields have only a setter here
 * and are read back only through the parcel. Prices mix types: PRICE is a string, while the event
 * prices are doubles.
 */
package com.zenteno.cbdmall.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenteno.cbdmall.product.beans.GiftRuleBean;

/**
 * One line of an order: the sku, its product and store, price, count and the event it is bought
 * in (seckill, funding or group buy).
 */
public class ProductInfo implements Parcelable {
    private int ID;
    private String CODE;
    private int LM_PROD_CLS_ID;
    private String NAME;
    private int COLOR_ID;
    private String COLOR_NAME;
    private int SPEC_ID;
    private String SPEC_NAME;
    private int MIAOSHA_DETAIL_ID;
    /**
     * Stays 0.0 until setMIAOSHA_PRICE is called. The same default holds for fundingPrice and
     * assemblePrice, and 0 for the int ids.
     */
    private double MIAOSHA_PRICE;
    private String PRICE;
    private int QTY;
    private String COVER;
    private int STORE_ID;
    private int deliveryId;
    private double weight;
    private String number;
    /**
     * The gift rule is its own Parcelable, nested inside this object's parcel.
     */
    private GiftRuleBean GIFT_RULE;
    private double fundingPrice;
    private int fundingId;
    private int assembleId;
    private int assmebleActivityId;
    private double assemblePrice;

    /**
     * The no-argument constructor leaves every field at its default; callers fill it through the
     * setters.
     */
    public ProductInfo() {
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public void setLM_PROD_CLS_ID(int LM_PROD_CLS_ID) {
        this.LM_PROD_CLS_ID = LM_PROD_CLS_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setCOLOR_ID(int COLOR_ID) {
        this.COLOR_ID = COLOR_ID;
    }

    public String getCOLOR_NAME() {
        return COLOR_NAME;
    }

    public void setCOLOR_NAME(String COLOR_NAME) {
        this.COLOR_NAME = COLOR_NAME;
    }

    public void setSPEC_ID(int SPEC_ID) {
        this.SPEC_ID = SPEC_ID;
    }

    public String getSPEC_NAME() {
        return SPEC_NAME;
    }

    public void setSPEC_NAME(String SPEC_NAME) {
        this.SPEC_NAME = SPEC_NAME;
    }

    public int getMIAOSHA_DETAIL_ID() {
        return MIAOSHA_DETAIL_ID;
    }

    public void setMIAOSHA_DETAIL_ID(int MIAOSHA_DETAIL_ID) {
        this.MIAOSHA_DETAIL_ID = MIAOSHA_DETAIL_ID;
    }

    public double getMIAOSHA_PRICE() {
        return MIAOSHA_PRICE;
    }

    public void setMIAOSHA_PRICE(double MIAOSHA_PRICE) {
        this.MIAOSHA_PRICE = MIAOSHA_PRICE;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public int getQTY() {
        return QTY;
    }

    public void setQTY(int QTY) {
        this.QTY = QTY;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public int getSTORE_ID() {
        return STORE_ID;
    }

    public void setSTORE_ID(int STORE_ID) {
        this.STORE_ID = STORE_ID;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setGIFT_RULE(GiftRuleBean GIFT_RULE) {
        this.GIFT_RULE = GIFT_RULE;
    }

    public void setFundingPrice(double fundingPrice) {
        this.fundingPrice = fundingPrice;
    }

    public void setFundingId(int fundingId) {
        this.fundingId = fundingId;
    }

    public void setAssembleId(int assembleId) {
        this.assembleId = assembleId;
    }

    public void setAssmebleActivityId(int assmebleActivityId) {
        this.assmebleActivityId = assmebleActivityId;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }

    public void setAssemblePrice(double assemblePrice) {
        this.assemblePrice = assemblePrice;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, 23 values in all. Adding a
     * field means adding it at the same position in both methods, or every later value is read
     * from the wrong bytes.
     */
    protected ProductInfo(Parcel in) {
        ID = in.readInt();
        CODE = in.readString();
        LM_PROD_CLS_ID = in.readInt();
        NAME = in.readString();
        COLOR_ID = in.readInt();
        COLOR_NAME = in.readString();
        SPEC_ID = in.readInt();
        SPEC_NAME = in.readString();
        MIAOSHA_DETAIL_ID = in.readInt();
        // For example, a seckill price of 9.9 is written as a double and read back here by
        // readDouble at the same position, after MIAOSHA_DETAIL_ID and before PRICE.
        MIAOSHA_PRICE = in.readDouble();
        PRICE = in.readString();
        QTY = in.readInt();
        COVER = in.readString();
        STORE_ID = in.readInt();
        deliveryId = in.readInt();
        weight = in.readDouble();
        number = in.readString();
        // GiftRuleBean's class loader is passed so the nested object's class can be found when
        // unparceling. A null GIFT_RULE written by writeParcelable reads back as null.
        GIFT_RULE = in.readParcelable(GiftRuleBean.class.getClassLoader());
        fundingPrice = in.readDouble();
        fundingId = in.readInt();
        assembleId = in.readInt();
        assmebleActivityId = in.readInt();
        assemblePrice = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(CODE);
        dest.writeInt(LM_PROD_CLS_ID);
        dest.writeString(NAME);
        dest.writeInt(COLOR_ID);
        dest.writeString(COLOR_NAME);
        dest.writeInt(SPEC_ID);
        dest.writeString(SPEC_NAME);
        dest.writeInt(MIAOSHA_DETAIL_ID);
        dest.writeDouble(MIAOSHA_PRICE);
        dest.writeString(PRICE);
        dest.writeInt(QTY);
        dest.writeString(COVER);
        dest.writeInt(STORE_ID);
        dest.writeInt(deliveryId);
        dest.writeDouble(weight);
        dest.writeString(number);
        // flags are passed on to the nested gift rule's own writeToParcel.
        dest.writeParcelable(GIFT_RULE, flags);
        dest.writeDouble(fundingPrice);
        dest.writeInt(fundingId);
        dest.writeInt(assembleId);
        dest.writeInt(assmebleActivityId);
        dest.writeDouble(assemblePrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds a ProductInfo through the Parcel constructor, so an order line can be put
     * in an Intent or Bundle.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
