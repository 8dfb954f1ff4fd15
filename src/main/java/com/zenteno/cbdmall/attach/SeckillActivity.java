/*
 * Hosts a SeckillView under a titled top bar and starts its fetch at creation. The view reports
 * back through OnSeckillListener: a no-data report swaps in a PlaceholdView carrying the message,
 * and tapping that placeholder removes it and fetches again. A product selection opens
 * TFProductActivity with its id. At most one placeholder is attached at a time.
 */
package com.zenteno.cbdmall.attach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.PlaceholdView;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.product.TFProductActivity;

/**
 * 秒杀数据展示界面。
 *
 * 用于数据网络请求，及数据显示。
 */
public class SeckillActivity extends AppCompatActivity {

    private SeckillView seckillView;
    private PlaceholdView placeholdView;
    private FrameLayout wrapLayout;
    /**
     * False until the first onResume, which tells the first resume apart from later returns.
     */
    private boolean isAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seckill);

        Topbar topbar = (Topbar)findViewById(R.id.seckill_top_view);
        topbar.setTitle("秒杀");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        wrapLayout = (FrameLayout) findViewById(R.id.seckll_frame_wrap);
        seckillView = new SeckillView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        seckillView.setLayoutParams(params);
        wrapLayout.addView(seckillView);
        seckillView.setOnSeckillListener(new SeckillView.OnSeckillListener() {
            @Override
            public void seckillNoData(String errorMsg) {
                loadNoDataView(errorMsg);
            }

            @Override
            public void jumpProductDetail(String productId) {
                jumpProudctActivity(productId);
            }
        });
        // The first fetch starts here, right after the listener is set, so a no-data report can be
        // handled.
        seckillView.featchSeckill("");
    }

    @Override
    protected void onResume() {
        // The first resume keeps the default transition; each later one plays the slide-back
        // animation.
        if(!isAnim){
            isAnim = true;
        }else{
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * 数据请求失败，增加view。
     *
     * @param msg 添加提示信息。
     */
    private void loadNoDataView(String msg){
        // Any earlier placeholder is removed first so repeated failures do not stack views.
        if(placeholdView != null){
            wrapLayout.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(this);
        // An empty message keeps PlaceholdView's own default title.
        if(!TextUtils.isEmpty(msg)){
            placeholdView.setHoldTitle(msg);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        placeholdView.setLayoutParams(params);
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });
        wrapLayout.addView(placeholdView,params);
    }

    /**
     * 重新拉取数据。
     */
    private void placeholdAction(){
        // The placeholder is removed before fetching again, so a new failure can add a fresh one.
        if(placeholdView != null){
            wrapLayout.removeView(placeholdView);
            placeholdView = null;
        }
        seckillView.featchSeckill("");
    }

    /**
     * 跳转到项目数据界面。
     */
    private void jumpProudctActivity(String productId){
        Intent intent = new Intent(this, TFProductActivity.class);
        // The product id is passed unchanged as the String extra "id".
        intent.putExtra("id",productId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

}
