/*
 * Runs MainActivity on the notes tab and inspects NoteFragment, found by the tag "tab2", together
 * with its child pages. The tests check that Discover at index 1 is the opening page, what the
 * Discover grid holds, and that the follow feed holds the user's own notes. They also check that
 * the create button asks for sign-in, then permissions, then opens the picker, and what a pull up
 * does on an empty follow feed.
 */
package com.zenteno.cbdmall.main;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.module.photoChoose.PhotoChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoteFragmentTest extends NoteTestBase {

    @Before
    public void onTheNotesTab() {
        // JUnit runs the superclass @Before first, so this replaces the tab 0 that NoteTestBase
        // sets and MainActivity opens on the notes tab.
        UserInfo.instance().setTabBarTag(2);
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        return activity;
    }

    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        NoteFragment notes = (NoteFragment) activity.getSupportFragmentManager().findFragmentByTag("tab2");
        // The first child fragment of the requested type is returned. If there is none, the
        // AssertionError names the missing type instead of leaving a null to fail later.
        for (Fragment f : notes.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void opensOnDiscoverNewestFirstAndFollowShowsTheFollowedAuthorsWithSelf() throws Exception {
        signIn("U1002", "店主阿明");
        MainActivity activity = open();
        NoteFragment notes = (NoteFragment) activity.getSupportFragmentManager().findFragmentByTag("tab2");
        assertEquals(1, notes.viewPager.getCurrentItem());
        assertEquals("发现", notes.tabLayout.getTabAt(1).getText());

        // The grid texts in layout order: 0 and 3 are note texts, and 4 is the author name 小林.
        List<String> grid = texts(page(activity, NoteShowFragment.class).getView());
        assertEquals("出差必备的三样小物。", grid.get(0));
        assertEquals("早餐打卡：燕麦加蓝莓。", grid.get(3));
        assertEquals("小林", grid.get(4));

        // U1002 follows nobody: the follow feed holds only their own notes (INCLUDE_SELF).
        NoteConcernFragment follow = page(activity, NoteConcernFragment.class);
        RecyclerView followList = follow.getView().findViewById(R.id.recycleView);
        // All three items are U1002's own notes.
        assertEquals(3, followList.getAdapter().getItemCount());
        assertTrue(texts(follow.getView()).contains("出差必备的三样小物。"));
    }

    @Test
    public void theCreateButtonAsksForSignInThenPermissionsThenOpensThePicker() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        // Signed out, the create button starts the login screen.
        assertEquals(TFLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("U1001", "小林");
        activity.findViewById(R.id.fab).performClick();
        // Signed in but without permissions, it shows a toast and starts nothing.
        assertEquals("请打开相机相册权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Both READ_EXTERNAL_STORAGE and CAMERA are granted before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(PhotoChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPullUpOnAnEmptyFollowFeedShowsTheNotesItBrings() throws Exception {
        // Every U1002 note is removed, so the follow feed, which holds only the user's own notes,
        // comes back empty.
        backend.server.table("notes").removeIf(n -> "U1002".equals(((JSONObject) n).getString("USER_ID")));
        signIn("U1002", "店主阿明");
        View follow = page(open(), NoteConcernFragment.class).getView();
        RecyclerView list = follow.findViewById(R.id.recycleView);
        // After an empty first reply the list has no adapter at all.
        assertNull(list.getAdapter());
        // 21 notes with IDs 200 to 220, timed at seconds 10 to 30.
        for (int i = 0; i < 21; i++) {
            backend.server.table("notes").add(new JSONObject().fluentPut("ID", 200 + i).fluentPut("USER_ID", "U1002")
                    .fluentPut("TEXT_CONTENT", "新笔记" + i).fluentPut("CREATE_DATE", "2023-02-01 00:00:" + (10 + i)));
        }
        pull((ViewGroup) follow.findViewById(R.id.refresh_layout), true);
        // With 20 per page, page one would hold the 20 newest and page two the oldest. The load
        // more fetched page two, so exactly 1 note shows.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
