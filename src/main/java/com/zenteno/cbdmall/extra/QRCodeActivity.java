package com.zenteno.cbdmall.extra;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's QR card (the "me" header's QR icon). */
public class QRCodeActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "我的二维码";
    }
}
