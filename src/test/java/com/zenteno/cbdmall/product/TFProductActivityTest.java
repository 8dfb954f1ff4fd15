/*
 * Robolectric tests for TFProductActivity, which shows a product's media, price, stock progress,
 * comments, shop and delivery address, and has a spec dialog and a bottom bar. texts flattens
 * every visible TextView under a view into lines, so most checks look for runs of lines in the
 * whole page. The spec dialog, bag, buy, delivery, service and share actions are driven through
 * taps and checked against toasts, started intents and backend tables. The "rules" tests edit
 * backend rows through row and netTime before opening a page, to test default specs, stock and
 * purchase limits, and seckill countdowns tied to the real clock.
 */
package com.zenteno.cbdmall.product;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ImageTitleBtn;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.pay.OrderConfirmActivity;
import com.zenteno.cbdmall.views.WeChatRecorder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TFProductActivityTest extends BackendTestBase {

    private static TFProductActivity open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), TFProductActivity.class).putExtra("id", id));
    }

    private static TFProductActivity open(Intent intent) {
        TFProductActivity activity = Robolectric.buildActivity(TFProductActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    /** Every visible text under the view, one a line. */
    private static String texts(View view) {
        // An invisible view contributes nothing, and neither does anything under it, so hidden
        // parts of the page never match.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Depth-first, parent before children. Buttons extend TextView, so their labels appear
        // too, each followed by a newline; for example, a price row gives "¥399\n¥599\n".
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String page(TFProductActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        Backend.settle();
    }

    /** The spec dialog, opened from the spec row. */
    private static Dialog specDialog(TFProductActivity activity) {
        tap(activity.getWindow().getDecorView(), R.id.product_attribute_view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the spec row did not open a dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void chip(Dialog dialog, int wrapId, String title) {
        ViewGroup wrap = dialog.findViewById(wrapId);
        // Clicks the first chip whose text matches and stops. A missing title fails the test
        // instead of being ignored.
        for (int i = 0; i < wrap.getChildCount(); i++) {
            if (((TextView) wrap.getChildAt(i)).getText().toString().equals(title)) {
                wrap.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String netTime(long offsetMillis) {
        // Formats the current time plus an offset with the default time zone. Seckill periods are
        // thus set a few seconds before or after now, and the countdowns end during a short looper
        // idle.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private JSONObject row(String table, int id) {
        // Looks a row up by its ID column. The tests edit the returned object in place before
        // opening or reloading a page.
        return row(table, "ID", String.valueOf(id));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void opensAProductWithItsMediaPriceNameProgressCommentsAndShop() {
        String page = page(open("101"));
        // Product 101's page shows, in order, the media counter 1/3, price 399, old price 599, the
        // points and shipping lines and the name. Sales, comment count and shop appear further
        // down.
        assertTrue(page, page.contains("1/3\n¥399\n¥599\n积分返还 5%\n包邮\n旗舰店好物\n轻薄羽绒服\n"));
        assertTrue(page, page.contains("已售 45/82\n"));
        assertTrue(page, page.contains("商品评价(3)\n"));
        assertTrue(page, page.contains("CBD官方旗舰店\n共 3 件商品\n"));

        String noComments = page(open("104"));
        assertTrue(noComments, noComments.contains(RuntimeEnvironment.getApplication().getString(R.string.no_appraise)));
    }

    @Test
    public void anEmptyIdLoadsNothingShareDoesNothingAndBackCloses() {
        TFProductActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), TFProductActivity.class));
        // With no id the page adds nothing to its content wrap, share opens no dialog, and back
        // finishes the activity.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.tf_product_wrap)).getChildCount());
        activity.findViewById(R.id.tf_product_share).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.tf_product_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSpecDialogChangesColourSpecAndCountAndTheLabelFollows() throws Exception {
        TFProductActivity activity = open("101");
        View root = activity.getWindow().getDecorView();
        Dialog dialog = specDialog(activity);
        // The dialog starts on the default spec, 黑色 M.
        assertEquals("已选：黑色 M", text(dialog.getWindow().getDecorView(), R.id.product_dialog_chosen));

        chip(dialog, R.id.product_dialog_colors, "红色");
        assertEquals("已选：红色 M", text(dialog.getWindow().getDecorView(), R.id.product_dialog_chosen));
        assertEquals("¥429", text(dialog.getWindow().getDecorView(), R.id.product_dialog_price));
        dialog.findViewById(R.id.product_dialog_plus).performClick();
        // Two taps: the first raises the count to 2 and the second is refused with a stock toast,
        // because 红色 M has 2 left.
        dialog.findViewById(R.id.product_dialog_plus).performClick();
        assertEquals("2", text(dialog.getWindow().getDecorView(), R.id.product_dialog_count));
        assertEquals("库存仅剩2件", ShadowToast.getTextOfLatestToast());

        signIn("U1001");
        // Signing in just before adding lets the add go through. The page's spec row then shows
        // the count ("x2") and the page price becomes 429.
        dialog.findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        assertEquals("已选：红色 M x2", text(root, R.id.product_row_text));
        assertTrue(page(activity).contains("¥429\n"));
    }

    @Test
    public void addingToTheBagNeedsSignInThenAddsThroughTheStandIn() throws Exception {
        TFProductActivity activity = open("101");
        View root = activity.getWindow().getDecorView();
        // Signed out, the bag button starts the login screen. Signed in, it opens the spec dialog,
        // whose add button stores one cart row for the default variant, 10112.
        tap(root, R.id.product_bottom_cart);
        assertEquals(TFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("U1001");
        tap(root, R.id.product_bottom_cart);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.server.table("carts").size());
        assertEquals(10112, backend.server.table("carts").getJSONObject(0).getIntValue("PRODUCT_ID"));
    }

    /** The order screen started by the last tap, as it shows itself. */
    private static String order(TFProductActivity activity) {
        Intent order = shadowOf(activity).getNextStartedActivity();
        // Checks that the last tap started the order screen, then builds that screen and returns
        // its texts.
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        return texts(Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get().getWindow().getDecorView());
    }

    @Test
    public void buyingOpensTheOrderWithTheChosenLineCountPriceAndTheDefaultAddress() throws Exception {
        signIn("U1001");
        TFProductActivity activity = open("101");
        // The signed-in user's default address fills the delivery row, and the order screen shows
        // it too.
        assertEquals("上海市 上海市 徐汇区 漕溪北路88号", text(activity.findViewById(R.id.product_deliver_view), R.id.product_row_text));
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_buy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Size L plus one gives 2 × 419 = 838 for both the line subtotal and the order total.
        chip(dialog, R.id.product_dialog_specs, "L");
        dialog.findViewById(R.id.product_dialog_plus).performClick();
        dialog.findViewById(R.id.product_dialog_confirm).performClick();

        String texts = order(activity);
        assertTrue(texts, texts.contains("收货人：林小姐  13800138000\n上海市 上海市 徐汇区 漕溪北路88号\n普通订单\n"));
        assertTrue(texts, texts.contains("店铺：CBD官方旗舰店\n轻薄羽绒服\n黑色 L\n¥419 x2\n共2件  小计 ¥838\n"));
        assertTrue(texts, texts.contains("共2件  合计：¥838"));
    }

    @Test
    public void theDeliveryRowShowsTheNearestPlaceSignedOutAndTheAddressPickedSignedIn() throws Exception {
        // Location access is granted and the last GPS fix is set before the page opens, so a
        // signed-out page can fill the delivery row from the place nearest that fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2236);
        here.setLongitude(121.4452);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TFProductActivity signedOut = open("101");
        assertEquals("上海市 上海市 静安区", text(signedOut.findViewById(R.id.product_deliver_view), R.id.product_row_text));

        signIn("U1001");
        TFProductActivity activity = open("101");
        tap(activity.getWindow().getDecorView(), R.id.product_deliver_view);
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_root);
        RecyclerView list = sheet.getChildAt(sheet.getChildCount() - 1).findViewById(R.id.recycler_sheet_address);
        // The address sheet's RecyclerView is measured and laid out at an exact size, so its rows
        // exist and row 0 can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Picking the first saved address replaces the row text, and the next order is sent to
        // that address.
        assertEquals("上海市 上海市 静安区 南京西路1266号恒隆广场", text(activity.findViewById(R.id.product_deliver_view), R.id.product_row_text));
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_buy);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_confirm).performClick();
        assertTrue(order(activity).contains("静安区 南京西路1266号恒隆广场"));
    }

    @Test
    public void customerServiceChatsAboutTheProductAndTheBagAndHomeOpenTheirTabs() throws Exception {
        TFProductActivity activity = open("101");
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_service);
        // Service needs sign-in. Signed in, it leaves a KeFuHelper log entry naming the product
        // and its id.
        assertEquals(TFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("U1001");
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_service);
        assertEquals("chat requested about 轻薄羽绒服 (101)", ShadowLog.getLogsForTag("KeFuHelper").get(0).msg);
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_bag);
        Intent bag = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), bag.getComponent().getClassName());
        // The bag button opens MainActivity and sets tab tag 3. The home button clears the back
        // stack down to the main screen and sets tab tag 0.
        assertEquals(3, UserInfo.instance().getTabBarTag());

        tap(activity.getWindow().getDecorView(), R.id.tf_product_main);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(activity).getNextStartedActivity().getFlags());
        assertEquals(0, UserInfo.instance().getTabBarTag());
    }

    /** Shares from the header and returns the mini-program page WeChat got. */
    private static String sharedPage(TFProductActivity activity) throws Exception {
        // The recorder is cleared first, so get(0) below is this share's message.
        WeChatRecorder.SENT.clear();
        activity.findViewById(R.id.tf_product_share).performClick();
        // The share dialog's option tagged 1 sends to WeChat. waitUntil then blocks until the
        // recorder has seen a request.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        waitUntil(() -> !WeChatRecorder.SENT.isEmpty());
        // Only the mini-program path is returned; it carries the product id and, where present,
        // the sharing user.
        return ((WXMiniProgramObject) ((SendMessageToWX.Req) WeChatRecorder.SENT.get(0)).message.mediaObject).path;
    }

    @Test
    @Config(shadows = WeChatRecorder.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void sharingSendsTheProductTheFundingOrTheShopOwnersProduct() throws Exception {
        signIn("U1001");
        assertEquals("/pages/product/product?pid=101", sharedPage(open("101")));
        // Opening with a fundingId shows the group price and the join progress, and its share path
        // adds the current user as shareUser.
        TFProductActivity funding = open(new Intent(RuntimeEnvironment.getApplication(), TFProductActivity.class)
                .putExtra("id", "104").putExtra("fundingId", 7));
        assertTrue(page(funding).contains("拼单价 ¥149\n纯棉四件套\n已参与 12/20 人\n"));
        assertEquals("/pages/fundingProduct/fundingProduct?pid=104&shareUser=U1001", sharedPage(funding));

        signIn("U1002");
        TFProductActivity owner = open("101");
        // The shop owner's share button shows the amount earned, and the owner's share path puts
        // shareUser before pid.
        assertEquals("赚¥13.9", ((ImageTitleBtn) owner.findViewById(R.id.product_bottom_share)).getTextView().getText().toString());
        assertEquals("/pages/product/product?shareUser=U1002&pid=101", sharedPage(owner));
    }

    @Test
    public void theDetailOverlaySlidesInAtTheBottomOnlyOnceAndOutAgain() {
        TFProductActivity activity = open("101");
        ViewGroup frame = activity.findViewById(R.id.tf_product_frame_layout);
        int children = frame.getChildCount();
        ScrollView scroll = activity.findViewById(R.id.tf_product_scroll);
        // A small scroll shows the top banner, and scrolling to the bottom adds the detail overlay
        // as one more frame child.
        scroll.scrollTo(0, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tf_product_top_banner).getVisibility());
        scroll.scrollTo(0, 100000);
        assertEquals(children + 1, frame.getChildCount());
        tap(frame, R.id.product_banner_detail);
        // Tapping the detail tab does not add a second overlay; the overlay appears only once.
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(page(activity).contains("商品详情\n尺码信息\n资质证书\n"));

        tap(frame, R.id.product_banner_goods);
        // Robolectric draws no frames: run the slide-out to its end as a frame would.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The slide-out's end is what removes the overlay, so this transformation is computed at
        // the current animation time before the looper runs again. Scrolling back to 0 then hides
        // the top banner.
        frame.getChildAt(children).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        ShadowLooper.idleMainLooper();
        assertEquals(children, frame.getChildCount());
        scroll.scrollTo(0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tf_product_top_banner).getVisibility());
    }

    @Test
    public void whenTheSeckillCountdownToTheStartEndsThePageReloadsAtTheSeckillPrice() {
        JSONObject period = row("seckillPeriods", 2);
        // The start is 3 s away when the page opens, so it shows the countdown to the start and
        // the regular price ¥89 alongside the seckill price ¥59.
        period.put("START_TIME", netTime(3000));
        TFProductActivity activity = open("105");
        String before = page(activity);
        assertTrue(before, before.contains("秒杀价 ¥59\n距开始 "));
        assertTrue(before, before.contains("¥89\n"));

        // The period is moved into the past before idling 4 s, so the reload that follows the
        // countdown sees a started period. The page then counts down to the end and ¥89 is gone.
        period.put("START_TIME", netTime(-1000));
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Backend.settle();
        String after = page(activity);
        assertTrue(after, after.contains("距结束 "));
        assertTrue(after, after.contains("¥59\n"));
        assertFalse(after, after.contains("¥89\n"));
    }

    @Test
    public void whenTheSeckillEndsBuyingIsDisabled() {
        // The period ends 3 s after opening, and after 4 s of idling the buy button is disabled.
        row("seckillPeriods", 1).put("END_TIME", netTime(3000));
        TFProductActivity activity = open("102");
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.findViewById(R.id.product_bottom_buy).isEnabled());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void thePriceIsTheSeckillPriceOnceStartedAndThePresalePriceForPresales() {
        // 102's seckill has already started, so the page shows the seckill price with a countdown
        // to its end.
        assertTrue(page(open("102")).contains("秒杀价 ¥199\n距结束 "));
        assertTrue(page(open("102")).contains("¥199\n¥499\n"));
        String presale = page(open("103"));
        // The presale line shows 299, split as deposit 50 plus balance 249.
        assertTrue(presale, presale.contains("预售价 ¥299  定金 ¥50  尾款 ¥249\n已预订 36 件\n"));
        assertTrue(presale, presale.contains("支付定金\n"));
    }

    @Test
    public void theDefaultSpecIsTheFirstInStockSizeOfTheFirstColourWithStock() {
        // These two edits are made before opening, and they move the default from 黑色 M to 白色 S.
        row("products", 101).getJSONArray("SIZE_ARR").getJSONObject(1).put("SALE_QTY", 20);
        row("products", 101).getJSONArray("SIZE_ARR").getJSONObject(2).put("SALE_QTY", 20);
        TFProductActivity activity = open("101");
        assertEquals("已选：白色 S x1", text(activity.getWindow().getDecorView(), R.id.product_row_text));

        Dialog dialog = specDialog(activity);
        chip(dialog, R.id.product_dialog_colors, "黑色");
        // After switching to 黑色, no spec is chosen and the first spec chip is disabled, so confirm
        // is refused with "请选择规格".
        assertEquals("请选择 颜色 规格", text(dialog.getWindow().getDecorView(), R.id.product_dialog_chosen));
        ViewGroup specs = dialog.findViewById(R.id.product_dialog_specs);
        assertFalse(specs.getChildAt(0).isEnabled());
        dialog.findViewById(R.id.product_dialog_confirm).performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBagRefusesMoreThanTheStockOrThePurchaseLimit() throws Exception {
        signIn("U1001");
        TFProductActivity activity = open("101");
        // The edit is made after the page opened, so the page still offers its default spec, and
        // the refusal comes back when adding.
        row("products", 101).getJSONArray("SIZE_ARR").getJSONObject(1).put("SALE_QTY", 20);
        tap(activity.getWindow().getDecorView(), R.id.product_bottom_cart);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        assertEquals("该规格已售罄", ShadowToast.getTextOfLatestToast());

        TFProductActivity limited = open("102");
        Dialog dialog = specDialog(limited);
        // Three plus taps hit 102's limit of 2 and show the limit toast. Adding 2 and then adding
        // again from the bag is refused, because it would exceed the limit.
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.product_dialog_plus).performClick();
        }
        assertEquals("每人限购2件", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        tap(limited.getWindow().getDecorView(), R.id.product_bottom_cart);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        assertEquals("超出限购数量，每人限购2件", ShadowToast.getTextOfLatestToast());
    }
}
