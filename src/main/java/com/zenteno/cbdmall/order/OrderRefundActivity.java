/*
 * Sets only the title; the rest of the screen comes from PlainActivity.
 */
package com.zenteno.cbdmall.order;

import com.zenteno.cbdmall.base.PlainActivity;

/** Refunds and after-sales. */
public class OrderRefundActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "退款/售后";
    }
}
