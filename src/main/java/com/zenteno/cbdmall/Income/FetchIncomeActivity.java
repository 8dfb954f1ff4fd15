/*
 * Only supplies the title 提现 that PlainActivity's screenTitle method asks for.
 */
package com.zenteno.cbdmall.Income;

import com.zenteno.cbdmall.base.PlainActivity;

/** Withdrawing income. */
public class FetchIncomeActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        return "提现";
    }
}
