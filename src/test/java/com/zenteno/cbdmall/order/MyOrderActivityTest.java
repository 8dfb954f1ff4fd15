/*
 * Robolectric tests for reviewing orders, run from the "me" tab's to-review tile through the order
 * list and the review screen and back. openToReviewList signs in as U1001, starts MainActivity,
 * taps the tile and starts MyOrderActivity from the intent the tap produced. shown reads the list
 * and review carries out one review round trip. The tests use both to check that the list and the
 * tile count shrink as reviews are stored. Each screen is paused before the next one starts and
 * resumed afterwards, and Backend.settle() follows every step whose result is checked next.
 */
package com.zenteno.cbdmall.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.DeviceImages;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.module.comment.ProductNewAppraiseActivity;
import com.zenteno.cbdmall.module.comment.ProductNewAppraiseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * U1001's orders to review (3003 with one line, 3001 with two), from the "me" tab's 待评价 through
 * the review screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest extends BackendTestBase {

    /**
     * Kept as controllers, not activities, so the tests can pause and resume the main screen and
     * the list around the screens they start.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<MyOrderActivity> list;

    private View toReviewTile() {
        // The to-review tile is the child tagged 4 inside personal_order_item_wrap. toReviewCount
        // reads the text of that tile's second child, for example "待评价(2)".
        return ((ViewGroup) main.get().findViewById(R.id.personal_order_item_wrap)).findViewWithTag(4);
    }

    private String toReviewCount() {
        return ((TextView) ((ViewGroup) toReviewTile()).getChildAt(1)).getText().toString();
    }

    /** Signed in, the "me" tab's 待评价 opens the order list. */
    private void openToReviewList() throws Exception {
        signIn("U1001");
        // Set before MainActivity is built, so the tab tag is already in place when the activity
        // sets itself up.
        UserInfo.instance().setTabBarTag(4);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.settle();
        assertEquals("待评价(2)", toReviewCount());
        toReviewTile().performClick();
        Intent orders = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused before the list starts, as happens when one activity covers another. The
        // first test later resumes it to make it show the count again.
        main.pause();
        list = Robolectric.buildActivity(MyOrderActivity.class, orders).setup();
        Backend.settle();
    }

    /** The order rows' headers, and the 评价 buttons shown (in list order). */
    private List<View> shown(List<String> headers) {
        // RecyclerView creates its row views only during layout, so the measure and the fixed
        // 1080x2000 layout are needed. Without them getChildCount() would be 0 and nothing would
        // be read.
        RecyclerView rows = list.get().findViewById(R.id.recycleView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Headers are appended to the caller's list, so callers clear it before reading the
            // list a second time.
            headers.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_order)).getText().toString());
            LinearLayout lines = rows.getChildAt(i).findViewById(R.id.ll_lines);
            for (int j = 0; j < lines.getChildCount(); j++) {
                View button = lines.getChildAt(j).findViewById(R.id.tv_appraise);
                // Lines that are already reviewed keep their view but hide the button. The count
                // of visible buttons therefore falls by one per stored review, while the order
                // header stays until every line of that order is reviewed.
                if (button.getVisibility() == View.VISIBLE) {
                    buttons.add(button);
                }
            }
        }
        return buttons;
    }

    /** Taps the 评价 button, writes the review (with photos when asked), publishes it and comes back to the list. */
    private ProductNewAppraiseActivity review(View button, String text, int photos) throws Exception {
        button.performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused while the review screen is on top, and resumed below so it reloads
        // the orders.
        list.pause();
        ProductNewAppraiseActivity screen = Robolectric.buildActivity(ProductNewAppraiseActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.et_appraise)).setText(text);
        if (photos > 0) {
            ((LinearLayout) screen.findViewById(R.id.star_view)).getChildAt(3).performClick();
            ProductNewAppraiseActivityTest.pickPhotos(screen, DeviceImages.install(), photos);
        }
        // Publishing happens on the same activity instance, so the caller can then check
        // isFinishing() on the returned screen.
        ProductNewAppraiseActivityTest.publishAndWait(screen);
        list.resume();
        Backend.settle();
        return screen;
    }

    @Test
    public void theMeTabsToReviewListOpensTheReviewAndAStoredReviewLowersTheCount() throws Exception {
        openToReviewList();
        List<String> headers = new ArrayList<>();
        List<View> buttons = shown(headers);
        assertEquals("[订单号：3003    待评价, 订单号：3001    待评价]", headers.toString());
        // Three buttons: 3003 has one line and 3001 has two, so buttons.get(0) is 3003's only
        // line.
        assertEquals(3, buttons.size());
        // The button's parent is its line row, which holds the name, spec and price views read
        // below.
        View line = (View) buttons.get(0).getParent();
        assertEquals("轻薄羽绒服", ((TextView) line.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("白色 S", ((TextView) line.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("¥399  x1", ((TextView) line.findViewById(R.id.tv_price)).getText().toString());

        assertTrue(review(buttons.get(0), "很暖和", 1).isFinishing());
        JSONArray comments = backend.server.table("productComments");
        // The newest comment is the last row of the productComments table.
        JSONObject stored = comments.getJSONObject(comments.size() - 1);
        assertEquals(5004, stored.getIntValue("ORDER_DETAIL_ID"));
        assertEquals(4, stored.getIntValue("SATISFACTION_INDEX"));
        assertEquals("很暖和", stored.getString("CONTENT"));
        assertEquals(1, stored.getJSONArray("MEDIA_LIST").size());

        // Cleared because shown() appends to the list.
        headers.clear();
        // Both remaining buttons belong to 3001, so 3003's header is gone.
        assertEquals(2, shown(headers).size());
        assertEquals("[订单号：3001    待评价]", headers.toString());
        // Resuming main makes the tile reload, and its count falls from 2 to 1.
        main.resume();
        Backend.settle();
        assertEquals("待评价(1)", toReviewCount());
    }

    @Test
    public void anOrderWithTwoLinesWaitsUntilBothAreReviewed() throws Exception {
        openToReviewList();
        // Index 1 is 3001's first line, since index 0 is 3003's. After that review 3001 still
        // shows one button, which is why two buttons remain.
        review(shown(new ArrayList<String>()).get(1), "羽绒服很暖", 0);
        List<String> headers = new ArrayList<>();
        List<View> buttons = shown(headers);
        assertEquals("[订单号：3003    待评价, 订单号：3001    待评价]", headers.toString());
        assertEquals(2, buttons.size());
        // The buttons are now 3003's line and 3001's last line, so index 1 completes 3001 and only
        // 3003 is left.
        review(buttons.get(1), "耳机不错", 0);
        headers.clear();
        shown(headers);
        assertEquals("[订单号：3003    待评价]", headers.toString());
    }
}
