/*
 * Inflates normal_top_bar into itself and wires its left and right views to one listener's
 * leftClick and rightClick; setTitle writes the middle text. A click before a listener is set does
 * nothing.
 */
package com.zenteno.cbdmall.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * A screen's title bar: back arrow on the left, title in the middle, room for extra icons
 * (normal_bar_extra_wrap) and a right button.
 */
public class Topbar extends RelativeLayout {

    public interface topbarClickListener {
        void leftClick();

        void rightClick();
    }

    private final TextView titleView;
    private topbarClickListener listener;

    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this Topbar, so the findViewById
        // calls below can find them. The layout must contain normal_bar_title, normal_bar_left and
        // normal_bar_right, or these lookups give null and the constructor throws.
        LayoutInflater.from(context).inflate(R.layout.normal_top_bar, this, true);
        titleView = findViewById(R.id.normal_bar_title);
        findViewById(R.id.normal_bar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leftClick();
                }
            }
        });
        findViewById(R.id.normal_bar_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightClick();
                }
            }
        });
    }

    public void setOnTopbarClick(topbarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
