/*
 * Tests the sign-in screens against the server. Phone login goes from TFLoginActivity to
 * PhoneLoginActivity through a result request, checking the SMS code for each phone. A WeChat code
 * is passed in through WXEntryActivity and stored in UserInfo. The next TFLoginActivity consumes
 * it and either signs in or opens the bind screen. The agreement links open NormalWebActivity.
 * Each request is completed with Backend.settle before toasts and UserInfo are read.
 */
package com.zenteno.cbdmall.login;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.webview.NormalWebActivity;
import com.zenteno.cbdmall.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TFLoginActivityTest extends BackendTestBase {

    @Test
    public void phoneLoginWithTheSentCodeSignsInAndClosesBothScreens() {
        TFLoginActivity login = Robolectric.setupActivity(TFLoginActivity.class);
        login.findViewById(R.id.phone_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The phone screen is started for result with request code 10. Its result code 100 is what
        // makes the login screen finish below.
        assertEquals(10, started.requestCode);
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, started.intent).setup().get();

        type(phone, R.id.phone_login_phone_num, "13800138000");
        phone.findViewById(R.id.phone_login_fetch_code).performClick();
        Backend.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // "12345" is not the code the server stored, so the login is refused. smsCode below reads
        // the stored code for that phone.
        type(phone, R.id.phone_login_code, "12345");
        phone.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.instance().isLogin());

        type(phone, R.id.phone_login_code, smsCode("13800138000"));
        phone.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("U1001", UserInfo.instance().getUserId());
        assertEquals("小林", UserInfo.instance().getNickName());
        assertEquals(100, shadowOf(phone).getResultCode());
        assertTrue(phone.isFinishing());
        // The phone screen's result is fed back by hand, since Robolectric does not pass it on by
        // itself.
        shadowOf(login).receiveResult(started.intent, 100, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theCodeIsOnlyAskedForAWellFormedPhone() {
        PhoneLoginActivity phone = Robolectric.setupActivity(PhoneLoginActivity.class);
        phone.findViewById(R.id.phone_login_fetch_code).performClick();
        assertEquals(phone.getString(R.string.phone_error_empty), ShadowToast.getTextOfLatestToast());
        // This has the 11 digits of the accepted numbers, so it is rejected by a format rule
        // beyond length.
        type(phone, R.id.phone_login_phone_num, "12800138000");
        phone.findViewById(R.id.phone_login_fetch_code).performClick();
        assertEquals(phone.getString(R.string.phone_error_wrong), ShadowToast.getTextOfLatestToast());
        Backend.settle();
        // The rejected phone stored no code and started no countdown, so the fetch button stays
        // enabled.
        assertTrue(backend.server.table("sms_codes").isEmpty());
        assertTrue(phone.findViewById(R.id.phone_login_fetch_code).isEnabled());

        // a code sent to one phone does not sign in another
        type(phone, R.id.phone_login_phone_num, "13800138000");
        phone.findViewById(R.id.phone_login_fetch_code).performClick();
        Backend.settle();
        // The number is changed after the code was sent. The code matches only the phone it was
        // sent to.
        type(phone, R.id.phone_login_phone_num, "13900139000");
        type(phone, R.id.phone_login_code, smsCode("13800138000"));
        phone.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.instance().isLogin());
    }

    /** WeChat hands its auth response to the entry activity, as the SDK does after a sign-in. */
    private static void deliverWxAuth(String code) {
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The state value is set as the sign-in request sets it. The entry activity finishes after
        // handling the response.
        resp.state = "android_mall";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatLoginWithoutWechatToastsAndAnAuthCodeSignsIn() {
        TFLoginActivity login = Robolectric.setupActivity(TFLoginActivity.class);
        // Robolectric has no WeChat app, so the button only shows the not-installed toast.
        login.findViewById(R.id.wx_login).performClick();
        assertEquals("该设备未安装微信", ShadowToast.getTextOfLatestToast());

        // The auth code waits in UserInfo. The next login screen spends it, clears it to "" and
        // signs in U1002.
        deliverWxAuth("wx-auth-1002");
        assertEquals("wx-auth-1002", UserInfo.instance().getWxCode());
        login = Robolectric.setupActivity(TFLoginActivity.class);
        Backend.settle();
        assertEquals("", UserInfo.instance().getWxCode());
        assertEquals("U1002", UserInfo.instance().getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWechatAccountWithoutPhoneOrNotBoundOpensTheBindScreen() {
        // Both accounts end on the bind screen. Its unionId is the code with "auth" changed to
        // "union": "wx-auth-2001" gives "wx-union-2001".
        for (String code : new String[]{"wx-auth-2001", "wx-auth-2002"}) {
            deliverWxAuth(code);
            TFLoginActivity login = Robolectric.setupActivity(TFLoginActivity.class);
            Backend.settle();
            // The bind screen is started only after a short delay, so 500 ms are idled first.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
            ShadowActivity.IntentForResult bind = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(TFRegisterActivity.class.getName(), bind.intent.getComponent().getClassName());
            assertEquals(code.replace("auth", "union"), bind.intent.getStringExtra("unionId"));
            assertFalse(UserInfo.instance().isLogin());
        }
    }

    @Test
    public void agreementLinksOpenTheirPageAndBackClosesTheScreens() {
        TFLoginActivity login = Robolectric.setupActivity(TFLoginActivity.class);
        TextView rule = login.findViewById(R.id.text_profile_rule);
        // The agreement line holds two clickable spans. The second opens the privacy page, whose
        // URL ends in type=2.
        ClickableSpan[] links = ((Spanned) rule.getText()).getSpans(0, rule.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(rule);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("title"));
        NormalWebActivity web = Robolectric.buildActivity(NormalWebActivity.class, page).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.normal_bar_title)).getText().toString());
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.normal_web_view)).getLastLoadedUrl());
        assertTrue(page.getStringExtra("url").endsWith("CustomerAggreement?type=2"));
        web.findViewById(R.id.normal_bar_left).performClick();
        assertTrue(web.isFinishing());

        // The back button lives in the included top view, so it is found through that view.
        login.findViewById(R.id.login_top_view).findViewById(R.id.account_top_back).performClick();
        assertTrue(login.isFinishing());
    }
}
