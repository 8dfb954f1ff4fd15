/*
 * Checks the group-buy product page, AssembleProductActivity. It covers prices and spec, the open
 * groups with their own countdowns, the detail tabs and the rotating notices. It also covers
 * buying alone or as a group, sharing, and joining a group from the page or from the all-groups
 * overlay. Each test starts the page with GroupBuyScreens.start and reads its view tree with
 * texts, withText and all, which find views by their text or class. Tests that change timing or
 * stock edit the server's data before starting the page again.
 */
package com.zenteno.cbdmall.groupbuy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.module.comment.NewAppraiseActivity;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.product.tf.ProductAssembelUserListView;
import com.zenteno.cbdmall.product.tf.ProductAssembleUserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.all;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.endGroupIn;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.start;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.texts;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group-buy product page, started as the product lists start it (extra "id"), on the
 * stand-in's group-buy product 201: 3-person groups at ¥79 (¥129 alone), three groups open.
 */
@RunWith(RobolectricTestRunner.class)
public class AssembleProductActivityTest extends BackendTestBase {

    @Test
    public void showsPricesSpecOpenGroupsTabsAndRotatingNotices() {
        AssembleProductActivity page = start(AssembleProductActivity.class, "id", "201");
        View root = page.getWindow().getDecorView();
        // Checks only that each text is present somewhere, not its order.
        assertTrue(texts(root).containsAll(Arrays.asList("珊瑚绒毛毯", "拼团价：¥79/件", "¥199", "3人团",
                "已选：灰色 200x230cm x1", "3个团正在拼，可直接参与", "查看更多", "商品评价(1)", "三人拼团很快就成了，毯子厚实。",
                "单独购买 ¥129", "拼团价 ¥79")));
        // The ¥199 price is drawn struck through.
        assertTrue(withText(root, "¥199").getPaint().isStrikeThruText());

        // One ProductAssembleUserView per open group, each with its own countdown.
        List<ProductAssembleUserView> groups = all(root, ProductAssembleUserView.class);
        assertEquals(3, groups.size());
        List<String> first = texts(groups.get(0));
        assertEquals(Arrays.asList("店主阿明", "还差1人拼成"), first.subList(0, 2));
        // The patterns allow for a minute boundary passing during the run. The first group has
        // about 25 minutes left, the third group over 21 hours.
        assertTrue(first.get(2).matches("剩余 00:2[45]:\\d\\d"));
        assertTrue(texts(groups.get(2)).get(2).matches("剩余 21:[34]\\d:\\d\\d"));

        ListView list = page.findViewById(R.id.assemble_product_list_view);
        // Header views are subtracted so that only the tab's rows count. The tab shown at first
        // has two rows, 尺码参考 has one, and 常见问题 has two.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        withText(root, "尺码参考").performClick();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        withText(root, "常见问题").performClick();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // The link to all comments opens the appraisal list with this product's id.
        page.findViewById(R.id.product_appraise_all).performClick();
        Intent appraise = shadowOf(page).getNextStartedActivity();
        assertEquals(NewAppraiseActivity.class.getName(), appraise.getComponent().getClassName());
        assertEquals("201", appraise.getStringExtra("id"));

        TextView notice = page.findViewById(R.id.assemble_notify_text);
        assertEquals("小林 20分钟前开了一个团", notice.getText().toString());
        // The notice line moves to its next entry within three seconds of idle time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("小林 40分钟前参加了拼团", notice.getText().toString());

        // Product 202 has a single open group, and then the more link is not shown.
        View single = start(AssembleProductActivity.class, "id", "202").getWindow().getDecorView();
        assertEquals(1, all(single, ProductAssembleUserView.class).size());
        assertNull(withText(single, "查看更多"));
    }

    @Test
    public void groupsDropOutOneByOneAsTheirTimeRunsOut() throws Exception {
        View root = start(AssembleProductActivity.class, "id", "201").getWindow().getDecorView();
        assertEquals(3, all(root, ProductAssembleUserView.class).size());
        long set = System.currentTimeMillis();
        // Two groups are set to end 6 s and 7 s from now. The page is started again so that it
        // reads those end times.
        endGroupIn(backend.server, 9002, 6000);
        endGroupIn(backend.server, 9005, 7000);
        root = start(AssembleProductActivity.class, "id", "201").getWindow().getDecorView();
        assertEquals(3, all(root, ProductAssembleUserView.class).size());

        // Sleeps in real time until just past the later end, then lets the timers tick. Both
        // groups drop out, and only the group still short two people stays.
        Thread.sleep(Math.max(0, set + 7100 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<ProductAssembleUserView> left = all(root, ProductAssembleUserView.class);
        assertEquals(1, left.size());
        assertEquals("还差2人拼成", texts(left.get(0)).get(1));
        assertTrue(texts(left.get(0)).get(2).startsWith("剩余 02:"));
    }

    @Test
    public void buyingAloneOrStartingAGroupOpensTheOrderAtThatPrice() throws Exception {
        signIn("U1001");
        AssembleProductActivity page = start(AssembleProductActivity.class, "id", "201");

        // Both purchases go through the spec dialog, whose price shows which path was taken.
        Intent alone = confirmSpec(page, R.id.assemble_buy_straight, "¥129");
        assertEquals(OrderConfirmActivity.class.getName(), alone.getComponent().getClassName());
        assertFalse(alone.hasExtra("assemble"));
        // The settle list carries the ProductInfo at index 1 and a map holding the price string at
        // index 2.
        ArrayList<?> settle = alone.getParcelableArrayListExtra("settle");
        // Buying alone uses the ¥129 price and adds no assemble extra.
        assertEquals("129.0", ((ProductInfo) settle.get(1)).getPRICE());
        assertEquals("129", ((Map<?, ?>) settle.get(2)).get("price"));
        assertNotNull(alone.getParcelableExtra("addressBean"));

        // A group purchase marks the intent with assemble and carries the chosen spec and the
        // group price of 79.
        Intent group = confirmSpec(page, R.id.assemble_buy_group, "¥79");
        assertEquals("assemble", group.getStringExtra("assemble"));
        settle = group.getParcelableArrayListExtra("settle");
        assertEquals("200x230cm", ((ProductInfo) settle.get(1)).getSPEC_NAME());
        assertEquals(79, ((ProductInfo) settle.get(1)).getAssemblePrice(), 0);
        assertEquals("79", ((Map<?, ?>) settle.get(2)).get("price"));
    }

    @Test
    public void signedOutStartingAGroupOpensSignIn() {
        // Not signed in, because signIn is never called, the group button leads to the login page
        // instead of the order.
        AssembleProductActivity page = start(AssembleProductActivity.class, "id", "201");
        Intent next = confirmSpec(page, R.id.assemble_buy_group, "¥79");
        assertEquals(TFLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps a buy button and confirms the spec dialog it opens, which shows that price. */
    private static Intent confirmSpec(AssembleProductActivity page, int button, String price) {
        page.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if the button opened a dialog showing a different price.
        assertEquals(price, ((TextView) dialog.findViewById(R.id.product_dialog_price)).getText().toString());
        dialog.findViewById(R.id.product_dialog_confirm).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /** Taps the title bar's share button, which is there before the detail loads. */
    private static void share(AssembleProductActivity page) {
        ((ViewGroup) page.findViewById(R.id.normal_bar_extra_wrap)).getChildAt(1).performClick();
    }

    @Test
    public void shareIsSafeWithoutTheDetailAndSharesASoldOutProductAtItsGroupPrice() {
        // The server has no product with this id, so the share tap happens with no detail loaded.
        // The test only requires that it does not throw.
        share(start(AssembleProductActivity.class, "id", "999"));

        // Marks every size of product 202 as fully sold by setting SALE_QTY to LIST_QTY.
        for (Object row : backend.server.table("products")) {
            if (((JSONObject) row).getIntValue("ID") == 202) {
                for (Object size : ((JSONObject) row).getJSONArray("SIZE_ARR")) {
                    ((JSONObject) size).put("SALE_QTY", ((JSONObject) size).get("LIST_QTY"));
                }
            }
        }
        share(start(AssembleProductActivity.class, "id", "202"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Even when the product is sold out, the share dialog still opens with its share targets.
        assertTrue(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("微信好友"));
    }

    @Test
    public void applyingToAGroupHereOrInAllGroupsOpensItsPage() {
        AssembleProductActivity page = start(AssembleProductActivity.class, "id", "201");
        View root = page.getWindow().getDecorView();
        // The second group's join button opens MineAssembleActivity with that group's id, 9001, in
        // the assemble extra.
        all(root, ProductAssembleUserView.class).get(1).findViewById(R.id.assemble_user_apply).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MineAssembleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("assemble"));

        ((View) withText(root, "查看更多").getParent()).performClick();
        // Tapping the more link's parent adds the overlay, which lists all three groups.
        ProductAssembelUserListView overlay = all(root, ProductAssembelUserListView.class).get(0);
        List<ProductAssembleUserView> listed = all(overlay, ProductAssembleUserView.class);
        assertEquals(3, listed.size());
        listed.get(2).findViewById(R.id.assemble_user_apply).performClick();
        assertEquals("9005", shadowOf(page).getNextStartedActivity().getStringExtra("assemble"));
        // Joining from the overlay also removes the overlay.
        assertTrue(all(root, ProductAssembelUserListView.class).isEmpty());

        ((View) withText(root, "查看更多").getParent()).performClick();
        // Cleared so the null check below sees only what the close tap started.
        shadowOf(page).clearNextStartedActivities();
        all(root, ProductAssembelUserListView.class).get(0).findViewById(R.id.assemble_list_close).performClick();
        assertTrue(all(root, ProductAssembelUserListView.class).isEmpty());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
