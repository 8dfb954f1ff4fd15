/*
 * Holds one presale record of an order: a bonus, record and order ids, the prepaid and tail
 * amounts, and the two payment times already formatted for display. It is built from a JSON object
 * with upper-case keys and can travel between Android components as a Parcelable.
 */
package com.zenteno.cbdmall.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenteno.cbdmall.Utils.MallUtil;

import org.json.JSONObject;

public class OrderPresaleInfo implements Parcelable {
    private double presaleBonus;
    private int id;
    private int orderId;
    private double prepaidAmount;
    private double tailAmount ;
    private String prepaidTime;
    private String tailPayTime;

    public OrderPresaleInfo(JSONObject jsonObj) {
        // optDouble without a fallback gives NaN for a missing or non-numeric key, while optInt
        // gives 0.
        presaleBonus = jsonObj.optDouble("PRESALE_BONUS");
        id           = jsonObj.optInt("ID");
        orderId      = jsonObj.optInt("ORDER_ID");
        prepaidAmount = jsonObj.optDouble("PREPAID_AMOUNT");
        tailAmount = jsonObj.optDouble("TAIL_AMOUNT");
        // Both times are kept as the text MallUtil.formatNetTime returns, and that text is what
        // goes into the parcel.
        prepaidTime  = MallUtil.formatNetTime(jsonObj.optString("PREPAID_TIME"));
        tailPayTime  = MallUtil.formatNetTime(jsonObj.optString("TAIL_PAID_TIME"));
    }

    public double getPresaleBonus() {
        return presaleBonus;
    }

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public double getPrepaidAmount() {
        return prepaidAmount;
    }

    public double getTailAmount() {
        return tailAmount;
    }

    public String getPrepaidTime() {
        return prepaidTime;
    }

    public String getTailPayTime() {
        return tailPayTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    protected OrderPresaleInfo(Parcel in) {
        presaleBonus = in.readDouble();
        id           = in.readInt();
        orderId      = in.readInt();
        prepaidAmount = in.readDouble();
        tailAmount   = in.readDouble();
        prepaidTime  = in.readString();
        tailPayTime  = in.readString();
    }

    public static final Creator<OrderPresaleInfo> CREATOR = new Creator<OrderPresaleInfo>() {
        @Override
        public OrderPresaleInfo createFromParcel(Parcel in) {
            return new OrderPresaleInfo(in);
        }

        @Override
        public OrderPresaleInfo[] newArray(int size) {
            return new OrderPresaleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(presaleBonus);
        dest.writeInt(id);
        dest.writeInt(orderId);
        dest.writeDouble(prepaidAmount);
        dest.writeDouble(tailAmount);
        dest.writeString(prepaidTime);
        dest.writeString(tailPayTime);
    }
}
