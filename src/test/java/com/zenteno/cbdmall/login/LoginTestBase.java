package com.zenteno.cbdmall.login;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in and signs out before each sign-in test. */
public abstract class LoginTestBase {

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
    JSONObject row(String table, String key, String value) {
        for (Object row : backend.server.table(table)) {
            if (value.equals(((JSONObject) row).getString(key))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    String smsCode(String phone) {
        return row("sms_codes", "TEL_PHONE", phone).getString("CODE");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
