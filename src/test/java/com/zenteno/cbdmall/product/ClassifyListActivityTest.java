/*
 * Robolectric tests for ClassifyListActivity, the product grid for a category or a coupon. open
 * starts the activity with a given intent, lets the backend settle and keeps the grid so the
 * checks can read cells through the ShopGrids helpers. tree() fetches the category tree through
 * HttpClient, so a test can open the screen with a category parcel the same way the classify tab
 * would. The tests cover the tab row, the all-channels menu, sorting, paging, adding a product to
 * the store and opening the group-buy page, plus the coupon mode, which has no tabs.
 */
package com.zenteno.cbdmall.product;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.ShopGrids;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.main.classify.ClassifyDataBean;
import com.zenteno.cbdmall.main.mainfragment.AllChannelView;
import com.zenteno.cbdmall.main.mainfragment.ChannelListView;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.zenteno.cbdmall.ShopGrids.cell;
import static com.zenteno.cbdmall.ShopGrids.count;
import static com.zenteno.cbdmall.ShopGrids.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassifyListActivityTest extends BackendTestBase {

    private ClassifyListActivity activity;
    private GridView grid;

    private void open(Intent intent) {
        // The grid is looked up only after settle(), because every test reads it right after
        // open().
        activity = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
        Backend.settle();
        grid = activity.findViewById(R.id.classify_list_grid);
    }

    /** The category tree as the classify tab has it. */
    private List<ClassifyDataBean> tree() {
        // The callback only appends to this list. After settle() the first entry is the reply; on
        // failure nothing is added, and get(0) then throws and fails the test.
        final List<String> reply = new ArrayList<>();
        HttpClient.getInstance(RuntimeEnvironment.getApplication()).requestAsyn("CategoryNavFilter", 1, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                reply.add(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
        Backend.settle();
        // The reply is read as DATA.CATEGORIES and parsed into ClassifyDataBean, the type the
        // activity expects in the "parcel" extra.
        return JSON.parseArray(JSON.parseObject(reply.get(0)).getJSONObject("DATA").getString("CATEGORIES"), ClassifyDataBean.class);
    }

    private List<String> placeholder() {
        List<String> texts = new ArrayList<>();
        FrameLayout wrap = activity.findViewById(R.id.classify_activity_wrap);
        // Starts at index 1 to skip the first child of classify_activity_wrap. Only views layered
        // above it are read, so an empty list means no placeholder is showing.
        for (int i = 1; i < wrap.getChildCount(); i++) {
            ShopGrids.collect(wrap.getChildAt(i), texts);
        }
        return texts;
    }

    @Test
    public void aCategoryWithManyChildrenScrollsItsTabsAndTheAllChannelsMenuSwitchesThem() {
        // Opened on the first top-level category with "index" 2. The current position is 2, and
        // since that tab has no products the "暂无数据" placeholder shows.
        open(new Intent().putExtra("parcel", tree().get(0)).putExtra("index", 2));
        assertEquals("服饰", ((TextView) activity.findViewById(R.id.normal_bar_title)).getText().toString());
        ChannelListView channels = activity.findViewById(R.id.classify_channel_view);
        assertEquals(2, channels.getCurrentPosition());
        assertEquals(Arrays.asList("暂无数据"), placeholder());

        ((TextView) channels.findViewWithTag(0)).performClick();
        Backend.settle();
        // Choosing tab 0 loads products, and the placeholder layer goes away (empty list).
        assertEquals(Arrays.asList(), placeholder());
        assertEquals(2, count(grid));
        assertEquals("轻薄羽绒服", cell(grid, 0).get(0));

        activity.findViewById(R.id.channel_list_arrow_view).performClick();
        ViewGroup content = activity.findViewById(R.id.classify__wrap_content_view);
        // The all-channels menu is added as the last child of the content view.
        AllChannelView menu = (AllChannelView) content.getChildAt(content.getChildCount() - 1);
        // Idling the main looper for one second runs the menu's posted work before its grid is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GridView menuGrid = (GridView) menu.getChildAt(1);
        // The menu grid offers 5 channels.
        assertEquals(5, menuGrid.getAdapter().getCount());
        // Picking menu item 1 removes the menu (its parent becomes null) and moves the tab row to
        // position 1, which again has no products.
        menuGrid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Backend.settle();
        assertTrue(menu.getParent() == null);
        assertEquals(1, channels.getCurrentPosition());
        assertEquals(Arrays.asList("暂无数据"), placeholder());
    }

    @Test
    public void aSubCategoryWithFewChildrenSharesTheWidthEqually() {
        // A sub-category with two children, opened at index 1. Each tab gets layout weight 1, so
        // the two share the width equally, and index 1 selects "音箱".
        open(new Intent().putExtra("parcel", tree().get(1).getCHILDREN().get(0)).putExtra("index", 1));
        ChannelListView channels = activity.findViewById(R.id.classify_channel_view);
        assertEquals(2, channels.getChildCount());
        assertEquals(1f, ((android.widget.LinearLayout.LayoutParams) channels.getChildAt(0).getLayoutParams()).weight, 0);
        assertEquals("音箱", ((TextView) channels.getChildAt(channels.getCurrentPosition())).getText().toString());
        assertEquals("数码影音", ((TextView) activity.findViewById(R.id.normal_bar_title)).getText().toString());
    }

    @Test
    public void aCategoryIdSortsPagesAddsToTheStoreAndOpensTheGroupBuyPage() throws Exception {
        // Signed in as U1002, whose add-to-store icon is tapped below.
        signIn("U1002");
        open(new Intent().putExtra("classifyId", "31").putExtra("title", "厨房用品"));
        assertEquals(3, count(grid));
        ((ViewGroup) activity.findViewById(R.id.classify_sort_view)).getChildAt(3).performClick();
        Backend.settle();
        assertEquals(Arrays.asList("陶瓷马克杯", "釉下彩，可进微波炉", "¥49"), cell(grid, 0));
        // Pulling with false ends with the "没有更多数据" toast, so paging stops after the three
        // products.
        pull((PullToRefreshLayout) activity.findViewById(R.id.classify_list_refresh), false);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // getView with a null convertView builds a fresh cell for position 1. The icon is clicked
        // on that cell, not on a laid-out grid child.
        View addIcon = grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_add_to_shop);
        addIcon.performClick();
        Backend.settle();
        // Adding one product creates one member_store_products row.
        assertEquals(1, backend.server.table("member_store_products").size());

        grid.performItemClick(null, 0, 0);
        Backend.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssembleProductActivity.class.getName(), next.getComponent().getClassName());
        // Tapping cell 0 starts AssembleProductActivity and passes the product id "202" as "id".
        assertEquals("202", next.getStringExtra("id"));
    }

    @Test
    public void aCouponListsItsProductsWithoutTabsOrPaging() {
        // The "coupon" extra lists three comma-separated ids, and the grid shows three cells. The
        // tab row is hidden in this mode.
        open(new Intent().putExtra("coupon", "101,104,106").putExtra("title", "满300减30"));
        assertEquals("满300减30", ((TextView) activity.findViewById(R.id.normal_bar_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.classify_channel_view).getVisibility());
        assertEquals(3, count(grid));
        // subList(1, 4) drops each cell's first text and keeps name, description and price, here
        // for the third cell.
        assertEquals(Arrays.asList("羊毛围巾", "澳洲美利奴羊毛", "169"), cell(grid, 2).subList(1, 4));
    }
}
