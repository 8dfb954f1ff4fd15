/*
 * Tests registration and phone binding. TFRegisterActivity checks the phone and SMS code, then
 * passes phone and unionId to InviteBindActivity, which makes the server call and signs in. Tests
 * check the user rows the server writes, the toasts and the intents started. A WeChat code already
 * in UserInfo makes TFRegisterActivity bind the signed-in user on resume, and only once. Each
 * server call is completed with Backend.settle before checking.
 */
package com.zenteno.cbdmall.login;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TFRegisterActivityTest extends BackendTestBase {

    /**
     * Looks up the users row whose column key equals value, through the base class's row helper.
     */
    private JSONObject user(String key, String value) {
        return row("users", key, value);
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registerFromTheLoginScreenSignsInOnMainActivity() {
        TFLoginActivity login = Robolectric.setupActivity(TFLoginActivity.class);
        login.findViewById(R.id.login_register_view).performClick();
        TFRegisterActivity register = Robolectric.buildActivity(TFRegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("注册", text(register, R.id.account_action_view));

        type(register, R.id.phone_login_phone_num, "13600136000");
        register.findViewById(R.id.phone_login_fetch_code).performClick();
        Backend.settle();
        // Fetching a code disables the button and starts a 60-second countdown. After 61 s of
        // idling, the button is enabled and shows its first label again.
        assertFalse(register.findViewById(R.id.phone_login_fetch_code).isEnabled());
        assertEquals("60秒后重新获取", text(register, R.id.phone_login_fetch_code));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61));
        assertTrue(register.findViewById(R.id.phone_login_fetch_code).isEnabled());
        assertEquals("获取验证码", text(register, R.id.phone_login_fetch_code));

        type(register, R.id.phone_login_code, smsCode("13600136000"));
        register.findViewById(R.id.account_action_view).performClick();
        // The register screen checks the code only locally and passes phone and an empty unionId
        // on. The server call is made by InviteBindActivity.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals("13600136000", next.getStringExtra("phone"));
        assertEquals("", next.getStringExtra("unionId"));
        InviteBindActivity invite = Robolectric.buildActivity(InviteBindActivity.class, next).setup().get();
        type(invite, R.id.invite_bind_code, "CBD1002");
        invite.findViewById(R.id.account_action_view).performClick();
        Backend.settle();

        assertEquals("13600136000", UserInfo.instance().getPhoneNo());
        // Invite code CBD1002 records U1002 as the new user's inviter.
        assertEquals("U1002", user("TEL_PHONE", "13600136000").getString("INVITER_ID"));
        Intent main = shadowOf(invite).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is started with CLEAR_TOP, so the sign-in screens above it are closed.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void submitChecksRunInOrder() {
        TFRegisterActivity register = Robolectric.setupActivity(TFRegisterActivity.class);
        // Each row holds phone, code and the expected toast's resource name, in check order. An
        // empty phone fails first; the 10-digit "1360013600" fails even with a code; a valid phone
        // then fails on the missing code.
        String[][] steps = {{"", "", "phone_error_empty"}, {"1360013600", "1234", "phone_error_wrong"},
                {"13600136000", "", "login_code_hint"}};
        for (String[] step : steps) {
            type(register, R.id.phone_login_phone_num, step[0]);
            type(register, R.id.phone_login_code, step[1]);
            register.findViewById(R.id.account_action_view).performClick();
            int id = register.getResources().getIdentifier(step[2], "string", register.getPackageName());
            assertEquals(register.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No check passed, so no screen was started.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registeringAKnownPhoneOrWithAWrongCodeOrInviteFails() {
        // InviteBindActivity is started directly, with the extras that the register screen sets.
        // 13800138000 already has an account, so the toast asks the user to log in and the screen
        // closes after a second.
        Intent intent = new Intent().putExtra("phone", "13800138000").putExtra("vaildcode", "123456")
                .putExtra("unionId", "");
        InviteBindActivity invite = Robolectric.buildActivity(InviteBindActivity.class, intent).setup().get();
        invite.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("手机号已注册，请用手机号登录", ShadowToast.getTextOfLatestToast());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(invite.isFinishing());

        // Same intent, new phone. A wrong invite code fails first. An empty one gets past the
        // invite check and fails on "123456", because no code was sent to this phone here.
        intent.putExtra("phone", "13600136000");
        invite = Robolectric.buildActivity(InviteBindActivity.class, intent).setup().get();
        type(invite, R.id.invite_bind_code, "NOPE");
        invite.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.invite_bind_code, "");
        invite.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.instance().isLogin());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void theBindScreenRegistersThePhoneWithTheWechatAccount() {
        // The code row is written straight into the table, so no fetch or countdown is needed.
        backend.server.table("sms_codes").add(new JSONObject().fluentPut("TEL_PHONE", "13600136000").fluentPut("CODE", "246810"));
        // A unionId extra turns the screen into the bind screen, with its own button label.
        TFRegisterActivity bind = Robolectric.buildActivity(TFRegisterActivity.class,
                new Intent().putExtra("unionId", "wx-union-2001")).setup().get();
        assertEquals("绑定手机号", text(bind, R.id.account_action_view));
        type(bind, R.id.phone_login_phone_num, "13600136000");
        type(bind, R.id.phone_login_code, "246810");
        bind.findViewById(R.id.account_action_view).performClick();
        InviteBindActivity invite = Robolectric.buildActivity(InviteBindActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        invite.findViewById(R.id.account_action_view).performClick();
        Backend.settle();
        // With no invite code given, the new account takes the WeChat nickname, and its row keeps
        // the union id.
        assertEquals("微信用户小周", UserInfo.instance().getNickName());
        assertEquals("wx-union-2001", user("TEL_PHONE", "13600136000").getString("UNION_ID"));
    }

    @Test
    public void aWechatCodeOnResumeBindsTheSignedInUserOnce() throws Exception {
        signIn("U1001");
        // A WeChat code stored before the screen starts makes it bind U1001 when resumed. Pausing
        // and resuming must not bind again, so only one toast is ever shown.
        UserInfo.instance().setWxCode("wx-auth-2001");
        ActivityController<TFRegisterActivity> controller = Robolectric.buildActivity(TFRegisterActivity.class).setup();
        Backend.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wx-union-2001", user("USER_ID", "U1001").getString("UNION_ID"));
        controller.pause().resume();
        Backend.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        // One second after binding, the screen sets result 100 and finishes.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(100, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }
}
