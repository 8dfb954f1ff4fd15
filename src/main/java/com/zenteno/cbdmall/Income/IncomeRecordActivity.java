/*
 * Only supplies the title 收益明细 that PlainActivity's screenTitle method asks for.
 */
package com.zenteno.cbdmall.Income;

import com.zenteno.cbdmall.base.PlainActivity;

/** The user's income records. */
public class IncomeRecordActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "收益明细";
    }
}
