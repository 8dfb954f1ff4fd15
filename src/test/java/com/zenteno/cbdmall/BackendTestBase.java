package com.zenteno.cbdmall;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in and signs out before each test; reads and signs in its users. */
public abstract class BackendTestBase {

    protected Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        UserInfo.instance().setInfo(new org.json.JSONObject());
        UserInfo.instance().setTabBarTag(0);
        UserInfo.instance().setWxCode("");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The stand-in's row of a table whose key has the value (e.g. the SMS code "texted" to a phone). */
    protected JSONObject row(String table, String key, String value) {
        for (Object row : backend.server.table(table)) {
            if (value.equals(((JSONObject) row).getString(key))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** Signs in as the stand-in's user, as a Login reply would. */
    protected void signIn(String userId) throws Exception {
        UserInfo.instance().setInfo(new org.json.JSONObject(row("users", "USER_ID", userId).toJSONString()));
    }

    protected String smsCode(String phone) {
        return row("sms_codes", "TEL_PHONE", phone).getString("CODE");
    }

    /** Lets replies and image loads arrive until the condition holds (at most 15 s). */
    protected static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Backend.settle();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
