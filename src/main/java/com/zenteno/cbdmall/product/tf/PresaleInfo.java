/*
 * Presale terms parsed from JSON and carried as a Parcelable so a page can pass them on to the
 * order. The five JSON fields are fixed at parse time. saleType is the only value set afterwards,
 * and it is written into the parcel so it survives the handoff.
 */
package com.zenteno.cbdmall.product.tf;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A product's presale: type 1 is paid as a deposit now and the tail later, type 2 in full. The
 * sale type ("partial", "fully" or "normal") is set by the page before it hands this to the order.
 */
public class PresaleInfo implements Parcelable {
    private int presaleType;
    private double presalePrice;
    private double presaleDeposit;
    private double tailAmount;
    private String endTime;
    /**
     * Starts empty because the JSON never supplies it, and stays empty until setSaleType is
     * called.
     */
    private String saleType = "";

    public PresaleInfo(JSONObject jsonObj) {
        presaleType = jsonObj.optInt("PRESALE_TYPE");
        presalePrice = jsonObj.optDouble("PRESALE_PRICE", 0);
        presaleDeposit = jsonObj.optDouble("PRESALE_DEPOSIT", 0);
        tailAmount = jsonObj.optDouble("TAIL_AMOUNT", 0);
        // optString yields an empty string, not null, when END_TIME is missing.
        endTime = jsonObj.optString("END_TIME");
    }

    public int getPresaleType() {
        return presaleType;
    }

    public double getPresalePrice() {
        return presalePrice;
    }

    public double getPresaleDeposit() {
        return presaleDeposit;
    }

    public double getTailAmount() {
        return tailAmount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    /**
     * Field order must mirror writeToParcel: an int, three doubles, then two strings; a mismatch
     * shifts every later read.
     */
    protected PresaleInfo(Parcel in) {
        presaleType = in.readInt();
        presalePrice = in.readDouble();
        presaleDeposit = in.readDouble();
        tailAmount = in.readDouble();
        endTime = in.readString();
        saleType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(presaleType);
        dest.writeDouble(presalePrice);
        dest.writeDouble(presaleDeposit);
        dest.writeDouble(tailAmount);
        dest.writeString(endTime);
        // Written last, so the sale type chosen on the page travels with the parsed terms.
        dest.writeString(saleType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PresaleInfo> CREATOR = new Creator<PresaleInfo>() {
        @Override
        public PresaleInfo createFromParcel(Parcel in) {
            return new PresaleInfo(in);
        }

        @Override
        public PresaleInfo[] newArray(int size) {
            return new PresaleInfo[size];
        }
    };
}
