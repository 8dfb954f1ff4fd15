package com.zenteno.cbdmall.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.Topbar;

import java.util.TreeSet;

/**
 * The plainest working form of a screen the app only starts: a Topbar with the screen's title
 * (left goes back) and one line for every extra its caller passed (a subclass may show its
 * extras otherwise through showContent).
 */
public abstract class PlainActivity extends BaseActivity {

    /** The title the Topbar shows. */
    public abstract String screenTitle();

    @Override
    public int bindLayout() {
        return R.layout.activity_plain;
    }

    @Override
    public void doBusiness(Context context) {
        Topbar topbar = findViewById(R.id.plain_top_bar);
        topbar.setTitle(screenTitle());
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        showContent((LinearLayout) findViewById(R.id.plain_extras));
    }

    /** Fills the area under the bar; here one line per extra. */
    public void showContent(LinearLayout wrap) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        for (String key : new TreeSet<>(extras.keySet())) {
            TextView line = new TextView(this);
            line.setTextSize(14);
            line.setText(key + "：" + extras.get(key));
            wrap.addView(line);
        }
    }
}
