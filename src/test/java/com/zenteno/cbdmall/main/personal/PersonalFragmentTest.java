/*
 * Robolectric tests for the me tab of MainActivity. They cover the signed-out and signed-in
 * header, the order, cash, invite and module tiles, the bar's scroll fade, and the refresh when
 * the tab is shown again. openMeTab sets the tab bar tag to 4 before launching and then settles.
 * Tiles are found by tag inside the first view of a given part type, located by a pre-order walk,
 * because the same tags recur in different parts. Each tap returns the intent its click started,
 * so the assertions check where a tile leads and which extras it carries.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GMallScroll;
import com.zenteno.cbdmall.Utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest extends BackendTestBase {

    /**
     * Class name of the sign-in screen that every gated entry is expected to open while signed
     * out.
     */
    private static final String LOGIN = "com.zenteno.cbdmall.login.TFLoginActivity";

    private MainActivity openMeTab() {
        UserInfo.instance().setTabBarTag(4);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        return activity;
    }

    /** The view tagged so inside the first view of the given kind (tags repeat across the tab's parts). */
    private static View tile(View root, Class<?> part, int tag) {
        // findViewWithTag compares with equals, so the int is boxed to an Integer and matches
        // Integer tags; when no view of that type exists, find returns null and this line throws.
        return find(root, part).findViewWithTag(tag);
    }

    private static View find(View view, Class<?> kind) {
        // Returns the first match in pre-order, checking the view itself before its children, or
        // null when nothing matches.
        if (kind.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view and returns the Intent of the screen it started, or null. */
    private static Intent tap(MainActivity activity, View view) {
        view.performClick();
        // The shadow hands back and removes the next started intent, so a click that starts
        // nothing yields null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text under an order or cash tile's icon/figure. */
    private static String label(View tile) {
        // The tile's last child is read as its caption, for example 待付款(0) for order tile 1 while
        // signed out.
        return ((TextView) ((ViewGroup) tile).getChildAt(((ViewGroup) tile).getChildCount() - 1)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutEveryGatedEntryOpensSignInButSettingsAndArticlesOpen() {
        MainActivity activity = openMeTab();
        View root = activity.findViewById(R.id.main_container);
        assertEquals(View.VISIBLE, root.findViewById(R.id.personal_header_none).getVisibility());
        assertEquals("待付款(0)", label(tile(root, PersonalOrderView.class, 1)));

        int[] headerIds = {R.id.personal_header_portrait, R.id.personal_header_qr_code,
                R.id.personal_invite_action_view, R.id.personal_header_level};
        for (int id : headerIds) {
            assertEquals(LOGIN, tap(activity, root.findViewById(id)).getComponent().getClassName());
        }
        // Each row pairs a part type with the tags of its tiles that need sign-in. Every one is
        // expected to open the sign-in screen, and a failure message names the part and tag.
        Object[][] gated = {{PersonalCashView.class, new int[]{0, 1, 2, 3, 4}},
                {PersonalOrderView.class, new int[]{-1, 1, 2, 3, 4, 5}},
                {PersonalInviteView.class, new int[]{2, 3, 4}},
                {PersonalModuleView.class, new int[]{10, 11, 12, 13, 14, 17}}};
        for (Object[] part : gated) {
            for (int tag : (int[]) part[1]) {
                Intent started = tap(activity, tile(root, (Class<?>) part[0], tag));
                assertEquals(part[0] + " " + tag, LOGIN, started.getComponent().getClassName());
            }
        }
        // The second module block is child 4 of the parent of the first PersonalModuleView, since
        // find returns only the first. Its tags 20 to 24 are gated, while tag 25 opens settings
        // without sign-in.
        View second = ((ViewGroup) find(root, PersonalModuleView.class).getParent()).getChildAt(4);
        for (int tag : new int[]{20, 21, 22, 23, 24}) {
            assertEquals(LOGIN, tap(activity, second.findViewWithTag(tag)).getComponent().getClassName());
        }
        assertEquals("com.zenteno.cbdmall.setting.SettingActivity", tap(activity, second.findViewWithTag(25)).getComponent().getClassName());
        // Tiles 15 and 16 open TemplateActivity while signed out, each with its own template code.
        Intent articles = tap(activity, tile(root, PersonalModuleView.class, 15));
        assertEquals("com.zenteno.cbdmall.main.tf.TemplateActivity", articles.getComponent().getClassName());
        assertEquals("BUSINNESS_ARTICLE_LIST", articles.getStringExtra("code"));
        assertEquals("ROOKIE_ARTICLE_LIST", tap(activity, tile(root, PersonalModuleView.class, 16)).getStringExtra("code"));
    }

    @Test
    public void signedInTheHeaderOrdersAndTilesShowTheUserAndOpenTheirScreens() throws Exception {
        signIn("U1002");
        MainActivity activity = openMeTab();
        View root = activity.findViewById(R.id.main_container);
        // U1002's profile fills the header with nickname, level name and invite code.
        assertEquals("店主阿明", text(root, R.id.personal_header_nick_name));
        assertEquals("总监", text(root, R.id.personal_header_level));
        assertEquals("邀请码:CBD1002", text(root, R.id.personal_header_invite_code));
        // The paste control copies the bare code, without the 邀请码: prefix, to the clipboard.
        root.findViewById(R.id.personal_header_paste).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CBD1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Order tiles 1 to 5 carry their counts in caption order, with a zero count still shown as
        // (0).
        String[] counts = {"待付款(2)", "待发货(0)", "待收货(1)", "待评价(1)", "退款/售后(1)"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], label(tile(root, PersonalOrderView.class, i + 1)));
        }
        // Cash tile 2 shows its figure in its first child rather than in the caption.
        assertEquals("350.5", ((TextView) ((ViewGroup) tile(root, PersonalCashView.class, 2)).getChildAt(0)).getText().toString());

        // Both the header invite action and invite tile 4 pass level 4.
        assertEquals(4, tap(activity, root.findViewById(R.id.personal_invite_action_view)).getIntExtra("level", 0));
        assertEquals(4, tap(activity, tile(root, PersonalInviteView.class, 4)).getIntExtra("level", 0));
        // Order tile 3 opens the order list with type 3, the same number as its tag.
        Intent orders = tap(activity, tile(root, PersonalOrderView.class, 3));
        assertEquals("com.zenteno.cbdmall.order.MyOrderActivity", orders.getComponent().getClassName());
        assertEquals(3, orders.getIntExtra("type", 0));
        Intent team = tap(activity, tile(root, PersonalModuleView.class, 11));
        // The team page URL is AppUrl.UserTeam() followed by the user id, here U1002.
        assertEquals(AppUrl.UserTeam() + "U1002", team.getStringExtra("url"));
        assertEquals("我的团队", team.getStringExtra("title"));
        // Tile 13 passes the code EQUITY_MEMBER_LV4, matching the level 4 the invite entries pass.
        assertEquals("EQUITY_MEMBER_LV4", tap(activity, tile(root, PersonalModuleView.class, 13)).getStringExtra("code"));
        assertEquals("com.zenteno.cbdmall.Income.FetchIncomeActivity",
                tap(activity, tile(root, PersonalCashView.class, 4)).getComponent().getClassName());
        // Signed in, tile 17 starts no screen, whereas signed out it opened sign-in.
        assertNull(tap(activity, tile(root, PersonalModuleView.class, 17)));
    }

    @Test
    public void theBarFadesInWithScrollingAndTheTabRefreshesWhenShownAgain() throws Exception {
        signIn("U1002");
        MainActivity activity = openMeTab();
        View root = activity.findViewById(R.id.main_container);
        GMallScroll scroll = root.findViewById(R.id.personal_scroll_view);
        View bar = root.findViewById(R.id.personal_bar);
        // Fade points checked: scrolling 5 px leaves the bar fully transparent, one bar height
        // gives about half opacity, and three bar heights give full opacity.
        scroll.scrollTo(0, 5);
        assertEquals(0f, bar.getAlpha(), 0);
        scroll.scrollTo(0, bar.getHeight());
        assertEquals(0.5f, bar.getAlpha(), 0.01f);
        scroll.scrollTo(0, bar.getHeight() * 3);
        assertEquals(1f, bar.getAlpha(), 0);

        // The new YET_SENT order for U1002 is added after the tab has loaded, so the count can
        // only change through a reload.
        backend.server.table("orders").add(new JSONObject().fluentPut("ORDER_ID", "O3001")
                .fluentPut("USER_ID", "U1002").fluentPut("STATE", "YET_SENT"));
        // Switching to home and back to me reloads the tab's data, and 待发货 goes from 0 to 1.
        activity.findViewById(R.id.main_tab_home).performClick();
        activity.findViewById(R.id.main_tab_me).performClick();
        Backend.settle();
        assertEquals("待发货(1)", label(tile(root, PersonalOrderView.class, 2)));
    }

    @Test
    public void invitingAboveTheOwnGradeIsRefusedAndTheHeaderOffersTheUpgrade() throws Exception {
        // U1001 may not invite at tile 2's level, so that tap is refused with a toast and starts
        // nothing.
        signIn("U1001");
        MainActivity activity = openMeTab();
        View root = activity.findViewById(R.id.main_container);
        assertNull(tap(activity, tile(root, PersonalInviteView.class, 2)));
        assertEquals("您暂时不能邀请该级别会员，快去升级会员权限吧~", ShadowToast.getTextOfLatestToast());
        // The header instead offers an upgrade; its action opens InviteMemberActivity with an
        // upgrade code and type 1.
        assertEquals("0元升级 店主 权益", text(root, R.id.personal_invite_level));
        Intent upgrade = tap(activity, root.findViewById(R.id.personal_invite_action_view));
        assertEquals("com.zenteno.cbdmall.Invite.InviteMemberActivity", upgrade.getComponent().getClassName());
        assertEquals("UPGRADE_EQUITY_MEMBER_LV2", upgrade.getStringExtra("code"));
        assertEquals(1, upgrade.getIntExtra("type", 0));
        // Launching the upgrade screen with that intent lists its extras in plain_extras, and the
        // first child shows the code.
        View upgradeScreen = Robolectric.buildActivity(com.zenteno.cbdmall.Invite.InviteMemberActivity.class, upgrade).setup().get()
                .findViewById(R.id.plain_extras);
        assertEquals("code：UPGRADE_EQUITY_MEMBER_LV2", ((TextView) ((ViewGroup) upgradeScreen).getChildAt(0)).getText().toString());
    }
}
