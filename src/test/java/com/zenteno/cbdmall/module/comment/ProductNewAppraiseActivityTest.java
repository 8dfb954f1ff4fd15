/*
 * Robolectric tests for the product appraisal screen, which takes stars, text, an anonymity
 * checkbox and up to five photos, uploads the photos and stores the appraisal. setUp builds its
 * own Backend and DeviceImages and signs in U1001. It reaches the screen by calling startAppraise
 * from a plain activity and building ProductNewAppraiseActivity from the captured intent.
 * pickPhotos and publishAndWait are public static so other tests can drive the same flow;
 * publishAndWait settles repeatedly until the screen finishes or a toast appears. tearDown stops
 * the backend, signs out and empties FileProvider's cache of roots.
 */
package com.zenteno.cbdmall.module.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.DeviceImages;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.order.OrderCellProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review of a bought product, started as an order screen starts it (startAppraise with the
 * order's product), against the stand-in's purchases of U1001.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductNewAppraiseActivityTest {

    private Backend backend;
    private DeviceImages images;
    private ProductNewAppraiseActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        images = DeviceImages.install();
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
        UserInfo.instance().setTabBarTag(0);
        Activity order = Robolectric.setupActivity(Activity.class);
        // The 5001 and 101 passed here come back as ORDER_DETAIL_ID and PRODUCT_CLS_ID in the
        // stored appraisal.
        ProductNewAppraiseActivity.startAppraise(order, new OrderCellProduct(3001, 5001, 101, "http://media.example/p101/cover.jpg"));
        Intent started = shadowOf(order).getNextStartedActivity();
        // Building from the captured intent exercises the extras that startAppraise actually puts.
        activity = Robolectric.buildActivity(ProductNewAppraiseActivity.class, started).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // Setting an empty object signs out, so U1001 does not carry into later tests through the
        // UserInfo singleton.
        UserInfo.instance().setInfo(new org.json.JSONObject());
        // FileProvider keeps the roots it read, which lie in this test's folders, for the whole run.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it needs setAccessible and is read with a null
        // target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void tapTile(ProductNewAppraiseActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // Measuring and laying out at a fixed 1080 by 1000 makes the RecyclerView bind holders for
        // visible positions; otherwise findViewHolderForAdapterPosition can return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the add tile and picks the given number of new device images in the picker. */
    public static void pickPhotos(ProductNewAppraiseActivity activity, DeviceImages images, int count) throws Exception {
        // The add tile is taken to be the last item, so its position is the item count minus one.
        tapTile(activity, ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount() - 1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // nanoTime keeps each image name distinct across calls.
            Uri uri = images.add(activity, "photo" + System.nanoTime(), 0);
            // The first URI creates the ClipData and each later one is appended as a further item;
            // with a count of 0 the clip stays null.
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        result.setClipData(clip);
        // Delivers RESULT_OK for the picker's own intent, so the screen receives the picked images
        // as a result of that request.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    /** Taps 发布 and lets uploads and the reply arrive until the screen closes or says why not. */
    public static void publishAndWait(ProductNewAppraiseActivity activity) {
        activity.findViewById(R.id.tv_right).performClick();
        // shownToastCount counts every toast since the last reset, so callers reset ShadowToast
        // when an earlier toast is still recorded; the loop stops after 100 rounds at most.
        for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.shownToastCount() == 0; i++) {
            Backend.settle();
        }
    }

    @Test
    public void reviewWithStarsTextPhotosAndAnonymityIsStoredAndTheScreenCloses() throws Exception {
        ((LinearLayout) activity.findViewById(R.id.star_view)).getChildAt(3).performClick();
        ((EditText) activity.findViewById(R.id.et_appraise)).setText("很暖和，轻");
        // Star child 3 is the fourth star and is saved as SATISFACTION_INDEX 4; the cb checkbox
        // sets IS_ANONYMOUS.
        activity.findViewById(R.id.cb).performClick();
        pickPhotos(activity, images, 2);
        // Two photos plus the add tile make 3 items.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount());

        publishAndWait(activity);

        assertTrue(activity.isFinishing());
        JSONArray comments = backend.server.table("productComments");
        JSONObject review = comments.getJSONObject(comments.size() - 1);
        assertEquals(101, review.getIntValue("PRODUCT_CLS_ID"));
        assertEquals(5001, review.getIntValue("ORDER_DETAIL_ID"));
        assertEquals(4, review.getIntValue("SATISFACTION_INDEX"));
        assertEquals("很暖和，轻", review.getString("CONTENT"));
        assertTrue(review.getBooleanValue("IS_ANONYMOUS"));
        assertEquals(2, review.getJSONArray("MEDIA_LIST").size());
        // Each photo gives one mediaUploads row and one MEDIA_LIST entry.
        assertEquals(2, backend.server.table("mediaUploads").size());
    }

    @Test
    public void aTextOnlyReviewKeepsFiveStarsByDefault() {
        ((EditText) activity.findViewById(R.id.et_appraise)).setText("好");
        publishAndWait(activity);

        assertTrue(activity.isFinishing());
        JSONArray comments = backend.server.table("productComments");
        JSONObject review = comments.getJSONObject(comments.size() - 1);
        // Leaving the stars untouched keeps the default of 5.
        assertEquals(5, review.getIntValue("SATISFACTION_INDEX"));
        assertFalse(review.getBooleanValue("IS_ANONYMOUS"));
        assertTrue(review.getJSONArray("MEDIA_LIST").isEmpty());
    }

    @Test
    public void emptyTextAndASixthPhotoAreRefusedAndARefusedReviewIsSentAgain() throws Exception {
        // Publishing with empty text is refused with a toast.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        pickPhotos(activity, images, 5);
        // With five photos the add tile sits at position 5, and tapping it only shows the limit
        // toast.
        tapTile(activity, 5);
        assertEquals("最多可上传5张", ShadowToast.getTextOfLatestToast());
        int pickers = 0;
        // Drains every queued started intent and counts choosers; the expected count of one means
        // the refused tap started no second picker.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            pickers += Intent.ACTION_CHOOSER.equals(next.getAction()) ? 1 : 0;
        }
        assertEquals(1, pickers);

        // A stored comment for order detail 5001 makes the server refuse this appraisal as already
        // done.
        JSONObject earlier = new JSONObject();
        earlier.put("ORDER_DETAIL_ID", 5001);
        backend.server.table("productComments").add(earlier);
        ((EditText) activity.findViewById(R.id.et_appraise)).setText("再评一次");
        // Resetting the toast record keeps publishAndWait from stopping at once on the earlier
        // toast, so it waits for the new reply.
        ShadowToast.reset();
        publishAndWait(activity);
        assertEquals("这件商品已经评价过了", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        publishAndWait(activity);
        assertEquals("这件商品已经评价过了", ShadowToast.getTextOfLatestToast());
        // Both refused sends upload all five photos, 5 × 2 = 10 rows, so nothing is reused between
        // attempts.
        assertEquals(10, backend.server.table("mediaUploads").size());
    }

    @Test
    public void aCameraPhotoHandedOverByTheFileProviderIsUploadedWithTheReview() throws Exception {
        // Writes a real 40 by 30 JPEG under the app's external pictures folder, so the provider
        // has a file to serve.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With no photos yet, position 0 is the add tile.
        tapTile(activity, 0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The camera result carries a single FileProvider URI in its data, not ClipData, under the
        // app's provider authority.
        Intent taken = new Intent().setData(FileProvider.getUriForFile(activity, "com.zenteno.cbdmall.provider", photo));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, taken);
        ((EditText) activity.findViewById(R.id.et_appraise)).setText("拍得清楚");

        publishAndWait(activity);

        assertTrue(activity.isFinishing());
        JSONArray comments = backend.server.table("productComments");
        assertEquals(1, comments.getJSONObject(comments.size() - 1).getJSONArray("MEDIA_LIST").size());
        // The one camera image gives one upload and one MEDIA_LIST entry.
        assertEquals(1, backend.server.table("mediaUploads").size());
    }
}
