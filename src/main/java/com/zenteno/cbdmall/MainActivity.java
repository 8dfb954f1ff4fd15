/*
 * Keeps one fragment per tab in an array indexed like TAB_IDS and routes every tab change through
 * selectTab. selectTab clamps the index and stores it back through UserInfo. In one transaction it
 * hides the current fragment and shows or adds the new one, then marks the matching tab button
 * selected. onCreate and onResume both call selectTab with the stored tab, so a tab chosen
 * elsewhere is picked up whenever the screen returns. The pop-up request runs once in onCreate,
 * and its reply adds a full-screen view to the window content that removes itself after a tap or a
 * dismissal.
 */
package com.zenteno.cbdmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.extra.TemplateJumpParser;
import com.zenteno.cbdmall.main.ClassifyFragment;
import com.zenteno.cbdmall.main.NoteFragment;
import com.zenteno.cbdmall.main.ShopBagFragment;
import com.zenteno.cbdmall.main.mainfragment.MainFragment;
import com.zenteno.cbdmall.main.personal.PersonalFragment;
import com.zenteno.cbdmall.main.tf.TFTemplateItem;
import com.zenteno.cbdmall.views.MainPreloadView;

import org.json.JSONObject;

/**
 * The launcher: five bottom tabs (0 home, 1 classify, 2 notes, 3 shopping bag, 4 me). Each tab's
 * fragment is added once and switched with hide/show. Whatever tab UserInfo.setTabBarTag stored
 * before this screen came to the front is the tab it shows. At start it shows the backend's
 * pop-up (PreloadFilter's PRELOAD_VIEW), if there is one, over everything.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Position in this array is the tab index used by fragments, createTab and the stored tab tag.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_classify,
            R.id.main_tab_note, R.id.main_tab_bag, R.id.main_tab_me};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Starts at -1 so the first selectTab call never takes the same-tab early return.
     */
    private int currentTab = -1;
    private MainPreloadView preloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before switching, so onResume later restores the tab the user tapped.
                    UserInfo.instance().setTabBarTag(index);
                    selectTab(index);
                }
            });
        }
        selectTab(UserInfo.instance().getTabBarTag());
        fetchPreload();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the held intent so getIntent returns the latest one; the tab itself is re-read
        // in onResume.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have changed the stored tab before bringing this one forward, so the
        // tab is re-applied each time the screen resumes.
        selectTab(UserInfo.instance().getTabBarTag());
    }


    private Fragment createTab(int index) {
        switch (index) {
            case 0: return new MainFragment();
            case 1: return new ClassifyFragment();
            case 2: return NoteFragment.getInstance();
            case 3: return new ShopBagFragment();
            case 4: return new PersonalFragment();
            default:
                // Never reached through selectTab, which clamps the index to 0..4 first.
                return null;
        }
    }

    private void selectTab(int index) {
        if (index < 0 || index >= TAB_IDS.length) {
            // Out-of-range values such as -1 or 7 fall back to the home tab.
            index = 0;
        }
        // Writes the clamped index back so the stored tag is always valid.
        UserInfo.instance().setTabBarTag(index);
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            ft.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            // After the activity is recreated the fragment manager already holds the tab fragments
            // under their "tab"+index tags. Reusing them here avoids adding a second copy on top.
            fragments[index] = fm.findFragmentByTag("tab" + index);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            if (fragments[index] != null) {
                ft.add(R.id.main_container, fragments[index], "tab" + index);
            }
        } else {
            ft.show(fragments[index]);
        }
        // Does not throw if the state was already saved; in that case the change can be lost.
        ft.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Exactly one tab button ends up selected, the one at index.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }

    private void fetchPreload() {
        HttpClient.getInstance(this).requestAsynPost("PreloadFilter", null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a CODE of 200 leads to DATA being read. A missing DATA or CODE throws
                    // and lands in the catch, so no pop-up is shown.
                    JSONObject item = obj.getInt("CODE") == 200 ? obj.getJSONObject("DATA").optJSONObject("PRELOAD_VIEW") : null;
                    // The reply arrives asynchronously, so a screen that is already finishing gets
                    // no pop-up.
                    if (item != null && !isFinishing()) {
                        showPreloadView(new TFTemplateItem(item));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    private void showPreloadView(TFTemplateItem item) {
        preloadView = new MainPreloadView(this);
        FrameLayout content = findViewById(android.R.id.content);
        // Added to the window's content frame at full size, so it covers the tabs and the toolbar.
        content.addView(preloadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preloadView.showView(item);
        preloadView.setOnMainPreloadListener(new MainPreloadView.OnMainPreloadListener() {
            @Override
            public void showPreloadViewUrl(String url) {
                if (!TextUtils.isEmpty(url)) {
                    TemplateJumpParser.parse(MainActivity.this, TemplateJumpParser.WEB, url);
                }
                // After any tap, with or without a link, the pop-up is taken off the screen.
                removePreloadView();
            }

            @Override
            public void preloadViewDismiss() {
                removePreloadView();
            }
        });
    }

    private void removePreloadView() {
        ((ViewGroup) preloadView.getParent()).removeView(preloadView);
        preloadView = null;
    }
}
