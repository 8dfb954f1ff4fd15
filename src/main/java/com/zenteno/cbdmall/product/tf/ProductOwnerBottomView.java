/*
 * Lays out three equal-width buttons in a row and reports a tap on any of them to the listener as
 * that button's type number. Only the share button is kept, so showEarn can rewrite its text with
 * the amount. A tap before a listener is set does nothing.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

/**
 * A shop owner's bottom bar on a product page: shopping bag (1), buy (2) and "分享赚" with the
 * owner's earning (3).
 */
public class ProductOwnerBottomView extends LinearLayout {

    public interface OnOwnerBottomViewListener {
        void bottomClick(int type);
    }

    private final TextView shareView;
    private OnOwnerBottomViewListener listener;

    public ProductOwnerBottomView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The buttons appear left to right in the order they are added.
        addButton(context, "购物袋", Color.WHITE, getResources().getColor(R.color.textNormal), 1);
        addButton(context, "立即购买", Color.parseColor("#F39800"), Color.WHITE, 2);
        shareView = addButton(context, "分享赚", getResources().getColor(R.color.banner_red), Color.WHITE, 3);
    }

    private TextView addButton(Context context, String title, int background, int textColor, final int type) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        button.setBackgroundColor(background);
        button.setTextColor(textColor);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.bottomClick(type);
                }
            }
        });
        // Width 0 with weight 1 gives each of the three buttons a third of the bar.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setOnOwnerViewListener(OnOwnerBottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * The formatted amount replaces the whole label, so the "分享赚" prefix is written again with it.
     */
    public void showEarn(double earn) {
        shareView.setText("分享赚 ¥" + MallUtil.doubleToString(earn));
    }
}
