/*
 * Checks SeckillActivity against the backend's seckillPeriods and seckillProducts tables. The
 * tests cover which periods become tabs, which products list under each, opening a product, and
 * the placeholder shown when there are no periods. They also check that a period list is fetched
 * again when its countdown ends. prepare empties both tables and adds one product for period 7 and
 * one for period 8. Each test then adds its periods with period() before open() starts the
 * activity and settles the backend.
 */
package com.zenteno.cbdmall.attach;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.PlaceholdView;
import com.zenteno.cbdmall.product.TFProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.zenteno.cbdmall.ShopGrids.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeckillActivityTest extends BackendTestBase {

    private static final long HOUR = 3600 * 1000L;
    private SeckillActivity activity;
    private final long now = System.currentTimeMillis();

    @Before
    public void prepare() throws Exception {
        backend.server.table("seckillPeriods").clear();
        JSONArray products = backend.server.table("seckillProducts");
        products.clear();
        // Product 102 in period 7 is fully locked (50 of 50). Product 105 in period 8 has 3 of 30
        // taken. ORDER_MAX_QTY becomes the per-order limit shown in the row.
        products.add(JSONObject.parseObject("{\"ID\":1,\"MIAOSHA_ID\":7,\"PRODUCT_CLS_ID\":102,\"PRICE\":199,\"QTY\":50,\"LOCKED_QTY\":50,\"ORDER_MAX_QTY\":2}"));
        products.add(JSONObject.parseObject("{\"ID\":2,\"MIAOSHA_ID\":8,\"PRODUCT_CLS_ID\":105,\"PRICE\":59,\"QTY\":30,\"LOCKED_QTY\":3,\"ORDER_MAX_QTY\":1}"));
    }

    private void period(int id, long start, long end) {
        // Times are stored as formatted date strings to the second, so their milliseconds are
        // dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONObject row = new JSONObject();
        row.put("ID", id);
        row.put("START_TIME", format.format(new Date(start)));
        row.put("END_TIME", format.format(new Date(end)));
        backend.server.table("seckillPeriods").add(row);
    }

    private void open() {
        activity = Robolectric.buildActivity(SeckillActivity.class, new Intent()).setup().get();
        Backend.settle();
    }

    private LinearLayout tabs() {
        return activity.findViewById(R.id.count_down_time_period);
    }

    private ListView list() {
        return activity.findViewById(R.id.seckill_list_view);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.count_down_title)).getText().toString();
    }

    @Test
    public void periodsAreTabsTheirProductsListAndAProductOpensItsPage() {
        // The rows are added out of order and include a finished period. Only the running period 7
        // and the upcoming period 8 become tabs, with the running one first.
        period(6, now - 5 * HOUR, now - 3 * HOUR);
        period(8, now + 3 * HOUR, now + 5 * HOUR);
        period(7, now - HOUR, now + 2 * HOUR);
        open();
        assertEquals(2, tabs().getChildCount());
        assertTrue(((TextView) tabs().getChildAt(0)).getText().toString().endsWith("正在秒杀"));
        assertEquals("抢购中,先下单先得哦", title());
        // Locked 50 of 50 shows as sold out, next to the seckill price and a second, higher price.
        assertEquals(Arrays.asList("真无线蓝牙耳机", "限购2件  已抢50/50", "¥199", "¥299", "已抢光"), cell(list(), 0));

        // Switching tabs fetches that period's products, hence the settle.
        tabs().getChildAt(1).performClick();
        Backend.settle();
        assertEquals("即将开始,先下单先得哦", title());
        assertEquals(Arrays.asList("不锈钢保温杯", "限购1件  已抢3/30", "¥59", "¥89", "即将开始"), cell(list(), 0));
        // The row opens the product page with the row's PRODUCT_CLS_ID, not its seckill ID.
        list().performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("id"));
    }

    @Test
    public void withoutPeriodsThePlaceholderShowsAndItsTapFetchesAgain() {
        open();
        FrameLayout frame = activity.findViewById(R.id.seckll_frame_wrap);
        // With no periods, a PlaceholdView is added as the frame's second child.
        assertEquals(2, frame.getChildCount());
        PlaceholdView placeholder = (PlaceholdView) frame.getChildAt(1);
        assertEquals("暂无秒杀活动", ((TextView) placeholder.getChildAt(1)).getText().toString());

        period(8, now + 3 * HOUR, now + 5 * HOUR);
        // The tap fetches again. Now that a period exists, the placeholder is removed and one tab
        // and one product show.
        placeholder.performClick();
        Backend.settle();
        assertEquals(1, frame.getChildCount());
        assertEquals(1, tabs().getChildCount());
        assertEquals(1, list().getCount());
    }

    @Test
    public void theCountdownsEndFetchesThePeriodsAgain() throws Exception {
        long start = System.currentTimeMillis();
        // Period 7 ends 8 s after start. The test sleeps in real time until a second past that,
        // then runs 9 s of queued timer ticks. The countdown reaches its end and the activity
        // fetches again, now finding only period 8.
        period(7, start - HOUR, start + 8000);
        period(8, start + 3 * HOUR, start + 5 * HOUR);
        open();
        assertEquals(2, tabs().getChildCount());
        Thread.sleep(Math.max(0, start + 9000 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        Backend.settle();
        assertEquals(1, tabs().getChildCount());
        assertEquals("即将开始,先下单先得哦", title());
        assertEquals("不锈钢保温杯", cell(list(), 0).get(0));
    }
}
