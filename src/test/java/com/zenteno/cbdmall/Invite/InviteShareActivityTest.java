package com.zenteno.cbdmall.Invite;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.Invite.view.InviteShareItemView;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteShareActivityTest extends BackendTestBase {

    /** As the "me" tab opens it: with the level to invite. */
    public static InviteShareActivity open(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteShareActivity.class).putExtra("level", level);
        InviteShareActivity activity = Robolectric.buildActivity(InviteShareActivity.class, intent).setup().get();
        // setup() runs create, start and resume; settle then lets the screen's requests answer
        // before the caller reads its views.
        Backend.settle();
        return activity;
    }

    private static boolean checked(android.view.View card) {
        // A card counts as selected only when its check mark is VISIBLE; hidden and gone both read
        // as unselected.
        return card.findViewById(R.id.invite_share_item_check).getVisibility() == android.view.View.VISIBLE;
    }

    private static String clipboard(Context context) {
        // Reads the first item of the primary clip, so it throws if nothing has been copied.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void severalPostersShowAsCardsTheTappedOneSelectedWithTheCodeAndRule() throws Exception {
        signIn("U1002");
        InviteShareActivity activity = open(4);
        assertEquals("CBD1002", ((TextView) activity.findViewById(R.id.invite_share_code)).getText().toString());
        LinearLayout cards = activity.findViewById(R.id.hor_scroll_wrap_view);
        assertEquals(3, cards.getChildCount());
        // With several posters the cards sit in the horizontal strip, and the first one starts
        // selected.
        assertTrue(checked(cards.getChildAt(0)) && !checked(cards.getChildAt(2)));
        cards.getChildAt(2).performClick();
        assertTrue(checked(cards.getChildAt(2)) && !checked(cards.getChildAt(0)));

        LinearLayout wrap = activity.findViewById(R.id.invite_share_wrap_view);
        // The rule image is the wrap's last child; its drawable loads asynchronously, hence the
        // wait before checking its size.
        ImageView rule = (ImageView) wrap.getChildAt(wrap.getChildCount() - 1);
        waitUntil(() -> rule.getDrawable() != null);
        // Its height is half the screen width, e.g. 540 for a 1080-pixel screen.
        assertEquals(MallUtil.screenWidth(activity) / 2, rule.getLayoutParams().height);
        activity.findViewById(R.id.invite_share_bottom_copy).performClick();
        assertEquals("CBD1002", clipboard(activity));
    }

    @Test
    public void onePosterIsOneSelectedCardAndSharingItOpensTheShareDialog() throws Exception {
        signIn("U1002");
        InviteShareActivity activity = open(2);
        // With a single poster the card is the first child of the main wrap rather than an entry
        // in the strip.
        InviteShareItemView card = (InviteShareItemView) ((LinearLayout) activity.findViewById(R.id.invite_share_wrap_view)).getChildAt(0);
        assertTrue(checked(card));
        activity.findViewById(R.id.invite_share_bottom_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // without WeChat on the device the share stops with its message
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        assertEquals("该设备未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAListedPhoneAboveLevelOneGetsThePrivilegeCode() throws Exception {
        signIn("U1002");
        InviteShareActivity activity = open(4);
        LinearLayout levelWrap = activity.findViewById(R.id.invite_share_level_wrap);
        // The third child of the level wrap is the privilege-code button.
        TextView button = (TextView) levelWrap.getChildAt(2);
        assertEquals("生成特权邀请码", button.getText().toString());
        button.performClick();
        // The click only starts a request; settle lets its reply arrive and copy the code.
        Backend.settle();
        String code = clipboard(activity);
        assertEquals(code, row("power_invitation_codes", "USER_TELPHONE", "13900139000").getString("CODE"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，您的特权邀请码:" + code + "已为你复制到剪切板", shadowOf(dialog).getMessage().toString());

        // Two children here means no button: first at level 1 for this user, then for user U1001
        // even at level 4.
        assertEquals(2, ((LinearLayout) open(1).findViewById(R.id.invite_share_level_wrap)).getChildCount());
        signIn("U1001");
        assertEquals(2, ((LinearLayout) open(4).findViewById(R.id.invite_share_level_wrap)).getChildCount());
    }
}
