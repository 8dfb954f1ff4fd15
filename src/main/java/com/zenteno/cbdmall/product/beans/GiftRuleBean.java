/*
 * Holds a gift rule parsed from JSON and lets it travel between Android components as a
 * Parcelable. Missing JSON keys give zero, and for the limit zero means no limit.
 */
package com.zenteno.cbdmall.product.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A product's gift rule: the score and distribution rebate rates (percent) and the purchase
 * limit per user (0 or less: no limit).
 */
public class GiftRuleBean implements Parcelable {
    private double SCORE_REBATE_RATE;
    private double DISTRIBUTION_REBATE_RATE;
    private int LIMIT_QTY;

    public GiftRuleBean(JSONObject jsonObj) {
        SCORE_REBATE_RATE = jsonObj.optDouble("SCORE_REBATE_RATE", 0);
        DISTRIBUTION_REBATE_RATE = jsonObj.optDouble("DISTRIBUTION_REBATE_RATE", 0);
        LIMIT_QTY = jsonObj.optInt("LIMIT_QTY");
    }

    public double getSCORE_REBATE_RATE() {
        return SCORE_REBATE_RATE;
    }

    public double getDISTRIBUTION_REBATE_RATE() {
        return DISTRIBUTION_REBATE_RATE;
    }

    public int getLIMIT_QTY() {
        return LIMIT_QTY;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (double, double, int);
     * changing one side without the other corrupts every value after the change.
     */
    protected GiftRuleBean(Parcel in) {
        SCORE_REBATE_RATE = in.readDouble();
        DISTRIBUTION_REBATE_RATE = in.readDouble();
        LIMIT_QTY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(SCORE_REBATE_RATE);
        dest.writeDouble(DISTRIBUTION_REBATE_RATE);
        dest.writeInt(LIMIT_QTY);
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel needs special handling, so the content description is zero.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Creator<GiftRuleBean> CREATOR = new Creator<GiftRuleBean>() {
        @Override
        public GiftRuleBean createFromParcel(Parcel in) {
            return new GiftRuleBean(in);
        }

        @Override
        public GiftRuleBean[] newArray(int size) {
            return new GiftRuleBean[size];
        }
    };
}
