/*
 * Robolectric tests for ProductActivity, the product page with three pager pages, a size/colour
 * popup and a bottom bar. open starts the page with an "id" extra and settles the backend. The
 * other helpers read texts, tap views, find the next started activity and pick chips in the popup.
 * add inserts rows into the backend's tables so a test can start from a stored favourite or coupon
 * before signing in and reopening. Each test checks screen state, toasts, started intents and the
 * backend tables, for signed-out users, U1001 and the shop owner U1002.
 */
package com.zenteno.cbdmall.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ImageTitleBtn;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.tf.PresaleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest extends BackendTestBase {

    /** As the start command opens it: with the product id. */
    private static ProductActivity open(String id) {
        // Opened the way the start command opens it, with only the product id. An empty id is
        // refused with a toast, as the first test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("id", id);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Backend.settle();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String favorite(Activity activity) {
        // The favourite button's label is "收藏" or "取消收藏", depending on whether the product is
        // stored as a favourite.
        return ((ImageTitleBtn) activity.findViewById(R.id.product_favorite_btn)).getTextView().getText().toString();
    }

    /** Taps the chip of that title in the open size/colour popup. */
    private static void chip(View popup, int wrapId, String title) {
        // Unlike the chip helper in TFProductActivityTest, this one clicks every child whose text
        // matches and does nothing when none matches.
        ViewGroup wrap = popup.findViewById(wrapId);
        for (int i = 0; i < wrap.getChildCount(); i++) {
            if (title.equals(((TextView) wrap.getChildAt(i)).getText().toString())) {
                wrap.getChildAt(i).performClick();
            }
        }
    }

    private static View page(ViewPager pager, Class<?> type) {
        // Returns the first pager child of that type, or null when the pager has not created that
        // page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private JSONObject add(String table, String... keyValues) {
        // Passing true makes the fastjson object keep insertion order. Every value is stored as a
        // string, and the arguments must come in key/value pairs, or keyValues[i + 1] runs past
        // the end.
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        backend.server.table(table).add(row);
        return row;
    }

    @Test
    public void threePagesFollowTheTabsAndSwipesTheInfoRowsOpenTheirViewsAndAnEmptyIdIsRefused() throws Exception {
        ProductActivity activity = open("101");
        ViewPager pager = activity.findViewById(R.id.product_view_pager);
        ViewGroup segment = activity.findViewById(R.id.product_segment);
        // Three pages; the checks below reach them through the segment, setCurrentItem and the
        // info rows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("轻薄羽绒服", text(activity, R.id.product_info_name));
        assertEquals("¥399", text(activity, R.id.product_info_price));

        segment.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The image list page holds a container two levels down with one child per product image,
        // two for product 101.
        ViewGroup images = (ViewGroup) ((ViewGroup) ((ViewGroup) page(pager, ProductImageListView.class)).getChildAt(0)).getChildAt(0);
        assertEquals(2, images.getChildCount());

        // setCurrentItem stands for a swipe. The segment must follow it, so tab 2 becomes selected
        // and tab 1 is no longer selected.
        pager.setCurrentItem(2);
        Backend.settle();
        assertTrue(segment.getChildAt(2).isSelected() && !segment.getChildAt(1).isSelected());
        View appraisals = page(pager, ProductAppraiseTable.class);
        assertTrue(((TextView) appraisals.findViewById(R.id.comment_main_more)).getText().toString().contains("没有更多评价"));

        // The appraise row jumps to page 2, the chart row opens a ShowImageDialog, and the detail
        // row opens a popup that its own back button closes.
        activity.findViewById(R.id.product_info_appraise_row).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.product_info_chart_row).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowImageDialog);
        activity.findViewById(R.id.product_info_detail_row).performClick();
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        detail.getContentView().findViewById(R.id.product_image_list_back).performClick();
        assertFalse(detail.isShowing());
        ((ViewGroup) activity.findViewById(R.id.product_info_tag_wrap)).getChildAt(1).performClick();
        assertEquals(ShopActivity.class.getName(), started(activity).getComponent().getClassName());

        // An empty id is refused with "商品id异常".
        open("");
        assertEquals("商品id异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenColourSizeAndCountShowOnTheInfoPageAndAShopOwnerGoesStraightToTheBag() throws Exception {
        ProductActivity activity = open("101");
        tap(activity, R.id.product_info_size_row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View chooser = popup.getContentView();
        chip(chooser, R.id.product_item_colors, "白色");
        // Once 白色 is chosen, the second size chip is disabled.
        assertFalse(((ViewGroup) chooser.findViewById(R.id.product_item_sizes)).getChildAt(1).isEnabled());
        chip(chooser, R.id.product_item_sizes, "S");
        // One plus takes the count from 1 to 2, so the info row reads "已选：白色 S ×2" after ensure
        // closes the popup.
        chooser.findViewById(R.id.product_item_plus).performClick();
        chooser.findViewById(R.id.product_item_ensure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("已选：白色 S ×2", text(activity, R.id.product_info_size));
        // Choosing a spec while signed out starts no other screen.
        assertNull(started(activity));

        signIn("U1002");
        activity = open("101");
        // When signed in as U1002, the first child of product_bottom_view is the owner bar. Its
        // child 1 opens the chooser, and its child 2 shows the share earnings checked in the last
        // test.
        ViewGroup ownerBar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.product_bottom_view)).getChildAt(0);
        ownerBar.getChildAt(1).performClick();
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        chip(chooser, R.id.product_item_colors, "红色");
        chip(chooser, R.id.product_item_sizes, "M");
        tap(chooser, R.id.product_item_bag);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The cart row stores the chosen variant's product id (10132 for red M) and records the
        // owner as SHARE_USER_ID.
        JSONObject cart = (JSONObject) backend.server.table("carts").get(0);
        assertEquals(10132, cart.getIntValue("PRODUCT_ID"));
        assertEquals("U1002", cart.getString("SHARE_USER_ID"));
    }

    /**
     * Overload for views that are not activities, such as popup content or a coupon list row.
     */
    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        Backend.settle();
    }

    @Test
    public void theStarShowsTheStoredFavouriteAndTogglesItThroughTheBackend() throws Exception {
        ProductActivity activity = open("101");
        tap(activity, R.id.product_favorite_btn);
        // Signed out, the star starts the login screen instead of changing anything.
        assertEquals(TFLoginActivity.class.getName(), started(activity).getComponent().getClassName());

        // A stored favourite for U1001 makes the freshly opened page show "取消收藏".
        add("favorites", "USER_ID", "U1001", "PRODUCT_CLS_ID", "101", "FAVORITE_TYPE", "2");
        signIn("U1001");
        activity = open("101");
        assertEquals("取消收藏", favorite(activity));
        toggleFavorite(activity, "取消收藏成功", "收藏", 0);
        toggleFavorite(activity, "收藏成功", "取消收藏", 1);
    }

    private void toggleFavorite(Activity activity, String toast, String label, int stored) {
        // Each tap flips the label, shows the matching toast and removes or adds the row in the
        // favorites table.
        tap(activity, R.id.product_favorite_btn);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(label, favorite(activity));
        assertEquals(stored, backend.server.table("favorites").size());
    }

    @Test
    public void signingInAfterThePageLoadedThenTappingTheStarAddsTheFavourite() throws Exception {
        ProductActivity activity = open("101");
        // Signing in after the page has loaded is enough: the tap that follows adds the favourite
        // without reopening the page.
        signIn("U1001");
        toggleFavorite(activity, "收藏成功", "取消收藏", 1);
    }

    @Test
    public void theCouponRowShowsTheUsersCouponAndTheDialogFetchesOne() throws Exception {
        ProductActivity activity = open("101");
        activity.findViewById(R.id.product_info_coupon_row).performClick();
        // Signed out, fetching from the coupon dialog closes it and starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.product_coupon_fetch).performClick();
        assertEquals(TFLoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        add("userCoupons", "USER_ID", "U1001", "COUPON_ID", "1");
        signIn("U1001");
        activity = open("101");
        // With coupon 1 already stored for U1001, the row shows its title.
        assertEquals("已领取：满300减30", text(activity, R.id.product_info_coupon));
        activity.findViewById(R.id.product_info_coupon_row).performClick();
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.product_coupon_list);
        // The coupon already held is listed first, and its fetch button is disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.product_coupon_fetch).isEnabled());
        tap(list.getChildAt(1), R.id.product_coupon_fetch);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Fetching the second coupon updates the row, relabels the button "已领取" and adds a second
        // userCoupons row.
        assertEquals("已领取：全场满99减5", text(activity, R.id.product_info_coupon));
        assertEquals("已领取", ((TextView) list.getChildAt(1).findViewById(R.id.product_coupon_fetch)).getText().toString());
        assertEquals(2, backend.server.table("userCoupons").size());
    }

    @Test
    public void bagAndBuyCarryTheLineAndEventAndTheOtherButtonsLeadOn() throws Exception {
        signIn("U1001");
        ProductActivity activity = open("102");
        tap(activity, R.id.product_addShopbag_btn);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        JSONObject cart = (JSONObject) backend.server.table("carts").get(0);
        // Product 102 is a seckill product, so the cart line is priced at 199.
        assertEquals(10241, cart.getIntValue("PRODUCT_ID"));
        assertEquals(199, cart.getIntValue("PRICE"));
        tap(activity, R.id.product_buy_btn);
        Intent order = started(activity);
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // For seckill, buying passes the extra "seckill" and a "settle" list: first the shop, then
        // the product with its seckill detail id and quantity 1.
        assertEquals("seckill", order.getStringExtra("seckill"));
        ArrayList<Parcelable> settle = order.getParcelableArrayListExtra("settle");
        assertEquals("优选生活馆", ((ShopInfo) settle.get(0)).getStoreName());
        assertEquals(501, ((ProductInfo) settle.get(1)).getMIAOSHA_DETAIL_ID());
        assertEquals(1, ((ProductInfo) settle.get(1)).getQTY());

        activity.findViewById(R.id.product_store_btn).performClick();
        assertEquals("2", started(activity).getStringExtra("id"));
        activity.findViewById(R.id.product_main_menu).performClick();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        activity.findViewById(R.id.product_server_btn).performClick();
        // The service button leaves a KeFuHelper log entry that names the product and its id.
        assertTrue(ShadowLog.getLogsForTag("KeFuHelper").get(0).msg.contains("真无线蓝牙耳机 (102)"));
        activity.findViewById(R.id.product_top_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity = open("103");
        // For a presale, the buy button reads "支付定金", the bag button adds nothing (the cart stays
        // at one row), and buy passes a PresaleInfo with a deposit of 50.
        assertEquals("支付定金", text(activity, R.id.product_buy_btn));
        tap(activity, R.id.product_addShopbag_btn);
        assertEquals(1, backend.server.table("carts").size());
        tap(activity, R.id.product_buy_btn);
        PresaleInfo presale = started(activity).getParcelableExtra("presale");
        assertEquals(50, presale.getPresaleDeposit(), 0);

        // For an unknown id, a toast says the product is gone. Afterwards the store button shows
        // "商品异常", and share, service, bag and buy start nothing and leave the cart unchanged.
        activity = open("999");
        assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.product_store_btn).performClick();
        assertEquals("商品异常", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.product_top_share).performClick();
        activity.findViewById(R.id.product_server_btn).performClick();
        tap(activity, R.id.product_addShopbag_btn);
        tap(activity, R.id.product_buy_btn);
        assertNull(started(activity));
        assertEquals(1, backend.server.table("carts").size());
    }

    /** The order screen as the page's buy button opens it: its total line. */
    private static String orderTotal(ProductActivity activity) {
        tap(activity, R.id.product_buy_btn);
        // Starts OrderConfirmActivity from the intent the buy tap produced and returns its total
        // line.
        return text(Robolectric.buildActivity(OrderConfirmActivity.class, started(activity)).setup().get(), R.id.order_confirm_total);
    }

    @Test
    public void theBagAndTheOrderAreChargedThePriceTheSizePopupAndThePageShow() throws Exception {
        signIn("U1001");
        ProductActivity activity = open("101");
        tap(activity, R.id.product_info_size_row);
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Size L with one plus: the popup, the info row and the stored cart price all show 419,
        // and the order totals 2 × 419 = 838.
        chip(chooser, R.id.product_item_sizes, "L");
        chooser.findViewById(R.id.product_item_plus).performClick();
        assertEquals("¥419", ((TextView) chooser.findViewById(R.id.product_item_price)).getText().toString());
        chooser.findViewById(R.id.product_item_ensure).performClick();
        assertEquals("¥419", text(activity, R.id.product_info_price));
        tap(activity, R.id.product_addShopbag_btn);
        assertEquals(419, ((JSONObject) backend.server.table("carts").get(0)).getIntValue("PRICE"));
        assertEquals("共2件  合计：¥838", orderTotal(activity));

        activity = open("103");
        // For the presale, deposit 50 plus balance 249 gives the 299 charged for one item.
        assertEquals("定金 ¥50 尾款 ¥249", text(activity, R.id.product_info_price));
        assertEquals("共1件  合计：¥299", orderTotal(activity));
    }

    @Test
    public void aShopOwnerEarnsOnTheSeckillPresaleOrSalePrice() throws Exception {
        signIn("U1002");
        // Pairs of product id and expected earnings: the sale price for 101, the seckill price for
        // 102, the presale price for 103 and 169 for 106.
        String[][] cases = {{"101", "399"}, {"102", "199"}, {"103", "299"}, {"106", "169"}};
        for (String[] c : cases) {
            ProductActivity activity = open(c[0]);
            ViewGroup ownerBar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.product_bottom_view)).getChildAt(0);
            assertEquals("分享赚 ¥" + c[1], ((TextView) ownerBar.getChildAt(2)).getText().toString());
        }
    }
}
