/*
 * A screen whose only own code gives PlainActivity the title "我的店铺".
 */
package com.zenteno.cbdmall.store;

import com.zenteno.cbdmall.base.PlainActivity;

/** The shop owner's store. */
public class TFStoreActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "我的店铺";
    }
}
