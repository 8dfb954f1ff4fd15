/*
 * Lays out a grid of icon-and-label shortcut cells, four per row, and reports the tapped cell's
 * numeric tag to a listener. Nothing is shown until showWithType picks one of two fixed sets of
 * names, drawables and tags and hands them to addModuleItemView, which builds the cells. Each
 * cell's click handler reads its tag back, and tapModule forwards it to the listener set through
 * setOnPersonModuleListener.
 */
package com.zenteno.cbdmall.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

public class PersonalModuleView extends LinearLayout {
    private OnPersonModuleListener listener;

    public PersonalModuleView(Context context) {
        super(context);
        initView();
    }

    public PersonalModuleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackground(getResources().getDrawable(R.drawable.corner_bg_white));
    }

    /**
     * Type 1 selects eight cells tagged 10 to 17, and any other value selects six cells tagged 20
     * to 25. Each call appends new rows and removes none of the rows already added.
     */
    public void showWithType(int layouttype) {
        String[] names = null;
        int[] images = null;
        int[] tags = null;
        if(layouttype == 1){
            names = new String[]{"收益","团队","店铺","我的权益","尊享会员卡","商学院","新手教程","客服"};
            images = new int[]{R.drawable.wodeshouyi, R.drawable.wodetuandui, R.drawable.wodedianpu, R.drawable.wodequanyi, R.drawable.vipyueka, R.drawable.shangxueyuan, R.drawable.jiaocheng, R.drawable.kefuzhongxin};
            tags = new int[]{10,11,12,13,14,15,16,17};
        }else{
            names = new String[]{"优惠券","积分","拼团","众筹","收货地址","设置"};
            images = new int[]{R.drawable.youhuiquan, R.drawable.mine_score, R.drawable.pintuan, R.drawable.zhongchou, R.drawable.dizhi, R.drawable.shezhi};
            tags = new int[]{20,21,22,23,24,25};
        }
        addModuleItemView(names, images, tags);
    }
    /**
     * The three arrays are read by the same index up to names.length. imgs and tages must
     * therefore be at least that long, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private void addModuleItemView(String[] names, int[] imgs, int[] tages){
        int worth = MallUtil.dp2px(getContext(), 10);
        int screenWidth = MallUtil.screenWidth(getContext());
        int stashWidth = worth*2;
        // Cells get a fixed pixel width, a quarter of the screen width after 20dp is set aside.
        // For example, with a 1080px screen and a worth of 30px, (1080 - 60) / 4 gives 255px per
        // cell.
        int itemWidth = (screenWidth - stashWidth)/4;
        LinearLayout lineView = null;
        for (int i=0; i<names.length; i++){
            // A new 90dp row starts at items 0, 4, 8 and so on, so six items give a row of four
            // and a row of two.
            if(i%4 == 0 ){
                lineView = new LinearLayout(getContext());
                lineView.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lap = new LayoutParams(LayoutParams.MATCH_PARENT, worth*9);
                this.addView(lineView, lap);
            }

            LinearLayout lay1 = new LinearLayout(getContext());
            lay1.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lp1 = new LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            lineView.addView(lay1, lp1);
            lay1.setTag(tages[i]);
            lay1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    tapModule(tag);
                }
            });

            ImageView imgView = new ImageView(getContext());
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams Ltp1 = new LayoutParams(worth*3, worth*3);
            Ltp1.gravity = Gravity.CENTER_HORIZONTAL;
            // The 30dp icon sits 20dp below the top of the cell, with the 30dp-high label directly
            // under it.
            Ltp1.setMargins(0, stashWidth, 0, 0);
            lay1.addView(imgView, Ltp1);
            imgView.setImageDrawable(getResources().getDrawable(imgs[i]));

            TextView label01 = new TextView(getContext());
            label01.setTextSize(14);
            label01.setTextColor(getResources().getColor(R.color.textNormal));
            label01.setGravity(Gravity.CENTER);
            LayoutParams Ltp11 = new LayoutParams(LayoutParams.MATCH_PARENT, worth*3);
            lay1.addView(label01, Ltp11);
            label01.setText(names[i]);
        }
    }

    private void tapModule(int index){
        if(listener != null){
            listener.moduleAction(index);
        }
    }

    public void setOnPersonModuleListener(OnPersonModuleListener listener) {
        this.listener = listener;
    }

    public interface OnPersonModuleListener{
        void moduleAction(int num);
    }
}
