/*
 * Only supplies the title 历史报表 that PlainActivity's screenTitle method asks for.
 */
package com.zenteno.cbdmall.Income;

import com.zenteno.cbdmall.base.PlainActivity;

/** The income history report. */
public class HistoryReportActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "历史报表";
    }
}
