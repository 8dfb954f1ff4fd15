/*
 * Drives ShareDialog and the invite poster with WeChatRecorder in place of the WeChat SDK factory,
 * so every SendMessageToWX request lands in its static SENT list. Before each test the list is
 * cleared. Tests tap the sheet's buttons by tag (1 for a chat, 2 for the Moments) and wait for a
 * request to appear. They then check its scene and media: image posters, or mini-program cards
 * whose path carries the product and sharer. The failure tests check the other outcomes:
 * signed-out users are sent to sign-in, cancel sends nothing, and a failed QR request or cover
 * download closes both the sheet and the loading spinner with a toast.
 */
package com.zenteno.cbdmall.views;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.Invite.InviteShareActivity;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zenteno.cbdmall.Invite.InviteShareActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Here WeChat is "installed": WeChatRecorder keeps what the app hands to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeChatRecorder.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
public class ShareDialogTest extends BackendTestBase {

    @Before
    public void clearWeChat() {
        // SENT is static and outlives each test, so without clearing it, sent() and the isEmpty
        // checks would see requests from earlier tests.
        WeChatRecorder.SENT.clear();
    }

    /**
     * The view is looked up in whichever dialog was shown last. It must therefore be called while
     * the share sheet is still the latest dialog, before a tap shows a spinner. The int is boxed,
     * so it matches a view whose tag equals that Integer.
     */
    private static View button(int tag) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Sending happens after asynchronous work such as downloading an image, so this waits.
     * Removing index 0 returns requests in the order they were sent, one per call.
     */
    private SendMessageToWX.Req sent() throws Exception {
        waitUntil(() -> !WeChatRecorder.SENT.isEmpty());
        return (SendMessageToWX.Req) WeChatRecorder.SENT.remove(0);
    }

    /**
     * A file the test server serves; the cover-failure test instead passes files/none.png so the
     * download fails.
     */
    private String image() {
        return backend.server.base + "files/invite/lv4-a.png";
    }

    @Test
    public void theInvitePosterGoesToAChatOrTheMomentsAsAnImage() throws Exception {
        signIn("U1002");
        InviteShareActivity activity = open(4);
        // The sheet is reopened for each tag: tag 1 must send to WXSceneSession, tag 2 to
        // WXSceneTimeline, both as images.
        for (int tag = 1; tag <= 2; tag++) {
            activity.findViewById(R.id.invite_share_bottom_share).performClick();
            button(tag).performClick();
            SendMessageToWX.Req req = sent();
            assertTrue(req.message.mediaObject instanceof WXImageObject);
            assertEquals(tag == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
        }
    }

    @Test
    public void signedOutSharingOpensSignInAndCancelCloses() {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        // No signIn precedes this, so tapping a share target must open TFLoginActivity and dismiss
        // the sheet.
        new ShareDialog(host).showShare("好物", "P8", ShareDialog.ProductNomal, image(), 99, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(1).performClick();
        assertEquals("com.zenteno.cbdmall.login.TFLoginActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        new ShareDialog(host).showShare("好物", "P8", ShareDialog.ProductNomal, image(), 99, true);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel has no tag, so it is reached by layout position: the third child of button 1's
        // grandparent. The text check guards against that layout changing.
        View cancel = ((android.view.ViewGroup) button(1).getParent().getParent()).getChildAt(2);
        assertEquals("取消", ((TextView) cancel).getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(WeChatRecorder.SENT.isEmpty());
    }

    @Test
    public void aChatCardOpensTheTypesPageAndAShopOwnerFirstAddsTheProductToTheStore() throws Exception {
        signIn("U1001");
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        new ShareDialog(host).showShare("拼团好物", "P9", ShareDialog.AssembleProduct, image(), 59, true);
        button(1).performClick();
        SendMessageToWX.Req req = sent();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        // For AssembleProduct with product P9 and user U1001, the card path carries both pid=P9
        // and shareUser=U1001.
        assertEquals("/pages/assembleProduct/assembleProduct?pid=P9&shareUser=U1001", card.path);
        assertEquals("拼团好物", req.message.title);
        assertNotNull(req.message.thumbData);

        // Switching to user U1002 on the same host activity; the expected path for this
        // ProductNomal share carries only pid=P8.
        signIn("U1002");
        new ShareDialog(host).showShare("好物", "P8", ShareDialog.ProductNomal, image(), 99, true);
        button(1).performClick();
        assertEquals("/pages/product/product?pid=P8", ((WXMiniProgramObject) sent().message.mediaObject).path);
        // The share must have left a member_store_products row for P8 with MEMBER_SELLER_ID 12 in
        // the test backend.
        assertEquals(12, row("member_store_products", "PRODUCT_CLS_ID", "P8").getIntValue("MEMBER_SELLER_ID"));
    }

    @Test
    public void theMomentsPosterShowsTheProductAndTheQrCodeOfTheShare() throws Exception {
        signIn("U1001");
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        new ShareDialog(host).showShare("好物", "P8", ShareDialog.ProductNomal, image(), 99.5, true);
        // The root view is taken before the tap so the poster's fields can still be read after
        // sharing. The price 99.5 passed in must show as "¥99.5".
        View sheet = button(2).getRootView();
        button(2).performClick();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals("小林的小店", ((TextView) sheet.findViewById(R.id.owner_share_title)).getText().toString());
        assertEquals("¥99.5", ((TextView) sheet.findViewById(R.id.owner_share_product_price)).getText().toString());
        assertNotNull(((ImageView) sheet.findViewById(R.id.owner_share_qr_code)).getDrawable());
    }

    @Test
    public void aFailedQrRequestShowsTheErrorAndClosesTheDialogAndTheSpinner() throws Exception {
        signIn("U1001");
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        // Empty title and id with PattenPageShare make the QR request fail on the server, whose
        // message must appear as the toast.
        new ShareDialog(host).showShare("", "", ShareDialog.PattenPageShare, image(), 0, false);
        Dialog sheet = ShadowDialog.getLatestDialog();
        button(2).performClick();
        // Right after the tap the latest dialog is the loading spinner, so this captures it to
        // check it is closed too.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !sheet.isShowing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isShowing());
        assertTrue(WeChatRecorder.SENT.isEmpty());
    }

    @Test
    public void aChatCardWhoseCoverCannotBeDownloadedClosesTheDialogAndTheSpinnerWithTheMessage() throws Exception {
        signIn("U1001");
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        new ShareDialog(host).showShare("好物", "P8", ShareDialog.ProductNomal, backend.server.base + "files/none.png", 99, true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        button(1).performClick();
        // The tap shows the spinner while the cover downloads; a missing cover must close both
        // dialogs, show the network error toast and send nothing.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !sheet.isShowing() && !spinner.isShowing());
        assertFalse(sheet.isShowing() || spinner.isShowing());
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(WeChatRecorder.SENT.isEmpty());
    }
}
