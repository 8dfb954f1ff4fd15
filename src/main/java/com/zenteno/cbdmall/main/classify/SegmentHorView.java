/*
 * Shows a horizontally scrolling row of text tabs, keeps one highlighted, and reports tab taps by
 * index. loadSegment builds one TextView per label inside the inflated wrap layout, remembers the
 * tab at selectIndex, and half a second later scrolls so it sits in the middle. A tap on another
 * tab moves the highlight, centres that tab and calls the listener set with
 * setOnHorSegmentListener.
 */
package com.zenteno.cbdmall.main.classify;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;

public class SegmentHorView  extends HorizontalScrollView {

    private LinearLayout wrapView;

    /**
     * The tab currently highlighted; both the delayed centring and clickSegment read it, so
     * loadSegment's selectIndex has to name one of the labels.
     */
    private TextView segmentView;
    private OnHorSegmentListener listener;

    public SegmentHorView(Context context) {
        super(context);
        this.initView();
    }

    public SegmentHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }
    private void initView(){
        // Inflates the layout into this view; its wrap layout is the single child the scroll view
        // holds.
        View view = (View) View.inflate(this.getContext(), R.layout.hor_segment_view, this);
        this.wrapView = (LinearLayout) view.findViewById(R.id.hor_segment_wrap);
    }

    /**
     * Does nothing for a null or empty list; existing tabs are not removed, so each call appends
     * another set of tabs.
     */
    public void loadSegment(ArrayList<String> datas, int selectIndex) {
        if (datas == null || (datas.size() == 0)) {
            return ;
        }
        int sideMargin = MallUtil.dp2px(this.getContext(), 5);
        for (int i = 0; i < datas.size(); i++) {
            TextView view = new TextView(this.getContext());
            view.setBackgroundColor(Color.WHITE);
            view.setTextSize(14);
            view.setTextColor(this.getResources().getColor(R.color.textNormal));
            view.setGravity(Gravity.CENTER);
            // Vertical padding is one fifth of the 5 dp side gap; at density 3 that is 15 px
            // sideways and 3 px top and bottom.
            int verticalPadding = sideMargin / 5;
            view.setPadding(sideMargin, verticalPadding, sideMargin, verticalPadding);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMarginStart(sideMargin);
            layoutParams.setMarginEnd(sideMargin);
            this.wrapView.addView(view, layoutParams);
            view.setText(datas.get(i));
            // The tab's position is stored in its tag and sent to the listener on a tap.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSegment((TextView)view);
                }
            });
            if (selectIndex == i) {
                this.segmentView = view;
                view.setTextColor(this.getResources().getColor(R.color.banner_red));
                view.setBackground(this.getResources().getDrawable(R.drawable.view_bottom_red));
            }
        }

        // centre the selected segment once layout has happened
        Handler handler = new Handler();
        // Waits 500 ms so the tabs have been measured and positioned; earlier, getLeft and
        // getWidth could still read 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls so the tab's centre meets the view's centre; for a tab at left 900,
                // width 120, in a 1080 px view, x = 900 - (540 - 60) = 420.
                int x = segmentView.getLeft() - (getWidth() / 2 - segmentView.getWidth() / 2);
                smoothScrollTo(x, 0);
            }
        }, 500);
    }

    private void clickSegment(TextView view) {
        // A tap on the tab already selected changes nothing and does not notify the listener.
        if (this.segmentView.equals(view)) {
            return ;
        }
        view.setTextColor(this.getResources().getColor(R.color.banner_red));
        view.setBackground(this.getResources().getDrawable(R.drawable.view_bottom_red));
        this.segmentView.setTextColor(this.getResources().getColor(R.color.textNormal));
        this.segmentView.setBackgroundColor(Color.WHITE);
        this.segmentView = view;
        // Uses the same centring formula as loadSegment so the tapped tab ends in the middle.
        int x = view.getLeft() - (this.getWidth() / 2 - view.getWidth() / 2);
        this.smoothScrollTo(x, 0);
        // With no listener set, the tap only moves the highlight and scroll.
        if (this.listener != null) {
            this.listener.segmentClickAtIndex((Integer) view.getTag());
        }
    }


    public void setOnHorSegmentListener(OnHorSegmentListener listener) {
        this.listener = listener;
    }


    public interface OnHorSegmentListener {

        void segmentClickAtIndex(int index);
    }

}
