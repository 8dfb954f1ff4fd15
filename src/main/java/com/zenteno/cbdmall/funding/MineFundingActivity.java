/*
 * A plain screen titled 我的众筹, listing its caller's extras one per line.
 */
package com.zenteno.cbdmall.funding;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's crowdfunding. */
public class MineFundingActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "我的众筹";
    }
}
