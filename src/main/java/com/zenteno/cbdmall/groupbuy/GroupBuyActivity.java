/*
 * A plain screen titled 我的拼团, listing its caller's extras one per line.
 */
package com.zenteno.cbdmall.groupbuy;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's group buys. */
public class GroupBuyActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "我的拼团";
    }
}
