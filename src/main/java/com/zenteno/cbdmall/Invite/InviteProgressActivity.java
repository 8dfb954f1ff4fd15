package com.zenteno.cbdmall.Invite;

import com.zenteno.cbdmall.base.PlainActivity;

/** The member card and grade progress. */
public class InviteProgressActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "尊享会员卡";
    }
}
