/*
 * Helpers the group-buy tests use to start a screen and to read what it shows. opened builds the
 * intent from key/value pairs, runs the activity through setup, then calls Backend.settle, and
 * returns the controller. start does the same and keeps only the activity, so its caller cannot
 * pause or destroy it later. texts, all and withText walk the view tree depth-first, parent before
 * children. endGroupIn edits a group row in the MallServer table that the screen reads, so a test
 * can set how long a group has left.
 */
package com.zenteno.cbdmall.groupbuy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.server.MallServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Starting the group-buy screens as their callers do, and reading what they show. */
class GroupBuyScreens {

    /**
     * Returns the live activity and drops the controller, so a test that must pause, stop or
     * destroy the screen uses opened instead.
     */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        return opened(screen, extras).get();
    }

    /** The screen started, in its controller, so that a test can also close it. */
    static <T extends Activity> ActivityController<T> opened(Class<T> screen, String... extras) {
        // extras are read in pairs, key then value: ("assemble", "9001") becomes one string extra.
        // An odd count throws on extras[i + 1].
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs the full create-to-resume lifecycle. Backend.settle is called only after it,
        // so the controller is returned after that call has returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Backend.settle();
        return controller;
    }

    /** The shown texts, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so texts inside a
        // GONE or INVISIBLE container never appear.
        if (view.getVisibility() == View.VISIBLE) {
            // Buttons and edit fields are TextViews, so their labels count. Empty texts are left
            // out, so a cleared field adds nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The views of that type, in layout order. */
    static <V extends View> List<V> all(View view, Class<V> type) {
        List<V> out = new ArrayList<>();
        // The root itself is included when it matches. Visibility is not checked, unlike texts.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    static TextView withText(View view, String text) {
        // Returns the first view in depth-first order whose text equals the given string exactly,
        // hidden views included. contentEquals compares characters only, so styled text still
        // matches. Returns null when nothing matches, and a caller that clicks the result then
        // throws.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes the stand-in's group end that many milliseconds from now. */
    static void endGroupIn(MallServer server, int groupId, long millis) {
        // Every row with that ID is rewritten; an unknown id changes nothing. The end time is
        // formatted in the JVM's default time zone, because Locale.CHINA sets only the locale, not
        // the zone.
        for (Object o : server.table("assembleGroups")) {
            if (((JSONObject) o).getIntValue("ID") == groupId) {
                ((JSONObject) o).put("END_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date(System.currentTimeMillis() + millis)));
            }
        }
    }
}
