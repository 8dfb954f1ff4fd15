package com.zenteno.cbdmall.product.tf;

import android.content.Context;

import com.zenteno.cbdmall.R;

/**
 * The delivery row of a product page: where the order would be sent. The arrow shows when the
 * address can be changed with a tap.
 */
public class ProductDeliverView extends ProductRowView {

    public ProductDeliverView(Context context) {
        super(context, R.id.product_deliver_view, "送至");
        textView.setText("获取地址中…");
        arrowView.setVisibility(GONE);
    }

    public void setData(String address, boolean changeable) {
        textView.setText(address);
        arrowView.setVisibility(changeable ? VISIBLE : GONE);
    }
}
