/*
 * Robolectric tests for the sub-category product grid screen, run against the backend that
 * BackendTestBase supplies. Each test seeds or rewraps server tables and functions, then starts
 * SubCategoryActivity through open with the id, title and index extras. Backend.settle is called
 * after every launch or tap so queued replies reach the views before any assertion. Each open
 * re-reads the grid field, so it points at the newest activity's grid. Helpers read the segment
 * tabs and click sort items by their child position.
 */
package com.zenteno.cbdmall.main.classify;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.server.MallServer;
import com.zenteno.cbdmall.views.ProductSortView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.zenteno.cbdmall.ShopGrids.cell;
import static com.zenteno.cbdmall.ShopGrids.count;
import static com.zenteno.cbdmall.ShopGrids.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest extends BackendTestBase {

    private SubCategoryActivity activity;
    private GridView grid;

    /** Started as the classify tab starts it. */
    private void open(String id, String title, int index) {
        // The extras are id, the category as a string, title, the label, and index, the segment to
        // highlight; the first test expects index 1 to colour the second segment banner red.
        Intent intent = new Intent().putExtra("id", id).putExtra("title", title).putExtra("index", index);
        // setup() runs the activity through to resumed; settle then lets the replies it triggered
        // land before the grid is looked up.
        activity = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        Backend.settle();
        grid = activity.findViewById(R.id.sub_category_list_grid);
    }

    private TextView segment(int i) {
        // Segments are read by child position inside hor_segment_wrap, so index 0 is the leftmost
        // tab; the cast assumes each child is a TextView.
        ViewGroup wrap = activity.findViewById(R.id.hor_segment_wrap);
        return (TextView) wrap.getChildAt(i);
    }

    /**
     * Clicks the sort bar's child at the given position, then settles so the re-sorted reply
     * reaches the grid.
     */
    private void sort(int item) {
        ((ViewGroup) activity.findViewById(R.id.sub_category_sort_view)).getChildAt(item).performClick();
        Backend.settle();
    }

    @Test
    public void tabsPagingSortingAndSwitchingTheTabReloadTheGrid() throws Exception {
        // Seeds 25 products, ids 8001 to 8025, in category 23. SALE_PRICE is i times 10, so prices
        // run from ¥10 for 音箱1 to ¥250 for 音箱25. SALE_QTY is i % 7, which peaks at 6 on items 6,
        // 13 and 20.
        for (int i = 1; i <= 25; i++) {
            backend.server.table("products").add(JSONObject.parseObject("{\"ID\":" + (8000 + i) + ",\"CATEGORY_ID\":23,"
                    + "\"NAME\":\"音箱" + i + "\",\"SALE_PRICE\":" + (i * 10) + ",\"SIZE_ARR\":[{\"SALE_QTY\":" + (i % 7) + "}]}"));
        }
        open("23", "音箱", 1);
        assertEquals("数码影音", ((TextView) activity.findViewById(R.id.normal_bar_title)).getText().toString());
        assertEquals("耳机", segment(0).getText().toString());
        assertEquals(getColor(R.color.banner_red), segment(1).getCurrentTextColor());
        // The first load shows 20 cells and a pull with false brings it to 25. A further pull with
        // false only shows the 没有更多数据 toast, and a pull with true brings the grid back to 20.
        assertEquals(20, count(grid));
        PullToRefreshLayout refresh = activity.findViewById(R.id.sub_category_list_refresh);
        pull(refresh, false);
        assertEquals(25, count(grid));
        pull(refresh, false);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        pull(refresh, true);
        assertEquals(20, count(grid));

        // Two taps on sort item 3 put ¥10 first, then ¥250 first, the two seeded ends. Item 1 puts
        // 音箱6 first, the earliest of the three items whose SALE_QTY is 6.
        sort(3);
        assertEquals(Arrays.asList("音箱1", "¥10"), cell(grid, 0));
        sort(3);
        assertEquals(Arrays.asList("音箱25", "¥250"), cell(grid, 0));
        sort(1);
        assertEquals("音箱6", cell(grid, 0).get(0));

        // Switching to segment 0 loads that tab's category, replacing the sorted list with a
        // single product.
        segment(0).performClick();
        Backend.settle();
        assertEquals(1, count(grid));
        // its seckill is running
        assertEquals(Arrays.asList("真无线蓝牙耳机", "主动降噪，续航30小时", "限时秒杀", "¥199"), cell(grid, 0));
        // performItemClick with a null view still reaches the grid's item listener; the started
        // intent is checked for the product page and id 102.
        grid.performItemClick(null, 0, 0);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
    }

    @Test
    public void pricesEarningAndTheStoreToggleForTheShopOwnerAndTheGroupBuyPage() throws Exception {
        // Signing in U1002 makes cells show earnings and the add-to-shop control; the last step
        // signs out again to see the control hidden.
        signIn("U1002");
        // Product 8101 sells at 10 while its size's PRODUCT_PRICE is 20, with a rebate rate of 50;
        // it lands at grid position 3.
        backend.server.table("products").add(JSONObject.parseObject("{\"ID\":8101,\"CATEGORY_ID\":31,\"NAME\":\"清仓杯\","
                + "\"SALE_PRICE\":10,\"GIFT_RULE\":{\"DISTRIBUTION_REBATE_RATE\":50},\"SIZE_ARR\":[{\"PRODUCT_PRICE\":20}]}"));
        open("31", "厨房用品", 0);
        assertEquals(Arrays.asList("预售中", "智能电饭煲", "IH加热，4L大容量", "预售", "299", "预估收益9.54"), cell(grid, 0));
        assertEquals(Arrays.asList("不锈钢保温杯", "316不锈钢内胆，12小时保温", "¥89", "预估收益5.88"), cell(grid, 1));
        // sold below cost: no negative earning
        assertEquals(Arrays.asList("清仓杯", "¥10", "预估收益0"), cell(grid, 3));

        // getView with a null convertView binds a fresh cell for position 1, outside the grid's
        // own children, so its button can be clicked without a layout pass.
        View shopCell = grid.getAdapter().getView(1, null, grid);
        shopCell.findViewById(R.id.iv_add_to_shop).performClick();
        Backend.settle();
        // The tap writes one row to member_store_products; reopening the screen then reads
        // IN_MEMBER_STORE 1 back from the server for that item.
        assertEquals(1, backend.server.table("member_store_products").size());
        open("31", "厨房用品", 0);
        assertEquals(1, ((com.zenteno.cbdmall.product.ShopItemInfo) grid.getAdapter().getItem(1)).getIN_MEMBER_STORE());

        // The product at position 2 leads to AssembleProductActivity instead of TFProductActivity.
        grid.performItemClick(null, 2, 2);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssembleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("id"));

        // Clearing the user info signs out without reloading the screen; a newly bound cell then
        // hides the add-to-shop button.
        UserInfo.instance().setInfo(new org.json.JSONObject());
        assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_add_to_shop).getVisibility() == View.GONE);
    }

    @Test
    public void aReplyBrokenPartWayThenASortShowsTheGridAndAnOddProductReplyStillOpensThePage() throws Exception {
        // Keeps the registered CategoryProductFilter so the wrapper can delegate to it and alter
        // only its output.
        MallServer.Function products = backend.server.function("CategoryProductFilter");
        // A one-element array gives the lambda a flag it can flip, since captured locals must be
        // effectively final.
        boolean[] broken = {true};
        backend.server.register("CategoryProductFilter", (request, userId) -> {
            JSONObject data = (JSONObject) products.call(request, userId);
            // Only the first reply gets the extra string 断 appended to CATEGORY_TOPIC; every later
            // reply passes through unchanged, so the sort after opening receives an unaltered
            // list.
            if (broken[0]) {
                broken[0] = false;
                data.getJSONArray("CATEGORY_TOPIC").add("断");
            }
            return data;
        });
        // The detail lookup answers with a bare string instead of an object; the tap is still
        // expected to open the product page with id 102.
        backend.server.register("ProductDetailFilter", (request, userId) -> "无");
        open("21", "耳机", 0);
        sort(1);
        assertEquals(1, count(grid));
        grid.performItemClick(null, 0, 0);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
    }

    /**
     * Resolves a colour resource through the activity's resources, for comparison with
     * getCurrentTextColor.
     */
    private int getColor(int id) {
        return activity.getResources().getColor(id);
    }
}
