/*
 * Screen that supplies the activity_note_tag layout to BaseActivity and whose doBusiness hook does
 * nothing.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.base.BaseActivity;

public class NoteTagActivity extends BaseActivity {



    @Override
    public int bindLayout() {
        return R.layout.activity_note_tag;
    }

    @Override
    public void doBusiness(Context mContext) {

    }


}
