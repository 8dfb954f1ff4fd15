/*
 * Drives the tag screen through Robolectric. setUp puts two images on the device and starts the
 * screen from the intent a plain launching activity fired. Each test taps a picture to open the
 * add-tag dialog, picks a tab, and then chooses a listed row or types its own tag. The helpers
 * chain together: addTagAt opens the dialog and returns its view, shown finds and lays out the
 * visible list in it, and pickRow and pull act on that list. Tests then either press tv_right and
 * read the ImageBean list from the intent it starts, or count the tag views on a page.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.DeviceImages;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.module.imageTag.TagImageView;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;
import com.zenteno.cbdmall.server.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag screen as the photo picker opens it, with two pictures of the device; tags come from
 * U1001's purchases, the places near the device, or the user's own text.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTagActivityTest {

    private Backend backend;
    private ImageTagActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Logs in as U1001 on a shared singleton; tearDown clears it again so no user carries over
        // into later tests.
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
        UserInfo.instance().setTabBarTag(0);
        Context app = RuntimeEnvironment.getApplication();
        // Grants location and sets a last known GPS position, the same setup
        // NoteReleaseActivityTest uses before its own screen opens.
        NoteReleaseActivityTest.placeDeviceNearJingan(app);
        DeviceImages images = DeviceImages.install();
        List<ImageBean> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each image is added as tagN and then referred to by its expected file path, tagN.jpg
            // under the app's external Pictures directory.
            images.add(app, "tag" + i, 0);
            picked.add(new ImageBean(app.getExternalFilesDir("Pictures") + "/tag" + i + ".jpg"));
        }
        Activity picker = Robolectric.setupActivity(Activity.class);
        // start only fires an intent from the launching activity; the screen itself is then built
        // from that captured intent, so it sees exactly the extras start put in.
        ImageTagActivity.start(picker, picked, false, false);
        // setup runs create, start and resume before the instance is taken.
        activity = Robolectric.buildActivity(ImageTagActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Backend.settle();
    }

    @After
    public void tearDown() {
        backend.stop();
        UserInfo.instance().setInfo(new org.json.JSONObject());
    }

    /**
     * Fragments are taken to be listed in page order, so index 0 is the first picture's page.
     */
    private TagImageView tags(int page) {
        return activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.tag_content);
    }

    /** Taps the picture of the page at (x, y) and returns the add-tag dialog's view on the given tab. */
    private View addTagAt(int page, float x, float y, int tab) {
        // A down and an up 50 ms later at the same point make a tap rather than a drag or a long
        // press.
        long t = SystemClock.uptimeMillis();
        tags(page).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tags(page).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.settle();
        // The dialog is found by its fragment tag; a null here would mean the tap did not open it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenAddTagDialog");
        View view = dialog.getDialog().getWindow().getDecorView();
        ((TabLayout) view.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        Backend.settle();
        return view;
    }

    /** The shown list (bought products or places) in the dialog, laid out. */
    private RecyclerView shown(View dialog) {
        // If several children are visible the last one wins; if none is, shown stays null and the
        // measure below throws.
        RecyclerView shown = null;
        ViewGroup content = dialog.findViewById(R.id.fl_tag_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                shown = child.findViewById(R.id.recycleView);
            }
        }
        // A RecyclerView under Robolectric gets no layout pass of its own, so it is measured and
        // laid out by hand; without this no view holders exist and
        // findViewHolderForAdapterPosition returns null.
        shown.measure(0, 0);
        shown.layout(0, 0, 1080, 2000);
        return shown;
    }

    /** Picks the row of the shown list in the dialog. */
    private void pickRow(View dialog, int row) {
        shown(dialog).findViewHolderForAdapterPosition(row).itemView.performClick();
        Backend.settle();
    }

    /** Pulls the shown list in the dialog down (dy > 0, a refresh) or up (a load-more). */
    private void pull(View dialog, float dy) {
        // The gesture goes to the list's parent; it starts at y 300 inside the 2000 px tall list,
        // so dy -200 ends at y 100 and dy 200 at y 500.
        ViewGroup layout = (ViewGroup) shown(dialog).getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        Backend.settle();
    }

    private void addOwnTag(int page, String text, float y) {
        // Tab 2 is the free-text tab; tabs 0 and 1 are the product and place lists, as the tests
        // below use them.
        View dialog = addTagAt(page, 100, y, 2);
        ((EditText) dialog.findViewById(R.id.et_custom)).setText(text);
        // Confirming places the typed text as a tag at the tapped point (100, y).
        dialog.findViewById(R.id.tv_custom_ok).performClick();
        Backend.settle();
    }

    private TextView label(int page, int index) {
        // The child index follows the order in which tags were added to the page.
        return (TextView) tags(page).getChildAt(index);
    }

    @Test
    public void tagsEachPictureAndHandsThemToTheNote() {
        TextView title = activity.findViewById(R.id.tv_title);
        // The title shows the current page, counted from 1, over the number of pictures.
        assertEquals("1/2", title.getText().toString());
        // Product row 0 becomes a tag at (80, 120) on page 0.
        pickRow(addTagAt(0, 80, 120, 0), 0);
        assertEquals("轻薄羽绒服", label(0, 0).getText().toString());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());
        pickRow(addTagAt(1, 200, 100, 1), 0);
        addOwnTag(1, "周末", 250);
        // One place tag and one own tag are on page 1.
        assertEquals(2, tags(1).getChildCount());
        // A long press deletes a tag; performLongClick returning true shows the press was handled.
        assertTrue(label(1, 1).performLongClick());
        assertEquals(1, tags(1).getChildCount());

        // The drag is given in the tag's own coordinates, from x 5 to x 65, which is 60 px to the
        // right with y unchanged, so its left edge must move by exactly 60.
        TextView tag = label(0, 0);
        int left = tag.getLeft();
        long t = SystemClock.uptimeMillis();
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 65, 5, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 65, 5, 0));
        Backend.settle();
        assertEquals(left + 60, tag.getLeft());

        // tv_right hands the pictures and their tags on to NoteReleaseActivity under the extra
        // pathList.
        activity.findViewById(R.id.tv_right).performClick();
        Backend.settle();
        Intent release = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteReleaseActivity.class.getName(), release.getComponent().getClassName());
        ArrayList<ImageBean> images = release.getParcelableArrayListExtra("pathList");
        ImageTagBean product = images.get(0).getImageTagBeans().get(0);
        assertEquals("101", product.getId());
        // Products go out with SOURCE_TYPE 2 and places with 4; page 1 keeps only its place
        // because its own tag was deleted.
        assertEquals(2, product.getSOURCE_TYPE());
        assertEquals(1, images.get(1).getImageTagBeans().size());
        ImageTagBean place = images.get(1).getImageTagBeans().get(0);
        assertEquals("静安寺", place.getName());
        assertEquals(4, place.getSOURCE_TYPE());
    }

    @Test
    public void deletingATagRemovesThatTagAmongTagsOfTheSameKind() {
        // Two tags of the same kind go on one page; deleting index 1 must drop 燕麦 and keep the
        // first own tag.
        addOwnTag(0, "早餐", 100);
        addOwnTag(0, "燕麦", 200);
        label(0, 1).performLongClick();

        activity.findViewById(R.id.tv_right).performClick();
        Backend.settle();
        ArrayList<ImageBean> images = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("pathList");
        assertEquals(1, images.get(0).getImageTagBeans().size());
        assertEquals("早餐", images.get(0).getImageTagBeans().get(0).getName());
        assertEquals(FullScreenAddTagDialog.SOURCE_TYPE_CUSTOM, images.get(0).getImageTagBeans().get(0).getSOURCE_TYPE());
    }

    @Test
    public void listsWhoseFirstPageIsEmptyShowTheRowsALoadMoreBrings() {
        // Each list answers with nothing for PAGE_INDEX 1 and with one row for any later page, so
        // rows can only appear after a load-more.
        backend.server.register("PurchaseProductFilter", (request, userId) -> JSON.parseObject(request.getIntValue("PAGE_INDEX") == 1
                ? "{\"PRODUCTS\":[]}" : "{\"PRODUCTS\":[{\"ID\":101,\"NAME\":\"轻薄羽绒服\"}]}"));
        backend.server.register("LocationFilter", (request, userId) -> JSON.parseArray(request.getIntValue("PAGE_INDEX") == 1
                ? "[]" : "[{\"NAME\":\"静安寺\",\"LOCATION\":\"南京西路\"}]"));
        for (int tab = 0; tab < 2; tab++) {
            // The second round taps 200 px lower, away from the tag the first round placed.
            View dialog = addTagAt(0, 80, 120 + 200 * tab, tab);
            // A pull up of 200 px asks for the next page.
            pull(dialog, -200);
            pickRow(dialog, 0);
        }
        assertEquals("轻薄羽绒服", label(0, 0).getText().toString());
        assertEquals("静安寺", label(0, 1).getText().toString());
    }

    @Test
    public void aRefreshThatFailsEmptiesTheShownList() {
        // Throwing ApiError makes the request fail with code 500 and the message the toast must
        // show.
        MallServer.Function refused = (request, userId) -> {
            throw new MallServer.ApiError(500, "维护中");
        };
        View dialog = addTagAt(0, 80, 120, 0);
        // The order matches the tabs: products on tab 0 first, then places on tab 1, which the
        // select at the end of each round switches to.
        for (String list : new String[]{"PurchaseProductFilter", "LocationFilter"}) {
            RecyclerView shown = shown(dialog);
            // The list must hold rows first, so that an empty list afterwards shows the failed
            // refresh cleared them.
            assertTrue(shown.getChildCount() > 0);
            // Only the refresh fails; the first page had already loaded with the normal answer.
            backend.server.register(list, refused);
            pull(dialog, 200);
            assertEquals("维护中", ShadowToast.getTextOfLatestToast());
            assertEquals(0, shown.getChildCount());
            ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(1).select();
            Backend.settle();
        }
    }

    @Test
    public void closingTheTagDialogBeforeItsListsArriveLeavesThemUnshown() {
        // Unlike addTagAt, nothing here calls Backend.settle before the dismiss; only
        // executePendingTransactions runs, which shows the dialog and its tab fragments.
        long t = SystemClock.uptimeMillis();
        tags(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 120, 0));
        tags(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80, 120, 0));
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FullScreenAddTagDialog");
        dialog.getChildFragmentManager().executePendingTransactions();
        ((TabLayout) dialog.getDialog().findViewById(R.id.tab_layout)).getTabAt(1).select();
        dialog.getChildFragmentManager().executePendingTransactions();
        // Both tab fragments exist at the moment the dialog is dismissed.
        assertEquals(2, dialog.getChildFragmentManager().getFragments().size());
        dialog.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Settling after the dismiss lets whatever was pending finish; the page must still have no
        // tag.
        Backend.settle();
        assertEquals(0, tags(0).getChildCount());
    }
}
