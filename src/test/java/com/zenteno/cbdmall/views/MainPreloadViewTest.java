/*
 * Checks the pop-up that MainActivity lays over its content at start-up, driven by the first row
 * of the test backend's popups table. Each test may edit that row, optionally signs in, starts the
 * activity and lets Backend.settle() run before looking for the pop-up. The tests then check three
 * things: that a tap opens the target and the pop-up stays gone after a restart, that a page URL
 * is filled in for the signed-in user, and that no pop-up appears outside its time window.
 */
package com.zenteno.cbdmall.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up pop-up over MainActivity: shown when the stand-in has one, its taps, its end. */
@RunWith(RobolectricTestRunner.class)
public class MainPreloadViewTest extends BackendTestBase {

    /**
     * Only the topmost child of the content view counts, so null means either no pop-up was added
     * or something else was added above it.
     */
    private static MainPreloadView popUp(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof MainPreloadView ? (MainPreloadView) last : null;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        return activity;
    }

    /**
     * Tests change fields of this row before starting the activity, so the app reads the edited
     * row when it asks for pop-ups.
     */
    private JSONObject popUpRow() {
        return backend.server.table("popups").getJSONObject(0);
    }

    @Test
    public void thePopUpShowsItsImageAndATapOpensItsTargetAndRemovesItForGood() throws Exception {
        // A controller is used instead of setupActivity so that the same activity instance can
        // later be paused, stopped and restarted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.settle();
        MainActivity activity = controller.get();
        final ImageView image = (ImageView) popUp(activity).getChildAt(0);
        // The image arrives asynchronously, so the test waits for a bitmap; the height check then
        // shows that a real picture of more than 100 pixels loaded.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.getDrawable().getIntrinsicHeight() > 100);

        image.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenteno.cbdmall.main.tf.TemplateActivity", page.getComponent().getClassName());
        assertEquals("NEW_ARRIVAL", page.getStringExtra("code"));
        assertNull(popUp(activity));

        // Driving the same activity through stop, a new intent and restart, then settling again,
        // shows the tapped pop-up is not re-added to that activity.
        controller.pause().stop();
        controller.newIntent(new Intent(activity, MainActivity.class)).restart().start().resume();
        Backend.settle();
        assertNull(popUp(activity));
    }

    @Test
    public void aPopUpWithAPageOpensItForTheUserAndCloseOnlyRemovesIt() throws Exception {
        // {server} and {user} in PAGE_URL are expected to be replaced: with user U1001 this
        // becomes AppUrl.server() + "webview/gift?userId=U1001".
        popUpRow().put("PAGE_URL", "{server}webview/gift?userId={user}");
        signIn("U1001");
        MainActivity activity = start();
        popUp(activity).getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenteno.cbdmall.webview.NormalWebActivity", web.getComponent().getClassName());
        assertEquals(AppUrl.server() + "webview/gift?userId=U1001", web.getStringExtra("url"));

        // A fresh activity shows the pop-up again; child 1 is its close control, which must remove
        // it without starting anything.
        activity = start();
        popUp(activity).getChildAt(1).performClick();
        assertNull(popUp(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noPopUpOutsideItsTimeWindow() {
        // Setting END_TIME outside the current time window means the app must add no pop-up at
        // all.
        popUpRow().put("END_TIME", "2024-06-30 23:59:59");
        assertNull(popUp(start()));
    }
}
