/*
 * Tests the comment list screen under Robolectric against the test backend. Helpers open the
 * screen the way a note does, fetch a list row by adapter position and post a reply through the
 * comment sheet dialog, calling Backend.settle() after each action before the screen is read. The
 * tests cover the first comment's row and its replies screen, and replies sent signed out and
 * signed in. They also cover paging and failures of the SocialChatFilter function, and errors from
 * SocialChatAdd or a stopped backend.
 */
package com.zenteno.cbdmall.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.module.photoChoose.CommentMainActivity;
import com.zenteno.cbdmall.server.MallServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentMainActivityTest extends NoteTestBase {

    /** Opens a note's comments the way a note's comment icon and last comment do. */
    private static CommentMainActivity openFromNote(int noteId) {
        // A bare Activity exists only to call CommentMainActivity.start. The intent that call
        // fires is read back from its shadow and used to build the screen, so the test gets the
        // same extras a note passes.
        Activity note = Robolectric.setupActivity(Activity.class);
        CommentMainActivity.start(note, noteId, 0, 2, 0, false);
        return start(shadowOf(note).getNextStartedActivity());
    }

    private static CommentMainActivity start(Intent intent) {
        // setup() runs the activity through create, start and resume, and settle follows so the
        // requests made on opening have finished before the list is read.
        CommentMainActivity activity = Robolectric.buildActivity(CommentMainActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    private static View row(CommentMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls there and settles first; otherwise reading itemView would throw.
        list.scrollToPosition(position);
        Backend.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void reply(CommentMainActivity activity, int position, String text) {
        // Tapping a comment's content opens the reply sheet, and getLatestDialog is read after
        // that tap so it returns this sheet and not an older one.
        row(activity, position).findViewById(R.id.tv_content).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_comment)).setText(text);
        // Commit sends the reply, and settle lets the send and the row update finish before the
        // caller reads the list.
        sheet.findViewById(R.id.tv_commit).performClick();
        Backend.settle();
    }

    @Test
    public void listsANotesCommentsWithTheirNewestReplyAndOpensTheReplies() {
        CommentMainActivity activity = openFromNote(3);
        // texts keeps only visible, non-empty TextViews in layout order. In this row 0 is the
        // author, 2 the comment, 3 the newest reply as "name: text" and 4 the link that counts 2
        // replies.
        List<String> texts = texts(row(activity, 0));
        assertEquals("小林", texts.get(0));
        assertEquals("第二种最好看！", texts.get(2));
        assertEquals("小林: 求同款链接～", texts.get(3));
        assertEquals("查看2条回复 > ", texts.get(4));

        // The more-replies link starts a second CommentMainActivity, which is built from that
        // intent. Row 0 there is the comment itself and rows 1 and 2 are its two replies.
        row(activity, 0).findViewById(R.id.tv_comment_more).performClick();
        CommentMainActivity replies = start(shadowOf(activity).getNextStartedActivity());
        assertEquals("第二种最好看！", ((TextView) row(replies, 0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("求同款链接～", ((TextView) row(replies, 1).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("谢谢，我也最喜欢这套。", ((TextView) row(replies, 2).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aReplyGoesToTheCommentsAuthorAndShowsAsItsNewestReplySignedOutItAsksForSignIn() throws Exception {
        CommentMainActivity activity = openFromNote(3);
        // Signed out, the commit does not reach the server and starts TFLoginActivity instead.
        reply(activity, 0, "链接在商品卡片里");
        assertEquals(TFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // signIn only changes UserInfo, so the same open screen sends the second reply as U1002.
        signIn("U1002", "店主阿明");
        reply(activity, 0, "链接在商品卡片里");
        // The last row of the noteChats table is the reply just stored: it is addressed to U1001,
        // the comment's author, and PARENT_ID 9001 ties it to that comment.
        JSONArray chats = backend.server.table("noteChats");
        com.alibaba.fastjson.JSONObject sent = chats.getJSONObject(chats.size() - 1);
        assertEquals("U1001", sent.getString("TO_USER_ID"));
        assertEquals(9001, sent.getIntValue("PARENT_ID"));
        // The row now shows the new reply as the newest one, and the count goes from 2 to 3.
        assertEquals("店主阿明: 链接在商品卡片里", ((TextView) row(activity, 0).findViewById(R.id.tv_comment_child)).getText().toString());
        assertEquals("查看3条回复 > ", ((TextView) row(activity, 0).findViewById(R.id.tv_comment_more)).getText().toString());
    }

    /** Note 2 gets 25 comments, 第0条 the oldest. */
    private void addComments() {
        // IDs run from 8000 to 8024. SOURCE_ID 2 ties the comments to note 2 and PARENT_ID 0 makes
        // them top-level. The seconds are 10+i, so 第24条 at :34 is the newest.
        for (int i = 0; i < 25; i++) {
            backend.server.table("noteChats").add(JSON.parseObject("{\"ID\":" + (8000 + i) + ",\"SOURCE_ID\":2,\"SOURCE_TYPE\":2,\"FROM_USER_ID\":\"U1001\","
                    + "\"TO_USER_ID\":\"U1002\",\"PARENT_ID\":0,\"TEXT_CONTENT\":\"第" + i + "条\",\"CREATE_DATE\":\"2024-06-01 10:00:" + (10 + i) + "\"}"));
        }
    }

    @Test
    public void loadMoreBringsTheNextPageOfComments() {
        addComments();
        // Of the 25 comments the first page shows 20; the pull up loads the remaining 5.
        CommentMainActivity activity = openFromNote(2);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        assertEquals(20, list.getAdapter().getItemCount());
        pull((ViewGroup) activity.findViewById(R.id.list_refresh), true);
        assertEquals(25, list.getAdapter().getItemCount());
        // The last row, 24, holds the oldest comment, so the list runs newest first.
        assertEquals("第0条", ((TextView) row(activity, 24).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void anEmptyFirstPageThenALoadMoreWithCommentsShowsThem() {
        // Opened before the comments exist, the first page comes back empty.
        CommentMainActivity activity = openFromNote(2);
        addComments();
        // Newest first, page one would hold 第24条 to 第5条 and page two 第4条 to 第0条. Row 0 reading 第4条
        // shows that the load more asked for page two even after the empty first page.
        pull((ViewGroup) activity.findViewById(R.id.list_refresh), true);
        assertEquals("第4条", ((TextView) row(activity, 0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainAndAFailedRefreshEmptiesTheList() {
        addComments();
        CommentMainActivity activity = openFromNote(2);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        ViewGroup refresh = activity.findViewById(R.id.list_refresh);
        // The real function is kept so it can be registered again after the failing one.
        MallServer.Function comments = backend.server.function("SocialChatFilter");
        MallServer.Function refused = (request, userId) -> {
            throw new MallServer.ApiError(500, "维护中");
        };
        backend.server.register("SocialChatFilter", refused);
        pull(refresh, true);
        // The ApiError message is what the toast shows.
        assertEquals("维护中", ShadowToast.getTextOfLatestToast());
        backend.server.register("SocialChatFilter", comments);
        // Reaching 25 proves the failed page was asked for again. Had the page number moved on,
        // the next request would have returned nothing and the list would have stayed at 20.
        pull(refresh, true);
        assertEquals(25, list.getAdapter().getItemCount());

        backend.server.register("SocialChatFilter", refused);
        // A refresh that fails leaves the list with no rows, not the old ones.
        pull(refresh, false);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aReplyThatIsRefusedOrCannotBeSentSaysSo() throws Exception {
        signIn("U1002", "店主阿明");
        CommentMainActivity activity = openFromNote(3);
        backend.server.register("SocialChatAdd", (request, userId) -> {
            throw new MallServer.ApiError(500, "评论失败");
        });
        reply(activity, 0, "链接在商品卡片里");
        // An error returned by SocialChatAdd shows its own message.
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        // With the backend stopped the request fails before any reply, and the toast starts with
        // the network failure text.
        backend.stop();
        reply(activity, 0, "链接在商品卡片里");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
    }
}
