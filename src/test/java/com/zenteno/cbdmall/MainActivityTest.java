package com.zenteno.cbdmall;


import com.zenteno.cbdmall.Utils.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signOut() {
        // UserInfo.instance() state outlives a test, so each test starts signed out on tag 0.
        UserInfo.instance().setInfo(new JSONObject());
        UserInfo.instance().setTabBarTag(0);
    }

    /** Lets the tabs' requests (failing here, no stand-in runs) end and close their loading dialogs. */
    @After
    public void settle() {
        Backend.settle();
    }

    @Test
    public void opensOnTheStoredTabAndSwitchesOnTap() {
        // The asserts pair tag 0 with home, 1 with classify and 3 with bag.
        UserInfo.instance().setTabBarTag(1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.findViewById(R.id.main_tab_classify).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_home).isSelected());

        activity.findViewById(R.id.main_tab_me).performClick();
        assertTrue(activity.findViewById(R.id.main_tab_me).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_classify).isSelected());
    }

    @Test
    public void returningToTheFrontShowsTheTabAnotherScreenAsked() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.main_tab_home).isSelected());

        controller.pause().stop();
        UserInfo.instance().setTabBarTag(3);
        // The tag set while the screen was stopped must be read again on this return path.
        controller.newIntent(new android.content.Intent(activity, MainActivity.class)).restart().start().resume();
        assertTrue(activity.findViewById(R.id.main_tab_bag).isSelected());
        assertFalse(activity.findViewById(R.id.main_tab_home).isSelected());
    }
}
