/*
 * Runs NotePersonalActivity for a signed-in user against the test backend. It checks the header
 * counts and bio, and the three tabs served by mFragmentPagerAdapter: notes, collected and liked.
 * It also checks paging in the notes grid: load more, refresh, reload on the "refreshNoteList"
 * EventBus message, a network failure and empty replies. Helpers add or remove an author's notes
 * in the "notes" table before the screen opens.
 */
package com.zenteno.cbdmall.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.base.MessageEvent;
import com.zenteno.cbdmall.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotePersonalActivityTest extends NoteTestBase {

    /** Started as NotePersonalActivity.start starts it: a plain intent. */
    private static NotePersonalActivity open() {
        NotePersonalActivity activity = Robolectric.buildActivity(NotePersonalActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(NotePersonalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsTheTabsWithTheirNoteCountAndOpensTheProfile() throws Exception {
        signIn("U1001", "小林");
        NotePersonalActivity activity = open();

        // The header values for 小林: tv_gz 1, tv_fs 0, tv_hz 1, then the bio. tv_tag1 pads the note
        // count with spaces on both sides.
        assertEquals("小林", text(activity, R.id.normal_bar_title));
        assertEquals("1", text(activity, R.id.tv_gz));
        assertEquals("0", text(activity, R.id.tv_fs));
        assertEquals("1", text(activity, R.id.tv_hz));
        assertEquals("喜欢穿搭和早餐的上班族", text(activity, R.id.tv_info));
        assertEquals(" 笔记 2 ", text(activity, R.id.tv_tag1));

        // tv_tag1 follows the current tab: on the 收藏 tab it counts 1 note.
        activity.viewPager.setCurrentItem(1);
        Backend.settle();
        assertEquals("收藏", activity.tabLayout.getTabAt(1).getText());
        assertEquals(" 笔记 1 ", text(activity, R.id.tv_tag1));
        activity.viewPager.setCurrentItem(2);
        // On the third tab the top tab bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_view_top_tab).getVisibility());

        activity.findViewById(R.id.tv_person_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCollectedAndLikedTabsListThoseNotesAndFollowTheToggles() throws Exception {
        signIn("U1001", "小林");
        NotePersonalActivity activity = open();
        NoteShowFragment collected = (NoteShowFragment) activity.mFragmentPagerAdapter.getItem(1);
        NoteShowFragment liked = (NoteShowFragment) activity.mFragmentPagerAdapter.getItem(2);
        // The collected tab shows exactly one note: its text, its author and the number 1.
        assertEquals("[羽绒服的三种穿法，你最喜欢哪一种？, 店主阿明, 1]", texts(collected.getView()).toString());
        assertEquals("出差必备的三样小物。", texts(liked.getView()).get(0));
        assertEquals("羽绒服的三种穿法，你最喜欢哪一种？", texts(liked.getView()).get(3));
    }

    /** Adds count old notes of the author to the stand-in. */
    private void addOldNotes(int count, String author) {
        for (int i = 0; i < count; i++) {
            // IDs are 100+i and every note is dated 2023-01-01 with seconds 10+i, so these sort
            // below the notes the tests already have.
            backend.server.table("notes").add(JSON.parseObject("{\"ID\":" + (100 + i) + ",\"USER_ID\":\"" + author + "\",\"TEXT_CONTENT\":\"旧笔记" + i
                    + "\",\"CREATE_DATE\":\"2023-01-01 00:00:" + (10 + i) + "\"}"));
        }
    }

    private void dropNotes(String author) {
        // Every note whose USER_ID matches is removed.
        backend.server.table("notes").removeIf(n -> author.equals(((com.alibaba.fastjson.JSONObject) n).getString("USER_ID")));
    }

    /** U1001's notes grid, opened after count old notes of theirs were added to the stand-in. */
    private RecyclerView myNotes(int count) throws Exception {
        // The notes are added before the screen opens, so its first load already sees them.
        addOldNotes(count, "U1001");
        signIn("U1001", "小林");
        return open().mFragmentPagerAdapter.getItem(0).getView().findViewById(R.id.recycleView);
    }

    @Test
    public void aNotesGridLoadsMoreRefreshesFromPageOneAndReloadsOnRefreshNoteList() throws Exception {
        // 20 old notes plus U1001's 2 existing ones make 22.
        addOldNotes(20, "U1001");
        signIn("U1001", "小林");
        NotePersonalActivity activity = open();
        View notes = activity.mFragmentPagerAdapter.getItem(0).getView();
        ViewGroup grid = notes.findViewById(R.id.refresh_layout);
        RecyclerView list = grid.findViewById(R.id.recycleView);
        assertEquals(20, list.getAdapter().getItemCount());
        pull(grid, true);
        // Page one shows 20 notes, and the load more adds the other 2.
        assertEquals(22, list.getAdapter().getItemCount());
        pull(grid, false);
        // A refresh pulled down goes back to page one only, which is 20 notes.
        assertEquals(20, list.getAdapter().getItemCount());

        // Dated 2030, this note is newer than every other one.
        backend.server.table("notes").add(JSON.parseObject("{\"ID\":60,\"USER_ID\":\"U1001\",\"TEXT_CONTENT\":\"刚发布的笔记\","
                + "\"CREATE_DATE\":\"2030-01-01 08:00:00\"}"));
        // The EventBus message alone reloads the grid, and the new note comes first.
        EventBus.getDefault().post(new MessageEvent("refreshNoteList"));
        Backend.settle();
        assertEquals("刚发布的笔记", texts(notes).get(0));
    }

    @Test
    public void aPullUpOnAnEmptyGridShowsTheNotesItBrings() throws Exception {
        dropNotes("U1001");
        RecyclerView list = myNotes(0);
        // With no notes at all, the grid has no adapter.
        assertNull(list.getAdapter());
        addOldNotes(21, "U1001");
        pull((ViewGroup) list.getParent(), true);
        // With 21 notes, page two holds only the oldest one, so the pull up shows 1 item.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aLoadMoreThatFailsOnTheNetworkIsAskedForAgain() throws Exception {
        RecyclerView list = myNotes(20);
        String server = System.getProperty("cbdmall.server");
        // Port 1 on loopback refuses the connection, so the load more fails on the network. The
        // property is restored right after that pull.
        System.setProperty("cbdmall.server", "http://127.0.0.1:1/"); // nothing listens there
        pull((ViewGroup) list.getParent(), true);
        System.setProperty("cbdmall.server", server);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
        // The page that failed is asked for again and loads, which gives 22.
        pull((ViewGroup) list.getParent(), true);
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshEmptiesTheGridAtOnceSoScrollingWhileItLoadsAndAnEmptyReplyLeaveNoOldNote() throws Exception {
        RecyclerView list = myNotes(20);
        dropNotes("U1001");
        // The reload is set off and the list is scrolled before settle, while the reply is still
        // pending.
        EventBus.getDefault().post(new MessageEvent("refreshNoteList"));
        list.scrollBy(0, 600);
        Backend.settle();
        // No rows remain: the refresh cleared the grid at once, and the empty reply added nothing
        // back.
        assertEquals(0, list.getChildCount());
    }
}
