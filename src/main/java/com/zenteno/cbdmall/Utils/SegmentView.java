/*
 * Builds one TextView for each android:entries title, each taking an equal share of the width. A
 * tab's selected flag and text color mark the selection, and setSelect is the one place that
 * changes them, both for taps and for callers. Tab 0 starts selected.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * Equal tabs in a row whose titles come from the layout's android:entries; the selected one is
 * red. A tap selects it and tells the listener its position.
 */
public class SegmentView extends LinearLayout {

    public interface onSegmentClickListener {
        void onSegmentViewClick(View view, int position);
    }

    private onSegmentClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only android:entries is read; with no entries the row stays empty and setSelect(0)
        // changes nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] titles = a.getTextArray(0);
        a.recycle();
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(15);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting before calling the listener means the listener finds the tapped
                    // tab already marked.
                    setSelect(position);
                    if (listener != null) {
                        listener.onSegmentViewClick(v, position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelect(0);
    }

    public void setOnSegmentClickListener(onSegmentClickListener listener) {
        this.listener = listener;
    }

    public void setSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so only the tabs built above may be children. A
            // position outside the tabs leaves all of them unselected.
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == position);
            item.setTextColor(getResources().getColor(i == position ? R.color.banner_red : R.color.textNormal));
        }
    }
}
