package com.zenteno.cbdmall.views;

import android.content.Context;
import android.widget.TextView;

import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.product.tf.PresaleInfo;

/**
 * The presale block of a product page: the presale price (a deposit and the tail for type 1),
 * how many are booked and the countdown to the end of the presale.
 */
public class PresaleTimerView extends TimerLinesView {

    private final TextView priceView;
    private final TextView soldView;
    private final TextView timeView;

    public PresaleTimerView(Context context) {
        super(context, VERTICAL, "#FF7A45");
        priceView = addLine(15);
        soldView = addLine(12);
        timeView = addLine(12);
    }

    public void updatePresaleInfo(PresaleInfo presaleInfo, String name, int soldCount) {
        updateWK(presaleInfo.getPresalePrice(), presaleInfo, soldCount);
        long toEnd = MallUtil.intervalBeginNow(presaleInfo.getEndTime());
        if (toEnd > 0) {
            countDown(timeView, name + " 预售中，距结束 ", toEnd, "预售已结束", null);
        } else {
            timeView.setText(name + " 预售已结束");
        }
    }

    /** Shows the price of the chosen spec: in full, or as the deposit and the rest for type 1. */
    public void updateWK(double price, PresaleInfo presaleInfo, int soldCount) {
        if (presaleInfo.getPresaleType() == 1) {
            double deposit = presaleInfo.getPresaleDeposit();
            priceView.setText("预售价 ¥" + MallUtil.doubleToString(price) + "  定金 ¥" + MallUtil.doubleToString(deposit)
                    + "  尾款 ¥" + MallUtil.doubleToString(Math.max(0, price - deposit)));
        } else {
            priceView.setText("预售价 ¥" + MallUtil.doubleToString(price) + "  全款预订");
        }
        soldView.setText("已预订 " + soldCount + " 件");
    }
}
