/*
 * Builds a vertical panel with a fixed dismiss bar on top and a scrolling column below, and fills
 * the column from a TFProductInfo. loadDetailView empties the column and then adds one titled
 * section for each non-empty image list, in the order detail, size chart, certificates, questions.
 * A tap on the bar only calls the registered listener, so hiding the panel is left to whoever
 * listens.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The detail overlay of a product page: the detail images, then the size chart, certificates and
 * questions when the product has them. The "收起" bar asks the host to dismiss it.
 */
public class TFProductDetailView extends LinearLayout {

    public interface OnTFDetailViewListener {
        void detailViewDismiss();
    }

    private final LinearLayout contentWrap;
    private OnTFDetailViewListener listener;

    public TFProductDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = MallUtil.dp2px(context, 10);
        TextView dismissView = new TextView(context);
        dismissView.setId(R.id.product_detail_dismiss);
        dismissView.setText("收起详情，返回商品");
        dismissView.setGravity(Gravity.CENTER);
        dismissView.setTextColor(getResources().getColor(R.color.colorLightGray));
        dismissView.setTextSize(12);
        dismissView.setPadding(0, padding, 0, padding);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.detailViewDismiss();
                }
            }
        });
        addView(dismissView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        contentWrap = new LinearLayout(context);
        contentWrap.setOrientation(VERTICAL);
        scrollView.addView(contentWrap, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take all the height left under the dismiss
        // bar, so the bar stays in place while the images scroll.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnTFDetailViewListener(OnTFDetailViewListener listener) {
        this.listener = listener;
    }

    public void loadDetailView(TFProductInfo productInfo) {
        // Clearing first keeps a second load from stacking a new copy of every section under the
        // old ones.
        contentWrap.removeAllViews();
        addSection("商品详情", productInfo.getDetailArr());
        if (productInfo.getSizePicItem() != null) {
            // The single size chart item is wrapped in a one-item list so it can go through
            // addSection like the other lists.
            addSection("尺码信息", new ArrayList<>(Collections.singletonList(productInfo.getSizePicItem())));
        }
        // The certificate and question lists are null when the product has none; addSection then
        // adds nothing, not even a title.
        addSection("资质证书", productInfo.getCertificatioinArr());
        addSection("常见问题", productInfo.getQuestionArr());
    }

    /** A title and the images of one list, each as wide as the screen. */
    private void addSection(String title, ArrayList<ProductArticleItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int padding = MallUtil.dp2px(getContext(), 10);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setPadding(padding, padding, padding, padding);
        contentWrap.addView(titleView);
        int width = MallUtil.screenWidth(getContext());
        for (ProductArticleItem item : items) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(getResources().getColor(R.color.viewBg));
            // Each image box is screen width wide and takes the item's height when it is positive,
            // otherwise it is square: on a 1080-pixel screen an item with height 0 gets a 1080 by
            // 1080 box, and FIT_XY stretches the picture to fill it.
            contentWrap.addView(imageView, new LayoutParams(width, item.getHeight() > 0 ? item.getHeight() : width));
            GlideApp.with(getContext()).load(item.getCover()).into(imageView);
        }
    }
}
