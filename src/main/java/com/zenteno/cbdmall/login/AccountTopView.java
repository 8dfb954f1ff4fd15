/*
 * Inflates its own layout into itself, keeps the title view for setTitle, and turns taps on the
 * back view into accountBack calls on whatever listener was set last.
 */
package com.zenteno.cbdmall.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

/**
 * The top bar of the sign-in screens: a back arrow (reported through OnAccountViewListener) and
 * an optional title.
 */
public class AccountTopView extends RelativeLayout {

    public interface OnAccountViewListener {
        void accountBack();
    }

    private OnAccountViewListener listener;
    private final TextView titleView;

    public AccountTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.account_top_view, this, true);
        titleView = findViewById(R.id.account_top_title);
        findViewById(R.id.account_top_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any listener is set, or after it is set to null, do nothing.
                if (listener != null) {
                    listener.accountBack();
                }
            }
        });
    }

    public void setOnAccountViewListener(OnAccountViewListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
