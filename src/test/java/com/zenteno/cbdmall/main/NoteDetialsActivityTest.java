/*
 * Tests the note detail screen, which opens from an int "id" extra with that note as row 0 and
 * adds more notes when the list is pulled up. Helpers open the screen, scroll a row into view and
 * read it, and read the top bar title. The tests cover reaching the screen from the personal grid,
 * and like, collect and follow toggles that stay stored in the backend. They also check that the
 * product card and the image tag open product "101", and walk through the comment flow from the
 * empty and signed-out cases to a posted comment.
 */
package com.zenteno.cbdmall.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.module.photoChoose.CommentMainActivity;
import com.zenteno.cbdmall.module.photoChoose.NoteDetialsActivity;
import com.zenteno.cbdmall.product.TFProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NoteDetialsActivityTest extends NoteTestBase {

    private static NoteDetialsActivity open(int noteId) {
        // "id" is the same int extra that the personal grid puts on its intent, as the first test
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetialsActivity.class).putExtra("id", noteId);
        NoteDetialsActivity activity = Robolectric.buildActivity(NoteDetialsActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    private static RecyclerView list(NoteDetialsActivity activity) {
        return activity.findViewById(R.id.recycleView);
    }

    private static View row(NoteDetialsActivity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        Backend.settle();
        // Scrolling and settling first gives the row a view holder; without that the lookup
        // returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(NoteDetialsActivity activity) {
        // The title sits inside the topbar view, so it is looked up there.
        return text(activity.findViewById(R.id.topbar), R.id.normal_bar_title);
    }

    @Test
    public void aGridTapOpensThatNoteThenMoreNotesBelowAndTheTitleFollowsTheAuthor() throws Exception {
        signIn("U1001", "小林");
        // Signed in as 小林, the personal screen lists that user's notes, and item 0 of its first
        // tab carries note 4.
        NotePersonalActivity mine = Robolectric.buildActivity(NotePersonalActivity.class).setup().get();
        Backend.settle();
        RecyclerView grid = mine.mFragmentPagerAdapter.getItem(0).getView().findViewById(R.id.recycleView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("id", 0));

        // The screen is built from the very intent the grid tap fired.
        NoteDetialsActivity activity = Robolectric.buildActivity(NoteDetialsActivity.class, intent).setup().get();
        Backend.settle();
        // Before any pull the list holds only the opened note, and the title names its author.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("小林", title(activity));

        // The pull up adds four notes. After row 1 has been scrolled into view, the title reads
        // 店主阿明 instead of 小林.
        pull((ViewGroup) activity.findViewById(R.id.refresh_layout), true);
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("出差必备的三样小物。", text(row(activity, 1), R.id.tv_desc));
        assertEquals("店主阿明", title(activity));
    }

    @Test
    public void likeCollectAndFollowToggleWithTheirCountsAndFollowFlipsEveryNoteOfTheAuthor() throws Exception {
        signIn("U1001", "小林");
        NoteDetialsActivity activity = open(3);
        pull((ViewGroup) activity.findViewById(R.id.refresh_layout), true);
        View note = row(activity, 0);
        // The like count starts at 1 and falls to 0 after the tap, so the signed-in user had
        // already liked this note. The row is looked up again after each settle, so every check
        // reads the view bound to the latest data.
        assertEquals("1", text(note, R.id.tv_like_number));
        note.findViewById(R.id.iv_like).performClick();
        Backend.settle();
        assertEquals("0", text(row(activity, 0), R.id.tv_like_number));
        row(activity, 0).findViewById(R.id.iv_collect).performClick();
        Backend.settle();
        assertEquals("0", text(row(activity, 0), R.id.tv_collect_number));
        // A second tap on collect sets it back, 0 to 1.
        row(activity, 0).findViewById(R.id.iv_collect).performClick();
        Backend.settle();
        assertEquals("1", text(row(activity, 0), R.id.tv_collect_number));

        assertEquals("已关注", text(row(activity, 0), R.id.tv_concern));
        // One tap turns 已关注 into 关注. Row 3 is another note by the same author and reads 关注 too, so
        // the toggle reaches every note of that author in the list.
        row(activity, 0).findViewById(R.id.tv_concern).performClick();
        Backend.settle();
        assertEquals("关注", text(row(activity, 0), R.id.tv_concern));
        assertEquals("店主阿明", text(row(activity, 3), R.id.tv_username));
        assertEquals("关注", text(row(activity, 3), R.id.tv_concern));

        // The stand-in kept the changes: the note opened again shows them.
        activity = open(3);
        // The screen is opened again without a pull, and the like, collect and follow states come
        // back from the backend as they were left.
        assertEquals("0", text(row(activity, 0), R.id.tv_like_number));
        assertEquals("1", text(row(activity, 0), R.id.tv_collect_number));
        assertEquals("关注", text(row(activity, 0), R.id.tv_concern));
    }

    @Test
    public void theProductCardAndAProductTagOpenTheProduct() {
        NoteDetialsActivity activity = open(3);
        View note = row(activity, 0);
        assertEquals("轻薄羽绒服", text(note, R.id.tv_product_name));
        // The product card shows the name, the count of people, the price and the value in
        // tv_discount.
        assertEquals("已有45人种草", text(note, R.id.tv_buynumber));
        assertEquals("¥ 399", text(note, R.id.tv_price));
        assertEquals("599", text(note, R.id.tv_discount));
        // The buy button starts TFProductActivity with the product id as a string extra.
        note.findViewById(R.id.tv_buy).performClick();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("id"));

        RecyclerView images = note.findViewById(R.id.recycleView);
        View tag = null;
        // The product tag is found among the touchable views of the note's image list as the
        // TextView whose text is the product name; if there are several, the last match is kept.
        for (View v : images.getTouchables()) {
            if (v instanceof TextView && "轻薄羽绒服".contentEquals(((TextView) v).getText())) {
                tag = v;
            }
        }
        tag.performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void commentingAsksForSignInThenTheSentCommentShowsAsTheLastOne() throws Exception {
        NoteDetialsActivity activity = open(4);
        row(activity, 0).findViewById(R.id.iv_comment).performClick();
        // Note 4 has no comments yet, so the comment icon shows a toast instead of opening the
        // list.
        assertEquals("暂无更多评论", ShadowToast.getTextOfLatestToast());

        row(activity, 0).findViewById(R.id.rl_add_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An empty comment is refused with a toast, and this check comes before the sign-in check.
        sheet.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_comment)).setText("看起来好好吃");
        // With text entered but no user signed in, the commit starts the login screen.
        sheet.findViewById(R.id.tv_commit).performClick();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("U1002", "店主阿明");
        row(activity, 0).findViewById(R.id.rl_add_comment).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_comment)).setText("看起来好好吃");
        sheet.findViewById(R.id.tv_commit).performClick();
        Backend.settle();
        // Once sent, the comment shows in the row as its last comment, prefixed with the sender's
        // nickname, and the count reads 1.
        assertEquals("店主阿明: 看起来好好吃", text(row(activity, 0), R.id.tv_last_comment));
        assertEquals("1", text(row(activity, 0), R.id.tv_comment_number));
        // Now that the note has a comment, the icon opens CommentMainActivity with the note's id.
        row(activity, 0).findViewById(R.id.iv_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentMainActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(4, comments.getIntExtra("id", 0));
        // After a successful send the sheet is no longer showing.
        assertFalse(sheet.isShowing());
    }
}
