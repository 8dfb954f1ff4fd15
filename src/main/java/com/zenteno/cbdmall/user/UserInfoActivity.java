package com.zenteno.cbdmall.user;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's profile (opened from the "me" header). */
public class UserInfoActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "个人信息";
    }
}
