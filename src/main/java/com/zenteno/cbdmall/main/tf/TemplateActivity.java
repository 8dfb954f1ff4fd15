package com.zenteno.cbdmall.main.tf;

import android.text.TextUtils;

import com.zenteno.cbdmall.base.PlainActivity;

/** A page of articles or equity texts; extras code (which page), title (may be empty) and type. */
public class TemplateActivity extends PlainActivity {

    @Override
    public String screenTitle() {
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? "专题" : title;
    }
}
