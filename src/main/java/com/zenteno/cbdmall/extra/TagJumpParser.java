package com.zenteno.cbdmall.extra;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenteno.cbdmall.product.ShopActivity;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.store.TFTagInfo;

/**
 * Opens what a product tag leads to: jump type 1 the product, 2 the store its param names. A
 * plain label (type 0) or a tag without a param opens nothing.
 */
public class TagJumpParser {

    public static void parse(Context context, TFTagInfo tagInfo) {
        if (tagInfo == null || TextUtils.isEmpty(tagInfo.getJumpParam())) {
            return;
        }
        Class<?> target;
        if (tagInfo.getJumpType() == 1) {
            target = TFProductActivity.class;
        } else if (tagInfo.getJumpType() == 2) {
            target = ShopActivity.class;
        } else {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("id", tagInfo.getJumpParam());
        context.startActivity(intent);
    }
}
