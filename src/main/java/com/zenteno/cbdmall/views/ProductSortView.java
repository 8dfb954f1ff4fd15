/*
 * A four-item sort bar. A tap highlights the item in red and, when it changes the order, reports
 * that item's server key, the direction and its index to the listener. position and isAsc are the
 * only state: clickItem updates them and showItems redraws every item from them.
 */
package com.zenteno.cbdmall.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * 商品排序栏。
 *
 * Four equal items: 综合 (the server's own order, sort key ""), 销量 and 新品 (descending) and 价格,
 * ascending at first and reversed by each further tap. A tap that changes the order calls
 * productSort(sort key, ascending, position); the key is sent to the server as SORT_BY.
 */
public class ProductSortView extends LinearLayout {

    private static final String[] TITLES = {"综合", "销量", "新品", "价格"};
    /**
     * Indexed like TITLES: SORT_KEYS[i] is what productSort sends for item i.
     */
    private static final String[] SORT_KEYS = {"", "SOLD_COUNT", "ID", "SALE_PRICE"};
    /**
     * Index of 价格, the only item that toggles direction and shows an arrow.
     */
    private static final int PRICE = 3;

    private TextView[] itemViews = new TextView[TITLES.length];
    private int position;
    private boolean isAsc;
    private OnProductSortListener listener;

    public ProductSortView(Context context) {
        this(context, null);
    }

    public ProductSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TITLES.length; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem((int) v.getTag());
                }
            });
            // Width 0 with weight 1 splits the row into four equal columns.
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            itemViews[i] = textView;
        }
        showItems();
    }

    private void clickItem(int index) {
        // Re-tapping the selected item does nothing, except on 价格, where it flips the direction.
        if (index == position && index != PRICE) return;
        // From 综合, the first 价格 tap gives true because the item is new, the next gives false
        // (!true), the next true again. Every other item always reports false, and position starts
        // at 0 without any call to the listener.
        isAsc = index == PRICE && (index != position || !isAsc);
        position = index;
        showItems();
        if (listener != null) {
            listener.productSort(SORT_KEYS[index], isAsc, index);
        }
    }

    private void showItems() {
        for (int i = 0; i < itemViews.length; i++) {
            String title = TITLES[i];
            if (i == PRICE && position == PRICE) {
                title += isAsc ? "↑" : "↓";
            }
            itemViews[i].setText(title);
            itemViews[i].setTextColor(getResources().getColor(i == position ? R.color.banner_red : R.color.textNormal));
        }
    }

    public void setOnProductSortListener(OnProductSortListener listener) {
        this.listener = listener;
    }

    public interface OnProductSortListener {
        void productSort(String sortText, boolean isAsc, int position);
    }
}
