/*
 * Drives the photo picker through Robolectric, opened by the notes tab's create button over twelve
 * device images, with storage and camera permissions granted. setUp waits until the album grid has
 * an adapter and then lays it out by hand. tap lays the grid out again after each click, so the
 * badges that badge reads show the new selection. Tests cover the order of picks and the pick
 * limit, the camera tab, and tearing the screen down while SlowImages holds the album query on its
 * loading thread.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.DeviceImages;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker opened with the notes tab's create button, over twelve images of the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {

    private Backend backend;
    private PhotoChooseActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceImages images = DeviceImages.install();
        for (int i = 0; i < 12; i++) {
            images.add(RuntimeEnvironment.getApplication(), "album" + i, 0);
        }
        // Tab 2 makes MainActivity show the notes tab, whose fab the test clicks.
        UserInfo.instance().setTabBarTag(2);
        MainActivity notes = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        notes.findViewById(R.id.fab).performClick();
        // The picker is built from the intent the fab started.
        activity = Robolectric.buildActivity(PhotoChooseActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        grid = activity.findViewById(R.id.recycleView);
        // The grid has no adapter until the album has loaded, so the test settles up to 50 times.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Backend.settle();
        }
        grid.measure(0, 0);
        // 5000 px tall, so that all twelve items get view holders.
        grid.layout(0, 0, 1080, 5000);
    }

    @After
    public void tearDown() {
        backend.stop();
        UserInfo.instance().setInfo(new org.json.JSONObject());
    }

    private void tap(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Laid out again after each click, so that view holders show the changed badges.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 5000);
    }

    private String badge(int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_select)).getText().toString();
    }

    @Test
    public void picksAlbumImagesInOrderAndGoesOnToTagging() {
        assertEquals(12, grid.getAdapter().getItemCount());
        // Position 3 is picked first and position 0 second, so the badges number them 1 and 2.
        tap(3);
        tap(0);
        TextView selected = activity.findViewById(R.id.tv_right);
        assertEquals("已选择2个", selected.getText().toString());
        assertEquals("1", badge(3));
        assertEquals("2", badge(0));

        selected.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageTagActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<ImageBean> picked = next.getParcelableArrayListExtra("selectImgs");
        assertEquals(2, picked.size());
        // The first pick leads the list, and position 3 is expected to hold album8.
        assertTrue(picked.get(0).getPath().endsWith("album8.jpg"));
    }

    @Test
    public void aTenthPickIsRefusedAndUnpickingRenumbersTheRest() {
        // Ten taps on positions 0 to 9; the tenth is refused, so nine stay picked and position 9
        // has no badge.
        for (int i = 0; i < 10; i++) {
            tap(i);
        }
        assertEquals("已达到选择上限", ShadowToast.getTextOfLatestToast());
        assertEquals("已选择9个", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        assertEquals("", badge(9));

        // Unpicking the first pick moves every later one up: positions 1 to 8, picked 2nd to 9th,
        // now show 1 to 8.
        tap(0);
        assertEquals("", badge(0));
        assertEquals("1", badge(1));
        assertEquals("8", badge(8));
    }

    @Test
    public void theCameraTabTakesAPhotoForTagging() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Backend.settle();
        activity.findViewById(R.id.tv_take).performClick();
        // The camera is started for a result, so its request is read from that queue.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A small real JPEG is written under the file name EXTRA_OUTPUT gave, in the external
        // Pictures directory, before the result comes back.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes back with an empty data intent, so the photo can only be known by its
        // output file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageTagActivity.class.getName(), next.getComponent().getClassName());
        // The tag screen gets the single photo as a path extra plus takePhoto, not as a selectImgs
        // list.
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("path"));
        assertTrue(next.getBooleanExtra("takePhoto", false));
    }

    /** A media store whose answer waits until the test lets it go. */
    public static class SlowImages extends DeviceImages {
        /**
         * asked opens once the query has started; answer is held by the test and releases the
         * query.
         */
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        /**
         * volatile so that the test thread sees which thread ran the query.
         */
        volatile Thread loader;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            loader = Thread.currentThread();
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, which would reach the default
                // handler and show up in crashes.
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void leavingThePickerBeforeItsAlbumHasLoadedIsQuiet() throws Exception {
        // Registered under MediaStore.AUTHORITY so that the picker's album query reaches it.
        SlowImages slow = Robolectric.setupContentProvider(SlowImages.class, MediaStore.AUTHORITY);
        slow.add(RuntimeEnvironment.getApplication(), "slow", 0);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected in crashes; the finally block restores
        // the previous handler for other tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The picker is created and destroyed at once, while its query may still be blocked.
            Robolectric.buildActivity(PhotoChooseActivity.class).setup().pause().stop().destroy();
            // Confirms the query really started, so the screen was gone before it could answer.
            assertTrue(slow.asked.await(5, TimeUnit.SECONDS));
            slow.answer.countDown();
            // Waits at most 5 s for the loading thread to finish after the activity is gone.
            slow.loader.join(5000);
            Backend.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing as a string puts any caught exception into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
