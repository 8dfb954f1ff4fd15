/*
 * Tests the classify tab of MainActivity against the category server function. open() makes the
 * activity start on that tab and waits for the server's answer. grid() binds every grid entry into
 * a new holder, reads it as "type:text", and clicks one if asked. The tests check how the left
 * list drives the grid, and what each cell starts. Showing the tab again must not reload a tree
 * already loaded, but must retry after a failure or an empty answer.
 */
package com.zenteno.cbdmall.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.ShopGrids;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.attach.SearchActivity;
import com.zenteno.cbdmall.main.classify.SubCategoryActivity;
import com.zenteno.cbdmall.product.ShopActivity;
import com.zenteno.cbdmall.server.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest extends BackendTestBase {

    private MainActivity activity;

    private void open() {
        // Set before the activity is created, so it starts on the classify tab whose views the
        // tests look up.
        UserInfo.instance().setTabBarTag(1);
        activity = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
    }

    /** Each grid entry as "type:text", and the holder of the cell at tap (or null). */
    private List<String> grid(int tap) {
        RecyclerView grid = activity.findViewById(R.id.classify_fragment_recycle);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every entry is read
            // whether or not it is laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            ShopGrids.collect(holder.itemView, texts);
            // An entry reads as view type then joined texts: a type-3 cell showing 女装 gives
            // "3:女装", and a cell with no text gives "1:".
            entries.add(adapter.getItemViewType(i) + ":" + String.join("", texts));
            if (i == tap) {
                holder.itemView.performClick();
            }
        }
        return entries;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theTabLoadsTheTreeOnceAndItsCellsOpenSubCategoriesShopsAndSearch() {
        open();
        ListView list = activity.findViewById(R.id.classify_fragment_list);
        // Three top-level categories. The grid first shows the first one's entries.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList("1:", "3:女装", "3:男装", "3:童装", "3:鞋靴", "3:配饰"), grid(-1));

        // Choosing the second category rebuilds the grid. Tapping entry 5, 床品家纺, opens
        // SubCategoryActivity with id 41 and index 1.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("2:数码影音", "3:耳机", "3:音箱", "2:家居生活", "3:厨房用品", "3:床品家纺"), grid(5));
        Intent sub = started();
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("41", sub.getStringExtra("id"));
        assertEquals("床品家纺", sub.getStringExtra("title"));
        assertEquals(1, sub.getIntExtra("index", -1));

        // The first cell of the third category opens ShopActivity for shop 1.
        list.performItemClick(null, 2, 2);
        grid(0);
        Intent shop = started();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));

        activity.findViewById(R.id.classify_frag_top).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("搜索商品、品牌", ((TextView) activity.findViewById(R.id.classify_search_holder)).getText().toString());

        // shown again: the tree is not asked for again
        backend.server.table("categories").getJSONObject(0).put("NAME", "服装");
        activity.findViewById(R.id.main_tab_home).performClick();
        activity.findViewById(R.id.main_tab_classify).performClick();
        Backend.settle();
        assertEquals("服饰", ((com.zenteno.cbdmall.main.classify.ClassifyDataBean) list.getAdapter().getItem(0)).getNAME());
    }

    @Test
    public void aFailedOrRefusedRequestShowsItsToastAndShowingTheTabAgainRetries() {
        // Every call now fails with code 500. The page shows its own busy toast, not the server's
        // message.
        backend.server.register("CategoryNavFilter", (request, userId) -> {
            throw new MallServer.ApiError(500, "维护中");
        });
        open();
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        // With the backend stopped, the retry made on showing the tab again fails outright, and a
        // different toast is shown.
        backend.stop();
        activity.findViewById(R.id.main_tab_home).performClick();
        activity.findViewById(R.id.main_tab_classify).performClick();
        Backend.settle();
        assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyTreeShowsNoCategoriesAndShowingTheTabAgainLoadsThem() {
        // The real function is kept so it can be registered again after the empty answer.
        MallServer.Function tree = backend.server.function("CategoryNavFilter");
        backend.server.register("CategoryNavFilter", (request, userId) -> com.alibaba.fastjson.JSON.parseObject("{\"CATEGORIES\":[]}"));
        open();
        ListView list = activity.findViewById(R.id.classify_fragment_list);
        assertEquals(0, list.getAdapter().getCount());
        // With the real tree back, showing the tab again loads it, because the empty answer did
        // not count as loaded.
        backend.server.register("CategoryNavFilter", tree);
        activity.findViewById(R.id.main_tab_home).performClick();
        activity.findViewById(R.id.main_tab_classify).performClick();
        Backend.settle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3:女装", grid(-1).get(1));
    }
}
