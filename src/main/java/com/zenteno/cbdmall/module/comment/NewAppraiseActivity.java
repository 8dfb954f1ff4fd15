/*
 * Shows every review of one product. start puts the class id in the "id" extra, and doBusiness
 * sets up the top bar, then adds a paged CommentMainView and asks it for the first page.
 */
package com.zenteno.cbdmall.module.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.module.comment.view.CommentMainView;

/**
 * All reviews of a product (extra "id", the product class id), paged.
 */
public class NewAppraiseActivity extends BaseActivity {

    public static void start(Context context, String productClsId) {
        Intent intent = new Intent(context, NewAppraiseActivity.class);
        intent.putExtra("id", productClsId);
        context.startActivity(intent);
        // Only an Activity can override the transition; any other context starts the screen with
        // the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_new_appraise;
    }

    @Override
    public void doBusiness(Context context) {
        Topbar topbar = findViewById(R.id.new_appraise_top);
        topbar.setTitle("商品评价");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        String clsId = getIntent().getStringExtra("id");
        // Without an id the screen shows only the top bar and a toast.
        if (TextUtils.isEmpty(clsId)) {
            ToastUtils.showToast(this, "商品id异常");
            return;
        }
        // Passing false picks paged mode, so the view shows its footer for more pages instead of
        // the "查看全部" link.
        CommentMainView commentView = new CommentMainView(this, false);
        LinearLayout wrap = findViewById(R.id.new_appraise_wrap);
        wrap.addView(commentView);
        // reset true makes the view start from page 0.
        commentView.refresh(true, clsId);
    }
}
