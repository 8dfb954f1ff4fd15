package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * The bar that fades in over a product page as it scrolls: back (menu 1), the "商品" (segment 10)
 * and "详情" (segment 11) tabs, home (menu 2) and share (menu 3). Its background is what the page
 * fades; solid means fully shown.
 */
public class ProductTopBanner extends LinearLayout implements View.OnClickListener {

    public interface OnProductTopBarListener {
        void clickSegment(int index);

        void clickMenuView(int index);
    }

    private final TextView goodsView;
    private final TextView detailView;
    private final TextView shareView;
    private OnProductTopBarListener listener;

    public ProductTopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() != null) {
            getBackground().mutate();
        }
        LayoutInflater.from(context).inflate(R.layout.product_top_banner, this, true);
        goodsView = findViewById(R.id.product_banner_goods);
        detailView = findViewById(R.id.product_banner_detail);
        shareView = findViewById(R.id.product_banner_share);
        goodsView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        findViewById(R.id.product_banner_back).setOnClickListener(this);
        findViewById(R.id.product_banner_home).setOnClickListener(this);
        changeSegment(false);
    }

    public void setOnProductTopBarListener(OnProductTopBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.product_banner_goods) {
            listener.clickSegment(10);
        } else if (v.getId() == R.id.product_banner_detail) {
            listener.clickSegment(11);
        } else if (v.getId() == R.id.product_banner_back) {
            listener.clickMenuView(1);
        } else if (v.getId() == R.id.product_banner_home) {
            listener.clickMenuView(2);
        } else if (v.getId() == R.id.product_banner_share) {
            listener.clickMenuView(3);
        }
    }

    /** Solid: the background fully shown (the page has scrolled past the media). */
    public void changeState(boolean solid) {
        if (solid) {
            getBackground().setAlpha(255);
        }
    }

    /** Marks the "详情" tab while the detail overlay is shown, otherwise "商品". */
    public void changeSegment(boolean detailShown) {
        goodsView.setTextColor(getResources().getColor(detailShown ? R.color.textNormal : R.color.banner_red));
        detailView.setTextColor(getResources().getColor(detailShown ? R.color.banner_red : R.color.textNormal));
    }

    public void forbitShare() {
        shareView.setVisibility(GONE);
    }
}
