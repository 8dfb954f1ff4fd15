/*
 * A horizontal row of channel tabs that highlights one tab and reports taps by index. With four
 * titles or fewer, the tabs share the width equally and the inflated scroll view and arrow are
 * removed. With more, they sit in a horizontal scroll strip that keeps the selected tab centred,
 * and the arrow asks the listener to show the full menu. Each tab's tag holds its index, and that
 * tag is how selection, changeTab and the listener identify tabs.
 */
package com.zenteno.cbdmall.main.mainfragment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;

public class ChannelListView extends LinearLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout wrapView;
    private ImageView imageView;
    private TextView currentView;
    private ArrayList<String> titleArr;
    private ChannelListViewListener viewListener;

    public ChannelListView(Context context) {
        super(context);
        initView();
    }

    public ChannelListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.channel_list_view, this);
        scrollView = (HorizontalScrollView)view.findViewById(R.id.channel_list_scroll_view);
        wrapView = (LinearLayout)view.findViewById(R.id.channel_list_wrap_view);
        imageView = (ImageView)view.findViewById(R.id.channel_list_arrow_view);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAllMenu();
            }
        });
    }

    public void showChannel(ArrayList<String> arrayList) {
        if (arrayList == null || arrayList.size() == 0) return;
        titleArr = arrayList;

        // Four titles or fewer fit without scrolling, so they get the equal-width layout instead
        // of the scroll strip.
        if (titleArr.size() <= 4) {
            showEqualMenu();
        }
        else {
            int gap = MallUtil.dp2px(getContext(), 10);
            for (int i = 0; i < arrayList.size(); i++) {
                String text = arrayList.get(i);
                TextView textView = addTextView(gap);
                textView.setTag(i);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // With gap at 10dp, each tab gets a 1dp end margin.
                layoutParams.setMarginEnd(gap / 10);
                textView.setLayoutParams(layoutParams);
                textView.setText(text);
                wrapView.addView(textView);
                // The first tab starts selected, and this does not call the listener.
                if (i == 0) showCurrentView(textView);
            }
        }
    }

    private void showEqualMenu() {
        // Removing the inflated layout and nulling its references means showCurrentView skips
        // scrolling, and there is no arrow left to open the full menu.
        removeAllViews();
        setBackgroundColor(Color.WHITE);
        scrollView = null;
        wrapView = null;
        imageView = null;

        int gap = MallUtil.dp2px(getContext(), 10);
        for (int i = 0; i < titleArr.size(); i++) {
            String text = titleArr.get(i);
            TextView textView = addTextView(gap);
            textView.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            addView(textView, layoutParams);
            textView.setText(text);
            if (i == 0) showCurrentView(textView);
        }
    }

    private TextView addTextView(int gap) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(gap, 0, gap, 0);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab((TextView)v);
            }
        });
        return textView;
    }

    private void showCurrentView(TextView textView) {
        // The previous tab goes back to the normal color, so only one tab is red at a time.
        if (currentView != null)currentView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setTextColor(getResources().getColor(R.color.banner_red));
        currentView = textView;

        if (scrollView != null) {
            // Centres the tab in the strip. For example, a tab at left 300 and 80 wide, in a strip
            // 400 wide, gives 300 − (200 − 40) = 140. Before layout has run, these values are 0.
            int value = textView.getLeft() - (getWidth() / 2 - textView.getWidth() / 2);
            scrollView.smoothScrollTo(value, 0);
        }
    }

    private void clickTab(TextView textView) {
        showCurrentView(textView);
        // The highlight moves before the listener is told, so the listener sees the new selection.
        if (viewListener != null) viewListener.clickIndexTab((int)textView.getTag());
    }

    private void clickAllMenu() {
        // currentView is set once showChannel has had a non-empty list, so its tag is the selected
        // index. A tap before that does nothing.
        if (viewListener != null && currentView != null) viewListener.clickAllMenu(titleArr, (int)currentView.getTag());
    }

    public void changeTab(int index) {
        // Tags are boxed Integers, so the lookup matches on the index value. Unlike a tap, this
        // only moves the highlight and does not call the listener. An index with no tab is
        // ignored.
        TextView textView = (TextView)findViewWithTag(index);
        if (textView == null) return;

        showCurrentView(textView);
    }

    public int getCurrentPosition() {
        // Needs showChannel to have run with a non-empty list, since that is where currentView is
        // first set.
        return (int)currentView.getTag();
    }

    public void setOnChannelListViewListener(ChannelListViewListener listener) {
        viewListener = listener;
    }

    public interface ChannelListViewListener {
        public void clickIndexTab(int index);
        public void clickAllMenu(ArrayList<String> arrayList, int index);
    }
}
