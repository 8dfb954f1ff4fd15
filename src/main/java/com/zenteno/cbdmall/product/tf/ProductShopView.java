package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;

/**
 * The store row of a product page: cover, name and product count, and a "进店逛逛" hint; a tap
 * opens the store (the host listens).
 */
public class ProductShopView extends ProductRowView {

    public ProductShopView(Context context) {
        super(context, R.id.product_shop_view, R.layout.product_shop_view);
    }

    public void showShopInfo(ProductStoreInfo storeInfo) {
        ((TextView) findViewById(R.id.product_shop_name)).setText(storeInfo.getStoreName());
        ((TextView) findViewById(R.id.product_shop_count)).setText("共 " + storeInfo.getProductCount() + " 件商品");
        GlideApp.with(getContext()).load(MallUtil.qnUrl(storeInfo.getCover(), 100, 100))
                .into((ImageView) findViewById(R.id.product_shop_cover));
    }
}
