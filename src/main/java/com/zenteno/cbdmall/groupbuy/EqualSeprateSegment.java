/*
 * Builds the tab row anew on each loadSegmentInfo call and keeps the TextViews in tabs, which
 * select walks to restyle them. A separator view goes before every tab except the first. A tap
 * restyles first and then reports the tab's tag, so the new choice is already shown when the
 * listener runs.
 */
package com.zenteno.cbdmall.groupbuy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row of tabs of equal width with a line between them; the chosen tab is red and underlined.
 * Each tab is given as a map with "title" (String) and "tag" (Integer), the value a tap reports.
 */
public class EqualSeprateSegment extends LinearLayout {

    public interface OnEqualSegmentListener {
        void clickSegment(int tag);
    }

    private OnEqualSegmentListener listener;
    private final ArrayList<TextView> tabs = new ArrayList<>();

    public EqualSeprateSegment(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnEqualSegmentListener(OnEqualSegmentListener listener) {
        this.listener = listener;
    }

    /** Shows the tabs; the first one is chosen. */
    public void loadSegmentInfo(ArrayList<HashMap> segArr) {
        removeAllViews();
        tabs.clear();
        // Math.max keeps the separator at least 1 px wide where 0.5 dp converts to 0 px.
        int line = Math.max(1, MallUtil.dp2px(getContext(), 0.5f));
        int margin = MallUtil.dp2px(getContext(), 10);
        for (int i = 0; i < segArr.size(); i++) {
            if (i > 0) {
                View separator = new View(getContext());
                separator.setBackgroundColor(getResources().getColor(R.color.colorLine));
                // The separator spans the row's height minus 10 dp at the top and bottom.
                LayoutParams sepParam = new LayoutParams(line, LayoutParams.MATCH_PARENT);
                sepParam.setMargins(0, margin, 0, margin);
                addView(separator, sepParam);
            }
            TextView tab = new TextView(getContext());
            tab.setText(String.valueOf(segArr.get(i).get("title")));
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            // Unboxing throws a NullPointerException if the map has no "tag", and the cast throws
            // if the tag is not an Integer.
            final int tag = (Integer) segArr.get(i).get("tag");
            tab.setTag(tag);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tag);
                    if (listener != null) {
                        listener.clickSegment(tag);
                    }
                }
            });
            // Width 0 with weight 1 splits the space left after the fixed-width separators equally
            // among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // Guards get(0); an empty list leaves the row empty and nothing chosen.
        if (!segArr.isEmpty()) {
            select((Integer) segArr.get(0).get("tag"));
        }
    }

    private void select(int tag) {
        for (TextView tab : tabs) {
            // Matches by tag value, so tabs that share a tag are chosen together.
            boolean chosen = (Integer) tab.getTag() == tag;
            tab.setSelected(chosen);
            tab.setTextColor(getResources().getColor(chosen ? R.color.banner_red : R.color.textNormal));
            // Resource 0 removes the background from tabs that are not chosen.
            tab.setBackgroundResource(chosen ? R.drawable.segment_chosen : 0);
        }
    }
}
