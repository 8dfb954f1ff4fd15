/*
 * Only onScrollChanged is overridden; with no listener set the view scrolls like a plain
 * ScrollView.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that reports every scroll position, and reaching the top (true) or the
 * bottom (false), to its OnScrollChangeListener.
 */
public class GMallScroll extends ScrollView {

    public interface OnScrollChangeListener {
        void didScrollHandler(boolean isTop);

        void onScrollChanged(int scrollY, int oldScrollY);
    }

    private OnScrollChangeListener scrollListener;

    public GMallScroll(Context context) {
        super(context);
    }

    public GMallScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // Every change is passed on first with the new and old vertical offsets; the horizontal
        // values are dropped.
        scrollListener.onScrollChanged(t, oldt);
        View child = getChildAt(0);
        // Top is tested first, so a child no taller than the view reports only the top case. Both
        // edge reports repeat on each scroll event that lands there.
        if (t == 0) {
            scrollListener.didScrollHandler(true);
        } else if (child != null && t + getHeight() >= child.getHeight()) {
            scrollListener.didScrollHandler(false);
        }
    }
}
