package com.zenteno.cbdmall.product.tf;

import android.content.Context;

import com.zenteno.cbdmall.R;

/**
 * The spec row of a product page: shows the chosen colour, spec and count; a tap opens the spec
 * dialog (the host listens).
 */
public class ProductAttributeView extends ProductRowView {

    public ProductAttributeView(Context context) {
        super(context, R.id.product_attribute_view, "选择");
        textView.setText("请选择 颜色 规格");
    }

    public void setAttribute(String attribute) {
        textView.setText(attribute);
    }
}
