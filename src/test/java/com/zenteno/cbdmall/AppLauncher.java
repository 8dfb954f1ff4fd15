/*
 * Runs the app in one Robolectric test as a scripted session read from system properties. start
 * prepares the device, opens the first screen and, for each step, calls run and then follow.
 * follow keeps the screens list in step with the activities the app starts and finishes, and parks
 * requests for other apps in outside until a pick or camera step answers them. find locates views
 * on the top screen and its dialogs, and finger and frames make touches and let time pass.
 */
package com.zenteno.cbdmall;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.module.photoChoose.NoteReleaseActivityTest;
import com.zenteno.cbdmall.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (see README): Android and the person holding the phone.
 * Starts the backend stand-in, opens MainActivity on the tab -Dtab names (or the screen -Dscreen
 * names, with -Dextras "key=value;key:int=2;key:bool=true"), runs the -Dsteps (taps, touches, long
 * presses, swipes, typing and the keyboard's action key, back, screens opened from outside, the
 * SMS read, WeChat's, the photo picker's and the camera's answers) and follows
 * the screens the app starts and finishes. At the end it prints the current screen's texts, a
 * showing dialog's texts and the last toast, and writes a PNG screenshot to -Dshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    /** A screen on the back stack: who started it, and for which request when for a result. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * The Intent this screen was started with. On a caller waiting for a result, remove
         * overwrites it with the child's request, because receiveResult is matched by the Intent
         * the caller started for a result.
         */
        Intent request;
        Screen from;
        /**
         * True only for a request code of 0 or more; -1 marks a plain start whose result nobody
         * waits for.
         */
        boolean forResult;
        /**
         * Set once a newer screen covers this one, so bringToFront knows to restart it and remove
         * knows not to stop it twice.
         */
        boolean stopped;
        int resultCode;
        Intent result;
        boolean resultPending;
    }

    private final List<Screen> screens = new ArrayList<>();
    /**
     * Requests handed to other apps; pick and camera answer the newest one first.
     */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    private Backend backend;
    private final List<Uri> photos = new ArrayList<>();

    @Test
    public void start() throws Exception {
        backend = new Backend();
        // the phone: the app's permissions granted, a position, three photos in the gallery
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, so permission checks pass without
        // prompts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        NoteReleaseActivityTest.placeDeviceNearJingan(app);
        DeviceImages gallery = DeviceImages.install();
        int[] colours = {Color.rgb(214, 69, 65), Color.rgb(46, 139, 87), Color.rgb(52, 101, 164)};
        for (int i = 0; i < colours.length; i++) {
            // Inserting at 0 reverses the order: after the loop photos holds photo3, photo2,
            // photo1, so pick 1 returns the blue photo3.
            photos.add(0, gallery.add(app, "photo" + (i + 1), colours[i]));
        }
        // Default tab 0, set before the first screen is built.
        UserInfo.instance().setTabBarTag(Integer.parseInt(System.getProperty("tab", "0")));
        String screen = System.getProperty("screen", "");
        // An empty -Dscreen opens MainActivity. The -Dextras entries are ;-separated here, unlike
        // the open step, which separates them with spaces.
        open(screen.isEmpty() ? MainActivity.class.getName() : screen, System.getProperty("extras", "").split(";"));
        // Splits on semicolons not preceded by a backslash, then turns \; back into ;. For example
        // "type note a\;b;tap send" gives the steps "type note a;b" and "tap send".
        for (String step : System.getProperty("steps", "").split("(?<!\\\\);")) {
            step = step.replace("\\;", ";").trim();
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                run(step);
                // follow runs after every step, so screens the step opened or finished are in
                // place before the next step looks for views.
                follow();
            }
        }
        Activity activity = top() == null ? null : top().controller.get();
        System.out.println("=== " + (activity == null ? "(no screen)" : activity.getClass().getName()) + " ===");
        if (activity != null) {
            printTexts(activity.getWindow().getDecorView());
            for (View window : windowsOnTop(activity)) {
                System.out.println("--- dialog ---");
                printTexts(window);
            }
            screenshot(activity);
        }
        // The latest toast of the whole run, not only of the last step, or null if none was shown.
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        backend.stop();
    }

    private void run(String step) throws Exception {
        // At most three words, so the last one keeps its spaces: "type title hello world" sets
        // "hello world", and a type step with no text clears the field.
        String[] words = step.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                tap(find(words[1]));
                break;
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "sms":
                // sms FIELD PHONE copies the code stored for that phone into the field. With
                // several rows for one phone the last one wins; with none, the field is left as it
                // was.
                for (Object row : backend.server.table("sms_codes")) {
                    if (words[2].equals(((JSONObject) row).getString("TEL_PHONE"))) {
                        ((TextView) find(words[1])).setText(((JSONObject) row).getString("CODE"));
                    }
                }
                break;
            case "back":
                back();
                break;
            case "open":
                open(words[1], words.length > 2 ? words[2].split("\\s+") : new String[0]);
                break;
            case "wechat":
                // WeChat answering a login: the response arrives as extras of a WXEntryActivity
                // start. onResp is then called directly, so the code reaches UserInfo whatever
                // handleIntent made of the extras, and follow removes the finished screen.
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = words[1];
                resp.state = "android_mall";
                Bundle reply = new Bundle();
                resp.toBundle(reply);
                start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(reply), null, -1);
                ((WXEntryActivity) top().controller.get()).onResp(resp);
                break;
            case "pick":
                pick(Integer.parseInt(words[1]));
                break;
            case "camera":
                camera();
                break;
            case "touch":
                View view = find(words[1]);
                String[] at = words[2].trim().split("\\s+");
                // Coordinates are fractions of the view: "touch map 0.5 0.25" presses at
                // mid-width, a quarter of the way down, for 50 ms.
                finger(view, 50, new float[]{Float.parseFloat(at[0]) * view.getWidth(), Float.parseFloat(at[1]) * view.getHeight()});
                break;
            case "hold":
                View held = find(words[1]);
                // Held past the tap timeout plus the long-press timeout, with 100 ms to spare, so
                // the long press fires before the lift.
                finger(held, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                        new float[]{held.getWidth() / 2f, held.getHeight() / 2f});
                break;
            case "swipe":
                swipe(find(words[1]), words[2].trim().split("\\s+"));
                break;
            case "enter":
                TextView field = (TextView) find(words[1]);
                // Keeps only the action bits of imeOptions, so flags set beside an action do not
                // hide it from onEditorAction.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        Backend.settle();
    }

    /** A screen that a caller outside this code opens, over the current one. */
    private void open(String className, String[] extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(className));
        for (String extra : extras) {
            // Entries without "=" are skipped, including the single empty entry that splitting an
            // empty -Dextras gives.
            if (!extra.contains("=")) {
                continue;
            }
            // Splits at the first "=", so a value may itself contain "=". "id:int=2" puts the int
            // 2 under "id"; the 4 and 5 below are the lengths of ":int" and ":bool".
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        start(intent, null, -1);
        Backend.settle();
        follow();
    }

    /** Android's photo picker: answers the last outside pick request with the newest device photos. */
    private void pick(int count) {
        ShadowActivity.IntentForResult request = outside.remove(outside.size() - 1);
        ClipData clip = null;
        // count must lie between 1 and the number of gallery photos; the newest come first.
        for (Uri uri : photos.subList(0, count)) {
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        // The first Uri goes in the data and all of them go in the ClipData, the two ways a picker
        // answer can carry its photos.
        Intent result = new Intent().setData(clip.getItemAt(0).getUri());
        result.setClipData(clip);
        // Delivered to the top screen's activity and matched to its pending request by the request
        // Intent.
        shadowOf(top().controller.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The camera app: takes a photo into the output Uri of the last outside capture request and answers OK. */
    private void camera() throws Exception {
        ShadowActivity.IntentForResult request = outside.remove(outside.size() - 1);
        // The caller chose where the photo goes; an 800x600 JPEG of one colour is written there
        // through the ContentResolver.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 150, 30));
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The answer carries no Intent; the photo exists only at the output Uri.
        shadowOf(top().controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** A finger drag from the view's centre by DX,DY dp in ten moves a frame apart; the list's fling then runs out. */
    private static void swipe(View view, String[] by) {
        float density = view.getResources().getDisplayMetrics().density;
        // Eleven points: the centre, then ten steps of a tenth of the distance each. At xxhdpi
        // density 3, "swipe list 0 -300" moves 90 px up per step, 900 px in all.
        float[][] points = new float[11][];
        for (int i = 0; i <= 10; i++) {
            points[i] = new float[]{view.getWidth() / 2f + Float.parseFloat(by[0]) * density * i / 10,
                    view.getHeight() / 2f + Float.parseFloat(by[1]) * density * i / 10};
        }
        finger(view, 16, points);
        // Three seconds of frames after the lift let a fling run out before the next step.
        frames(view.getRootView(), 3000);
    }

    /**
     * A finger on the view's window: down at the first point (in the view), moving to each later
     * one a frame apart, held there for the given time, then lifted.
     */
    private static void finger(View view, long hold, float[]... points) {
        // Events go to the root view in window coordinates, offset by the view's position, so
        // parents can intercept them as on a device.
        View window = view.getRootView();
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        // Runs once more than there are points: DOWN at the first point, MOVE at each later one,
        // then UP at the last, reused through the Math.min clamp. A single point gives DOWN, the
        // hold, and UP at the same place.
        for (int i = 0; i <= points.length; i++) {
            if (i > 0) {
                frames(window, i == points.length ? hold : 16);
            }
            float[] point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event of the gesture shares the DOWN time as its down time.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, origin[0] + point[0], origin[1] + point[1], 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Time passing frame by frame, the window drawn each frame as the display does (scrollers move as drawn). */
    private static void frames(View window, long millis) {
        // Steps of 16 ms with a shorter last one: 50 ms passes as 16, 16, 16 and 2.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
            // Drawing into a throwaway Picture runs computeScroll and animations the way a real
            // frame would, so scrolls advance.
            window.draw(new Picture().beginRecording(window.getWidth(), window.getHeight()));
        }
    }

    private Screen top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Starts a screen as Android would: the Intent travels through a Parcel, singleTask and CLEAR_TOP reuse. */
    private void start(Intent request, Screen from, int requestCode) throws Exception {
        // The round trip through a Parcel gives the new activity its own copy of the Intent, and
        // fails on extras that cannot be parcelled, as a real start would.
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(getClass().getClassLoader());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // A singleTask screen or a CLEAR_TOP start reuses the nearest instance of the same class:
        // everything above it is removed, it gets the Intent through onNewIntent, and it resumes.
        // With no such instance, a new one starts.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).controller.get().getClass() == type) {
                    while (screens.size() > i + 1) {
                        remove(top());
                    }
                    top().controller.newIntent(intent);
                    bringToFront(top());
                    return;
                }
            }
        }
        // Order as on a device: the old top pauses, the new one is created, started and resumed,
        // and only then is the old one stopped.
        Screen below = top();
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.request = request;
        screen.from = from;
        screen.forResult = requestCode >= 0;
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void remove(Screen screen) {
        // A covered screen is already stopped; the current one must be paused and stopped before
        // it is destroyed.
        if (!screen.stopped) {
            screen.controller.pause().stop();
        }
        Activity activity = screen.controller.get();
        // The result, whatever setResult left, goes only to a caller still on the stack, and waits
        // there until that caller comes to the front.
        if (screen.forResult && screens.contains(screen.from)) {
            screen.from.resultPending = true;
            screen.from.resultCode = shadowOf(activity).getResultCode();
            screen.from.result = shadowOf(activity).getResultIntent();
            screen.from.request = screen.request;
        }
        screens.remove(screen);
        screen.controller.destroy();
    }

    private void bringToFront(Screen screen) {
        // A covered screen restarts first, then gets any pending result, and only then resumes, so
        // onActivityResult runs before onResume.
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (screen.resultPending) {
            screen.resultPending = false;
            shadowOf(screen.controller.get()).receiveResult(screen.request, screen.resultCode, screen.result);
        }
        screen.controller.resume().postResume();
    }

    /** After a step: screens the app started come on top, finished ones leave and the one below returns. */
    private void follow() throws Exception {
        // Repeats until a pass neither starts nor removes anything, since a screen that returns
        // may at once start or finish another.
        for (boolean changed = true; changed && top() != null; ) {
            changed = false;
            Screen current = top();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(current.controller.get()).getNextStartedActivityForResult()) != null) {
                // Drains the plain started-activity queue as well, so the same start is not found
                // there later.
                shadowOf(current.controller.get()).getNextStartedActivity();
                ComponentName target = next.intent.getComponent();
                // An implicit Intent, or one aimed at another package, is not started; it waits in
                // outside for pick or camera.
                if (target == null || !target.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("(handed to another app: " + next.intent + ")");
                    outside.add(next);
                    continue;
                }
                start(next.intent, current, next.requestCode);
                changed = true;
            }
            // Scans from the top down and removes any finishing screen. The one below is brought
            // back only if the removed screen was on top.
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).controller.get().isFinishing()) {
                    boolean wasTop = screens.get(i) == top();
                    remove(screens.get(i));
                    if (wasTop && top() != null) {
                        bringToFront(top());
                    }
                    changed = true;
                }
            }
            Backend.settle();
        }
    }

    /** The showing dialogs and popup of the activity, the latest last. */
    private static List<View> windowsOnTop(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs that belong to this activity, in the order they were shown; of
            // popups, only the latest is considered.
            if (dialog.isShowing() && activityOf(dialog.getContext()) == activity) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && activityOf(popup.getContentView().getContext()) == activity) {
            windows.add(popup.getContentView().getRootView());
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrappers, such as the theme wrapper a dialog's context may be, until an
        // Activity appears; returns null if none does.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * NAME or NAME#N (the N-th view with that id, from 1), in what is on top first; a trailing /K
     * takes its K-th child (for views the app makes without an id).
     */
    private View find(String name) {
        // A trailing /K is one-based and taken from the last slash: "list/2" is the second child
        // of list, and "list/2/1" recurses.
        if (name.contains("/")) {
            int child = Integer.parseInt(name.substring(name.lastIndexOf('/') + 1));
            return ((ViewGroup) find(name.substring(0, name.lastIndexOf('/')))).getChildAt(child - 1);
        }
        Activity activity = top().controller.get();
        String[] parts = name.split("#");
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        // The countdown sits in an array so the recursive search and all windows share it;
        // "item#2" skips the first match.
        int[] left = {parts.length > 1 ? Integer.parseInt(parts[1]) : 1};
        List<View> windows = windowsOnTop(activity);
        windows.add(0, activity.getWindow().getDecorView());
        // Windows are searched from the topmost down, so a dialog's view beats one behind it; the
        // count carries on across windows.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), id, left);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
    }

    private static View find(View view, int id, int[] left) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && --left[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touch on the view: it or the nearest parent that takes clicks (a list row) gets the click. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A row of a list is clicked through the list, so the list's item-click listener
            // fires.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // Otherwise the nearest clickable view gets the click; if neither this view nor any
            // parent takes clicks, the tap does nothing.
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    /** The back key: closes the popup or dialog on top, else goes to the current screen. */
    private void back() {
        Activity activity = top().controller.get();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Priority: the latest popup of this screen, then the most recently shown dialog, and only
        // then the screen itself.
        if (popup != null && popup.isShowing() && activityOf(popup.getContentView().getContext()) == activity) {
            popup.dismiss();
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && activityOf(dialogs.get(i).getContext()) == activity) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        activity.onBackPressed();
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The full display: 360x640 dp at xxhdpi is 1080x1920 px.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas, width, height, new WindowManager.LayoutParams());
        for (View window : windowsOnTop(activity)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dim-behind window shades everything drawn so far; a dimAmount of 0.6 gives alpha
            // 153.
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            draw(window, canvas, width, height, params);
        }
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot);
    }

    /** Lays the window out on the display as its window parameters ask (size, gravity, offset) and draws it. */
    private static void draw(View window, Canvas canvas, int width, int height, WindowManager.LayoutParams params) {
        // Measured within the display, laid out at its own origin, then moved into place by
        // translating the canvas.
        window.measure(spec(params.width, width), spec(params.height, height));
        int w = window.getMeasuredWidth();
        int h = window.getMeasuredHeight();
        int horizontal = params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Left and top count the offset from that edge, right and bottom from the far edge, and
        // anything else centres: a 900 px wide window on 1080 px lands at x 90.
        int x = horizontal == Gravity.LEFT ? params.x : horizontal == Gravity.RIGHT ? width - w - params.x : (width - w) / 2;
        int y = vertical == Gravity.TOP ? params.y : vertical == Gravity.BOTTOM ? height - h - params.y : (height - h) / 2;
        window.layout(0, 0, w, h);
        canvas.save();
        canvas.translate(x, y);
        window.draw(canvas);
        canvas.restore();
    }

    private static int spec(int size, int room) {
        // MATCH_PARENT fills the room exactly, WRAP_CONTENT may use up to it, and any other value
        // is an exact pixel size.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(room, View.MeasureSpec.EXACTLY)
                : size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(room, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** The texts of the views that are on the screen (a pager's other pages and scrolled-off rows are not). */
    private static void printTexts(View view) {
        // getGlobalVisibleRect is false for views clipped out of sight, which keeps a pager's
        // other pages and scrolled-off rows out; an invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
