package com.zenteno.cbdmall.main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the notes tests: the backend stand-in for each test, signed out on tab 0; and what they
 * do on a screen: sign in, read the texts shown, pull a refresh layout.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NoteTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        UserInfo.instance().setInfo(new JSONObject());
        UserInfo.instance().setTabBarTag(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void signIn(String userId, String nickName) throws Exception {
        UserInfo.instance().setInfo(new JSONObject().put("USER_ID", userId).put("NICK_NAME", nickName));
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Scrolls the list in a refresh layout to its end (up) or top and pulls it that way. */
    static void pull(ViewGroup refreshLayout, boolean up) {
        refreshLayout.getChildAt(0).scrollBy(0, up ? 1000000 : -1000000);
        Backend.settle();
        float x = refreshLayout.getWidth() / 2f;
        float from = refreshLayout.getHeight() / 2f;
        float to = from + (up ? -150 : 150);
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        Backend.settle();
    }
}
