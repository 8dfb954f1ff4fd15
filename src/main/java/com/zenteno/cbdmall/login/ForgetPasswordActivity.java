package com.zenteno.cbdmall.login;

import com.zenteno.cbdmall.base.PlainActivity;

/** Password reset (only TFLoginActivity's unused jumpIntent starts it). */
public class ForgetPasswordActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "忘记密码";
    }
}
