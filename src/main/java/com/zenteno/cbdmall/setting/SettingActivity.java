/*
 * A screen whose only own code gives PlainActivity the title "设置".
 */
package com.zenteno.cbdmall.setting;

import com.zenteno.cbdmall.base.PlainActivity;

/** Settings. */
public class SettingActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "设置";
    }
}
