package com.zenteno.cbdmall.main.tf;

import android.content.Context;
import android.text.TextUtils;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.base.BaseActivity;

/**
 * A template page (articles, member equity, a home link): the sections of the template the extra
 * "code" names, under the extra "title", or the template's own title when that is empty.
 */
public class TemplateActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_template;
    }

    @Override
    public void doBusiness(Context context) {
        final Topbar topbar = findViewById(R.id.template_top_bar);
        final String title = getIntent().getStringExtra("title");
        topbar.setTitle(title == null ? "" : title);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        TemplateView templateView = findViewById(R.id.template_view);
        templateView.setOnTemplateListener(new TemplateView.OnTemplateListener() {
            @Override
            public void templateLoaded(String templateTitle) {
                if (TextUtils.isEmpty(title)) {
                    topbar.setTitle(templateTitle);
                }
            }
        });
        templateView.loadTemplate(getIntent().getStringExtra("code"));
    }
}
