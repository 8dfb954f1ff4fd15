/*
 * A vertical, centered, white LinearLayout built in code, with an 80dp failure image above a gray
 * title. The whole view is clickable and forwards each tap to the one listener set with
 * setPlaceholdListerner; with none set, a tap does nothing.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * What a list shows when it has no data or its request failed: an image and a title; a tap asks
 * the host to try again.
 */
public class PlaceholdView extends LinearLayout {

    public interface OnPlaceholdListener {
        void placeholdOnclick();
    }

    private final TextView titleView;
    private OnPlaceholdListener listener;

    public PlaceholdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.comm_request_failed);
        // dp2px keeps the image the same physical size on every screen: 80dp is 240px at density
        // 3.
        int size = MallUtil.dp2px(context, 80);
        addView(imageView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(getResources().getColor(R.color.colorLightGray));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("暂无数据，点击重试");
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 10dp gap between the image and the title.
        titleParam.topMargin = MallUtil.dp2px(context, 10);
        addView(titleView, titleParam);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.placeholdOnclick();
                }
            }
        });
    }

    public void setHoldTitle(String title) {
        // Replaces the default prompt text; the image stays the same.
        titleView.setText(title);
    }

    public void setPlaceholdListerner(OnPlaceholdListener listener) {
        this.listener = listener;
    }
}
