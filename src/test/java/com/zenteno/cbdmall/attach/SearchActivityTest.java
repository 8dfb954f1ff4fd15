/*
 * Exercises SearchActivity through BackendTestBase: keyword search, the product grid with its
 * prices and paging, opening a product's page, and the search history overlay. Each search types
 * into the edit text, fires the IME search action and settles the backend. Only then is the grid
 * read with the ShopGrids helpers. prepare clears the stored history before opening the activity,
 * so every test starts with none. When shown, the history overlay is the last child of the
 * activity's frame, which history() relies on.
 */
package com.zenteno.cbdmall.attach;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.zenteno.cbdmall.ShopGrids.cell;
import static com.zenteno.cbdmall.ShopGrids.count;
import static com.zenteno.cbdmall.ShopGrids.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends BackendTestBase {

    private SearchActivity activity;
    private GridView grid;

    @Before
    public void prepare() throws Exception {
        MallUtil.clearSearchHistory(RuntimeEnvironment.getApplication());
        open();
    }

    /**
     * Also used in the middle of a test to reopen the activity, so the stored history is shown
     * afresh.
     */
    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        grid = activity.findViewById(R.id.search_grid_view);
    }

    private void search(String text) {
        EditText edit = activity.findViewById(R.id.search_edit_text);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
    }

    /**
     * Returns null when the frame's top child is anything else, that is, when the overlay is
     * hidden.
     */
    private SearchHistroy history() {
        FrameLayout frame = activity.findViewById(R.id.search_activity_view);
        return frame.getChildAt(frame.getChildCount() - 1) instanceof SearchHistroy
                ? (SearchHistroy) frame.getChildAt(frame.getChildCount() - 1) : null;
    }

    @Test
    public void aKeywordShowsItsProductsWithTheirPricesAndOpensTheirPage() throws Exception {
        signIn("U1002");
        // An empty keyword is turned away with a toast and no search.
        search("");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search("耳机");
        // The keyword is saved as soon as the search runs, and the overlay closes.
        assertEquals("耳机", MallUtil.getSearchHistory(activity).get(0).get("title"));
        assertNull(history());
        assertEquals(1, count(grid));
        // seckill running: its price; shop owner: (299 - 150) x 8% earned; the tag
        assertEquals(Arrays.asList("真无线蓝牙耳机", "主动降噪，续航30小时", "限时秒杀", "¥199", "预估收益11.92"), cell(grid, 0));
        // The tap fetches the product detail before starting the page, so the backend must settle
        // before the started intent can be read.
        grid.performItemClick(null, 0, 0);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));

        // Product 201 is a group-buy product, so the same tap opens the group-buy page instead of
        // the normal one.
        search("毛毯");
        grid.performItemClick(null, 0, 0);
        Backend.settle();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssembleProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("id"));
    }

    @Test
    public void aProductReplyWithoutADetailObjectStillOpensTheProductPage() {
        // ProductDetailFilter now replies with a plain string instead of a detail object. The tap
        // must still open product 102's page.
        backend.server.register("ProductDetailFilter", (request, userId) -> "无");
        search("耳机");
        grid.performItemClick(null, 0, 0);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
    }

    @Test
    public void loadMorePagesToTheEndAndANewSearchOrRefreshStartsAgain() throws Exception {
        // Adds 24 rows whose names hold the keyword. Together with the one product that already
        // matches, the search has 25 hits: 20 on the first page and 5 on the second.
        for (int i = 1; i <= 24; i++) {
            backend.server.table("products").add(JSONObject.parseObject(
                    "{\"ID\":" + (7000 + i) + ",\"NAME\":\"围巾款" + i + "\",\"DESCRIBE\":\"\",\"SALE_PRICE\":99}"));
        }
        PullToRefreshLayout refresh = activity.findViewById(R.id.search_refresh_layout);
        search("围巾");
        assertEquals(20, count(grid));
        // pull(refresh, false) loads the next page. Index 24 is then the last row added.
        pull(refresh, false);
        assertEquals(25, count(grid));
        assertEquals(Arrays.asList("围巾款24", "¥99"), cell(grid, 24));
        pull(refresh, false);
        // The next page comes back empty and gives one toast. Any further load-more gives a
        // different toast without fetching a page again.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        pull(refresh, false);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // A refresh goes back to page 1, so the grid shrinks to 20 again.
        pull(refresh, true);
        assertEquals(20, count(grid));

        // A keyword with no hits empties the grid and shows a toast.
        search("没有这种商品");
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(grid));
    }

    @Test
    public void theHistoryShowsWhileTypingKeepsItsEntriesARowSearchesAgainAndClearEmptiesIt() {
        // The overlay is already up when the activity opens, before any search.
        assertNotNull(history());
        search("耳机");
        search("围巾");
        search("耳机");
        // Three searches with one repeat leave two entries, newest first. The repeated keyword is
        // neither added again nor moved to the top.
        open();
        ListView rows = history().findViewById(R.id.search_history_listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("围巾", ((java.util.Map) rows.getAdapter().getItem(0)).get("title"));
        assertEquals("耳机", ((java.util.Map) rows.getAdapter().getItem(1)).get("title"));

        // Tapping an entry puts its text in the edit text and searches with it. This closes the
        // overlay and does not add to the history.
        rows.performItemClick(null, 1, 1);
        Backend.settle();
        assertNull(history());
        assertEquals("耳机", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(1, count(grid));
        assertEquals(2, MallUtil.getSearchHistory(activity).size());

        // Focusing the edit text brings the overlay back.
        activity.findViewById(R.id.search_edit_text).requestFocus();
        assertNotNull(history());
        // Clear empties both the list shown and the stored history.
        history().findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, ((ListView) history().findViewById(R.id.search_history_listview)).getAdapter().getCount());
        assertTrue(MallUtil.getSearchHistory(activity).isEmpty());
    }
}
