package com.zenteno.cbdmall.Invite;

import com.zenteno.cbdmall.base.PlainActivity;

/** Upgrading the member grade; extras type and code (the equity page, e.g. UPGRADE_EQUITY_MEMBER_LV2). */
public class InviteMemberActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "会员升级";
    }
}
