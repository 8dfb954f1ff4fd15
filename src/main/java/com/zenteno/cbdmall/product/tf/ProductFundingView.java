package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.widget.TextView;

import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.funding.FundingItem;
import com.zenteno.cbdmall.views.TimerLinesView;

/**
 * The funding block of a product page: the funding price, the product name, how many have joined
 * of the target, and its state (a countdown while it runs).
 */
public class ProductFundingView extends TimerLinesView {

    private final TextView priceView;
    private final TextView nameView;
    private final TextView joinedView;
    private final TextView stateView;

    public ProductFundingView(Context context) {
        super(context, VERTICAL, "#E4393C");
        priceView = addLine(20);
        nameView = addLine(15);
        joinedView = addLine(12);
        stateView = addLine(12);
    }

    public void updateFundingInfo(FundingItem fundingItem, String name) {
        priceView.setText("拼单价 ¥" + MallUtil.doubleToString(fundingItem.getFundingPrice()));
        nameView.setText(name);
        joinedView.setText("已参与 " + fundingItem.getJoinedQty() + "/" + fundingItem.getTargetQty() + " 人");
        if (fundingItem.getStatus() == 0) {
            stateView.setText("拼单未开始，" + MallUtil.formatNetTime(fundingItem.getStartTime()) + " 开始");
        } else if (fundingItem.getStatus() != 1) {
            stateView.setText("拼单已结束");
        } else {
            countDown(stateView, "拼单进行中，距结束 ", MallUtil.intervalBeginNow(fundingItem.getEndTime()), "拼单已结束", null);
        }
    }
}
