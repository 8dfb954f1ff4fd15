/*
 * A screen whose only own code gives PlainActivity the title "收货地址".
 */
package com.zenteno.cbdmall.user;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's delivery addresses. */
public class AddressActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "收货地址";
    }
}
