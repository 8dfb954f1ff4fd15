/*
 * Receives WeChat's callbacks: each intent, on create or on a new one, goes to the SDK's
 * handleIntent, which calls back onReq or onResp. Either callback, or an intent the SDK does not
 * handle, finishes the screen. Only a successful auth response leaves anything behind: its code is
 * stored in UserInfo.
 */
package com.zenteno.cbdmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenteno.cbdmall.Utils.UserInfo;

/**
 * The screen WeChat returns to (the SDK looks for <package>.wxapi.WXEntryActivity). An auth
 * response's code is handed to UserInfo.setWxCode; the sign-in screen that resumes next uses it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent sees the newest one.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed or cancelled login, or any other kind of response, stores nothing and just
        // closes the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            UserInfo.instance().setWxCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
