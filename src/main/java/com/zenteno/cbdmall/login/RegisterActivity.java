package com.zenteno.cbdmall.login;

import com.zenteno.cbdmall.base.PlainActivity;

/** Account registration by the older path (only TFLoginActivity's unused jumpIntent starts it). */
public class RegisterActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "注册";
    }
}
