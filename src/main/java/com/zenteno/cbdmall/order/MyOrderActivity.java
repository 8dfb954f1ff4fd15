package com.zenteno.cbdmall.order;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's orders; extra type: -1 all, 1 unpaid, 2 to ship, 3 to receive, 4 to review. */
public class MyOrderActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "我的订单";
    }
}
