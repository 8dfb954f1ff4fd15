package com.zenteno.cbdmall.webview;

/** The user's coupons, a web page (its callers pass no url). */
public class CouponWebActivity extends NormalWebActivity {

    @Override
    public String screenTitle() {
        return "优惠券";
    }
}
