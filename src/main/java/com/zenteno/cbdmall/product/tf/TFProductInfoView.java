/*
 * Inflates the price-block layout once, keeps references to its parts, and lets the host refill
 * them: loadInfoView sets prices, score rebate and tags, loadProductName sets the texts, and
 * setProgressData sets the sold bar. loadInfoView keeps the original price in a field so that a
 * later updateInfo, called when only the price changes, can still compare against it; an
 * updateInfo before any loadInfoView compares against 0. Tag taps go to the listener set with
 * setOnProductInfoViewListener.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.store.TFTagInfo;

import java.util.List;

/**
 * The price block of a product page: current price, struck original price, score rebate, tags
 * (a tap hands the tag to the listener), name, description and the sold/listed progress.
 */
public class TFProductInfoView extends LinearLayout {

    public interface OnProductInfoViewListener {
        void tagAction(TFTagInfo tagInfo);
    }

    private final TextView priceView;
    private final TextView originalView;
    private final TextView scoreView;
    private final LinearLayout tagWrap;
    private final TextView nameView;
    private final TextView describeView;
    private final ProgressBar progressBar;
    private final TextView soldView;
    private double originalPrice;
    private OnProductInfoViewListener listener;

    public TFProductInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = MallUtil.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.product_tf_info_view, this, true);
        priceView = findViewById(R.id.product_info_price);
        originalView = findViewById(R.id.product_info_original);
        // Replaces the paint flags with strike-through plus anti-aliasing, so the original price
        // is drawn struck through.
        originalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        scoreView = findViewById(R.id.product_info_score);
        tagWrap = findViewById(R.id.product_info_tag_wrap);
        nameView = findViewById(R.id.product_info_name);
        describeView = findViewById(R.id.product_info_describe);
        progressBar = findViewById(R.id.product_info_progress);
        soldView = findViewById(R.id.product_info_sold);
    }

    public void setOnProductInfoViewListener(OnProductInfoViewListener listener) {
        this.listener = listener;
    }

    public void loadInfoView(double currentPrice, double originalPrice, double scoreRebateRate, List<TFTagInfo> tagArr) {
        // Stored before updateInfo runs because updateInfo reads this field, not a parameter.
        this.originalPrice = originalPrice;
        updateInfo(currentPrice, scoreRebateRate);
        // Old tag views are removed so reloading does not duplicate tags; a null list is treated
        // as empty.
        tagWrap.removeAllViews();
        int padding = MallUtil.dp2px(getContext(), 4);
        for (int i = 0; tagArr != null && i < tagArr.size(); i++) {
            final TFTagInfo tagInfo = tagArr.get(i);
            TextView tagView = new TextView(getContext());
            tagView.setText(tagInfo.getName());
            tagView.setTextSize(11);
            tagView.setTextColor(getResources().getColor(R.color.banner_red));
            tagView.setBackgroundResource(R.drawable.product_tag_bg);
            tagView.setPadding(padding, 0, padding, 0);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.tagAction(tagInfo);
                    }
                }
            });
            LayoutParams tagParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tagParam.rightMargin = padding * 2;
            tagWrap.addView(tagView, tagParam);
        }
        // The wrap is hidden when no tag was added, so an empty or null list leaves no gap.
        tagWrap.setVisibility(tagWrap.getChildCount() > 0 ? VISIBLE : GONE);
    }

    public void loadProductName(String name, String describe) {
        nameView.setText(name);
        describeView.setText(describe);
        describeView.setVisibility(describe == null || describe.isEmpty() ? GONE : VISIBLE);
    }

    public void setProgressData(int sold, int listed) {
        // Max is at least 1 and progress is clamped to it: sold 5 of listed 0 gives max 1 and a
        // full bar, sold 12 of 10 gives a full bar of 10, while the text still shows the raw 5/0
        // or 12/10.
        progressBar.setMax(Math.max(listed, 1));
        progressBar.setProgress(Math.min(sold, Math.max(listed, 1)));
        soldView.setText("已售 " + sold + "/" + listed);
    }

    /** The price of the chosen spec; the original price is struck through only when higher. */
    public void updateInfo(double price, double scoreRebateRate) {
        priceView.setText("¥" + MallUtil.doubleToString(price));
        originalView.setText("¥" + MallUtil.doubleToString(originalPrice));
        // Shown only when strictly higher: original 99 with price 79 is shown struck, original 79
        // with price 79 is hidden.
        originalView.setVisibility(originalPrice > price ? VISIBLE : GONE);
        scoreView.setText("积分返还 " + MallUtil.doubleToString(scoreRebateRate) + "%");
        // A rate of 0 or less hides the rebate line.
        scoreView.setVisibility(scoreRebateRate > 0 ? VISIBLE : GONE);
    }
}
