/*
 * Tests the group page, MineAssembleActivity, on the server's group rows. Each test signs a user
 * in, starts the page with GroupBuyScreens, and reads the header texts inside the page's list
 * view. Tests then click buttons and check the dialog or intent that follows. Some tests edit the
 * server's tables, or wrap a server function, while the page runs, so they can control group end
 * times, when a group appears and how often the page asks for it. The lifecycle tests keep the
 * page's controller so they can pause and destroy it, then idle the main looper to show nothing
 * keeps running.
 */
package com.zenteno.cbdmall.groupbuy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.product.tf.ProductArticleItem;
import com.zenteno.cbdmall.server.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.endGroupIn;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.opened;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.start;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.texts;
import static com.zenteno.cbdmall.groupbuy.GroupBuyScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group page, started as the group-buy product page starts it (extra "assemble", the group's
 * id) and as an order's payment does ("id" the order, "type" "open"), on the stand-in's groups:
 * 9001 and 9002 running (3-person groups of U1002, U1001 joined 9002), 9003 ended unfilled, 9006
 * full.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAssembleActivityTest extends BackendTestBase {

    /**
     * The header views sit inside the list view, so walking this view also reaches the header
     * texts.
     */
    private static View header(MineAssembleActivity page) {
        return page.findViewById(R.id.mine_assemble_list_view);
    }

    /**
     * The join path: the running group 9001 is shown with its countdown, and joining passes
     * through the spec dialog to OrderConfirmActivity.
     */
    @Test
    public void aRunningGroupCountsDownAndJoiningOpensTheGroupOrder() throws Exception {
        signIn("U1001");
        // (((24 + 1) * 60 + 1) * 60 + 30) * 1000 = 90,090,000 ms, which is 1 day, 1 hour, 1 minute
        // and 30 seconds. The countdown therefore shows "1天" and "01" below.
        endGroupIn(backend.server, 9001, (((24 + 1) * 60 + 1) * 60 + 30) * 1000L);
        MineAssembleActivity page = start(MineAssembleActivity.class, "assemble", "9001");
        View root = header(page);
        // containsAll ignores order and any extra texts, so this checks only that each listed
        // label is shown somewhere in the header.
        assertTrue(texts(root).containsAll(Arrays.asList("珊瑚绒毛毯", "3人团", "¥79", "¥199", "团长",
                "仅剩2个名额  剩余", "1天", "01", "立即参团")));
        // Three children in the member wrap, as many as the "3人团" size shown above.
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.mine_assemble_header_user_wrap)).getChildCount());
        // Step one colored banner_red marks a running group. The full and failed tests below check
        // steps two and three the same way.
        assertEquals(page.getResources().getColor(R.color.banner_red),
                ((TextView) page.findViewById(R.id.mine_assemble_header_step_one)).getCurrentTextColor());

        withText(root, "立即参团").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¥79", ((TextView) dialog.findViewById(R.id.product_dialog_price)).getText().toString());
        // The spec chip is looked up by its label inside the dialog's spec area, so it must be
        // visible text there.
        withText(dialog.findViewById(R.id.product_dialog_specs), "200x230cm").performClick();
        dialog.findViewById(R.id.product_dialog_confirm).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("assemble", order.getStringExtra("assemble"));
        // The order screen gets a list: item 1 is the chosen ProductInfo, with its price as the
        // string "79.0", and item 2 is a map whose price is "79". Item 0 is not checked.
        ArrayList<?> settle = order.getParcelableArrayListExtra("settle");
        assertEquals("200x230cm", ((ProductInfo) settle.get(1)).getSPEC_NAME());
        assertEquals("79.0", ((ProductInfo) settle.get(1)).getPRICE());
        assertEquals("79", ((Map<?, ?>) settle.get(2)).get("price"));
    }

    @Test
    public void membersInviteInsteadOfJoiningAndTheOwnersInviteIsTheGroupShare() throws Exception {
        signIn("U1001");
        // U1001 is a member of 9002, so the page shows "我" and the invite button, and no join
        // button.
        List<String> shown = texts(header(start(MineAssembleActivity.class, "assemble", "9002")));
        assertTrue(shown.containsAll(Arrays.asList("团长", "我", "仅剩1个名额  剩余", "邀请好友参团")));
        assertFalse(shown.contains("立即参团"));

        // Signing in as the owner, U1002, shows the success string. Pressing invite opens the
        // share dialog.
        signIn("U1002");
        MineAssembleActivity page = start(MineAssembleActivity.class, "assemble", "9002");
        assertTrue(texts(header(page)).containsAll(Arrays.asList(page.getString(R.string.assemble_success),
                "仅剩1个名额  剩余", "邀请好友参团")));
        withText(header(page), "邀请好友参团").performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(texts(share.getWindow().getDecorView()).contains("邀请参团"));
    }

    @Test
    public void fullAndFailedGroupsShowTheirStateAndOfferMoreGroups() throws Exception {
        signIn("U1001");
        // 9006 is full, so it shows success and the ship-time note, and "更多拼团" leads to
        // GroupBuyActivity.
        MineAssembleActivity full = start(MineAssembleActivity.class, "assemble", "9006");
        assertTrue(texts(header(full)).containsAll(Arrays.asList("拼团成功", "成团后，预计1-3个工作日发货", "团长", "我", "更多拼团")));
        assertEquals(full.getResources().getColor(R.color.banner_red),
                ((TextView) full.findViewById(R.id.mine_assemble_header_step_two)).getCurrentTextColor());
        withText(header(full), "更多拼团").performClick();
        assertEquals(GroupBuyActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());

        // 9003 ended without filling: the failure texts replace the slots-left countdown.
        MineAssembleActivity failed = start(MineAssembleActivity.class, "assemble", "9003");
        List<String> shown = texts(header(failed));
        assertTrue(shown.containsAll(Arrays.asList("拼团失败，已成功退款", "拼团时间已结束", "更多拼团")));
        assertFalse(shown.contains("仅剩2个名额  剩余"));
        assertEquals(failed.getResources().getColor(R.color.banner_red),
                ((TextView) failed.findViewById(R.id.mine_assemble_header_step_three)).getCurrentTextColor());
    }

    @Test
    public void afterPayingTheOpenPageWaitsForTheGroupAndBackClosesThePageBelow() throws Exception {
        signIn("U1001");
        // This page is built directly, not with start, so the test keeps its controller. It is
        // paused to stand for a page covered by the one opened after paying.
        ActivityController<MineAssembleActivity> below = Robolectric.buildActivity(MineAssembleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineAssembleActivity.class).putExtra("assemble", "9001")).setup();
        Backend.settle();
        below.pause();
        // Opened by order id A901001 with type "open". No group holds that order yet, so the
        // header has no text at all.
        MineAssembleActivity page = start(MineAssembleActivity.class, "id", "A901001", "type", "open");
        assertTrue(texts(header(page)).isEmpty());

        // A group whose only member holds order A901001 is added now. The header fills only if the
        // page asks again within the 500 ms of main-looper time idled next.
        backend.server.table("assembleGroups").add(JSON.parseObject("{\"ID\":9010,\"ASSEMBLE_ID\":1,"
                + "\"END_TIME\":\"2099-01-01 00:00:00\",\"MEMBERS\":[{\"USER_ID\":\"U1001\",\"ORDER_ID\":\"A901001\","
                + "\"JOIN_TIME\":\"2024-01-01 00:00:00\"}]}"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Backend.settle();
        assertTrue(texts(header(page)).containsAll(Arrays.asList(page.getString(R.string.assemble_success),
                "仅剩2个名额  剩余", "邀请好友参团", "团长", "成团后，预计1-3个工作日发货")));

        // Back on the open page finishes it, and the covered page finishes once it is resumed.
        page.findViewById(R.id.normal_bar_left).performClick();
        assertTrue(page.isFinishing());
        below.resume();
        assertTrue(below.get().isFinishing());
    }

    @Test
    public void leavingARunningGroupStopsItsCountdown() throws Exception {
        signIn("U1001");
        ActivityController<MineAssembleActivity> page = opened(MineAssembleActivity.class, "assemble", "9001");
        TextView seconds = page.get().findViewById(R.id.mine_assemble_header_second);
        // After destroy the seconds view is cleared and 3 s are idled. If a countdown were still
        // ticking, it would have rewritten the field.
        page.pause().stop().destroy();
        seconds.setText("");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", seconds.getText().toString());
    }

    @Test
    public void anOpenPageByGroupIdWaitsForThatGroupAndStopsAsking() throws Exception {
        signIn("U1001");
        // One-element arrays, so the lambda below can change them. asked counts calls to the
        // filter, and delay slows each call.
        int[] asked = {0};
        long[] delay = {0};
        MallServer.Function filter = backend.server.function("AssembleActivityFilter");
        // The wrapper counts and delays each call, then hands it to the original function, so
        // answers are unchanged.
        backend.server.register("AssembleActivityFilter", (req, user) -> {
            asked[0]++;
            LockSupport.parkNanos(delay[0]);
            return filter.call(req, user);
        });
        // Group 9010 does not exist when the page starts. It is added with a U1002 owner and
        // ASSEMBLE_ID 2, so U1001 then sees a 2-person mug group with a join button.
        MineAssembleActivity page = start(MineAssembleActivity.class, "assemble", "9010", "type", "open");
        backend.server.table("assembleGroups").add(JSON.parseObject("{\"ID\":9010,\"ASSEMBLE_ID\":2,"
                + "\"END_TIME\":\"2099-01-01 00:00:00\",\"MEMBERS\":[{\"USER_ID\":\"U1002\",\"ORDER_ID\":\"A901001\","
                + "\"JOIN_TIME\":\"2024-01-01 00:00:00\"}]}"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Backend.settle();
        assertTrue(texts(header(page)).containsAll(Arrays.asList("陶瓷马克杯", "2人团", "立即参团")));

        // 9011 is never added, so this page would keep waiting. Once it is destroyed, 2 s of
        // idling must not raise the call count.
        ActivityController<MineAssembleActivity> waiting = opened(MineAssembleActivity.class, "assemble", "9011", "type", "open");
        waiting.pause().stop().destroy();
        int before = asked[0];
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Backend.settle();
        assertEquals(before, asked[0]);

        // With each call now taking 500 ms, the page is created and destroyed in one chain. A
        // reply arriving after destroy must not start further asking either.
        delay[0] = TimeUnit.MILLISECONDS.toNanos(500);
        Intent closing = new Intent(RuntimeEnvironment.getApplication(), MineAssembleActivity.class)
                .putExtra("assemble", "9011").putExtra("type", "open");
        Robolectric.buildActivity(MineAssembleActivity.class, closing).setup().pause().stop().destroy();
        Backend.settle();
        before = asked[0];
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Backend.settle();
        assertEquals(before, asked[0]);
    }

    @Test
    public void aDetailRowReusedBeforeItsImageArrivedGetsOnlyTheNewImageAndHeight() throws Exception {
        ByteArrayOutputStream tall = new ByteArrayOutputStream();
        // A 60x240 PNG, served below only after a 1500 ms pause.
        ImageIO.write(new BufferedImage(60, 240, BufferedImage.TYPE_INT_RGB), "png", tall);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // If interrupted, the handler returns without sending a response.
                return;
            }
            ex.sendResponseHeaders(200, tall.size());
            ex.getResponseBody().write(tall.toByteArray());
            ex.close();
        });
        slow.start();
        // The first detail image of product 201 is pointed at the slow server.
        for (Object row : backend.server.table("products")) {
            if (((JSONObject) row).getIntValue("ID") == 201) {
                ((JSONObject) row).getJSONArray("DETAIL_ARR").getJSONObject(0)
                        .put("COVER", "http://127.0.0.1:" + slow.getAddress().getPort() + "/d1.png");
            }
        }
        MineAssembleActivity page = start(MineAssembleActivity.class, "assemble", "9001");
        ListView list = page.findViewById(R.id.mine_assemble_list_view);
        // The list's adapter wraps the header, so the image rows come from the wrapped adapter.
        BaseAdapter images = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ((ProductArticleItem) images.getItem(1)).setHeight(0);
        // The same row view is bound to position 0 and then reused for position 1 before any slow
        // image has come back.
        View row = images.getView(0, null, list);
        images.getView(1, row, list);
        waitUntil(() -> ((ProductArticleItem) images.getItem(1)).getHeight() > 0);
        // Sleeping 2000 ms outlasts the 1500 ms server pause, so the late response has arrived.
        // The row must still carry item 1's height and not an earlier request's.
        Thread.sleep(2000);
        Backend.settle();
        // stop(0) closes the server without waiting for open exchanges.
        slow.stop(0);
        assertEquals(((ProductArticleItem) images.getItem(1)).getHeight(),
                row.findViewById(R.id.product_detail_item_image).getLayoutParams().height);
    }
}
