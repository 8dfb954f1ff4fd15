package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

/**
 * A white row of a product page that a tap acts on. The plain form is a grey label, a text and an
 * arrow (the spec, coupon and delivery rows).
 */
class ProductRowView extends LinearLayout {

    protected TextView textView;
    protected TextView arrowView;

    ProductRowView(Context context, int id, String label) {
        this(context, id, R.layout.product_row_view);
        ((TextView) findViewById(R.id.product_row_label)).setText(label);
        textView = findViewById(R.id.product_row_text);
        arrowView = findViewById(R.id.product_row_arrow);
    }

    ProductRowView(Context context, int id, int layout) {
        super(context);
        setId(id);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = MallUtil.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(layout, this, true);
    }
}
