/*
 * Builds five clickable star glyphs in a row and keeps the chosen rating in count, which starts at
 * 5. A click stores the star's number, repaints every star lit or dim against count, and then
 * tells the listener; setStarSize resizes and re-pads all stars.
 */
package com.zenteno.cbdmall.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars for rating a product. All five are lit at first; a tap on star n lights
 * stars 1..n and reports n.
 */
public class AppraiseStarView extends LinearLayout {

    private static final int STARS = 5;
    private static final int LIT = Color.parseColor("#E4393C");
    private static final int DIM = Color.parseColor("#DDDDDD");

    public interface OnStarViewClickListener {
        void showStarCount(int count);
    }

    private OnStarViewClickListener listener;
    private int count = STARS;

    public AppraiseStarView(Context context) {
        this(context, null);
    }

    public AppraiseStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STARS; i++) {
            // A final, 1-based copy of the position is needed for the anonymous listener to
            // capture.
            final int n = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setContentDescription(n + "星");
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    count = n;
                    show();
                    if (listener != null) {
                        listener.showStarCount(n);
                    }
                }
            });
            addView(star);
        }
        // Runs after all five stars exist so the loop in setStarSize reaches each of them.
        setStarSize(24);
        show();
    }

    /** The size of each star, in dp. */
    public void setStarSize(int dp) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView star = (TextView) getChildAt(i);
            star.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
            // Text size is in dp but the right gap is dp / 5 raw pixels with integer division:
            // size 24 gives a 4-pixel gap, size 4 gives none.
            star.setPadding(0, 0, dp / 5, 0);
        }
    }

    public void setOnStarViewListener(OnStarViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stars before position count are lit: count 3 lights the first three and dims the last two.
     */
    private void show() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < count ? LIT : DIM);
        }
    }
}
