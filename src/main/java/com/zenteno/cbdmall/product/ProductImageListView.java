/*
 * Shows a vertical, scrollable list of full-width images, or a placeholder text when there are
 * none. An optional 44dp bar on top forwards its taps to the listener as onBackClick. setDataArray
 * can be called again to replace the contents.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.List;

/**
 * The product's detail images one under another, as wide as the screen. In popup mode (full
 * screen over the page) a bar above them has a back control.
 */
public class ProductImageListView extends LinearLayout {

    public interface OnImageListClickListener {
        void onBackClick();
    }

    /**
     * Holds the image views inside the scroll view; setDataArray empties and refills it.
     */
    private final LinearLayout listWrap;
    private OnImageListClickListener listener;

    public ProductImageListView(Context context, boolean popupMode) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        if (popupMode) {
            TextView backView = new TextView(context);
            backView.setId(R.id.product_image_list_back);
            backView.setText("〈 图文详情");
            backView.setTextSize(16);
            backView.setTextColor(getResources().getColor(R.color.textNormal));
            backView.setGravity(Gravity.CENTER_VERTICAL);
            backView.setPadding(MallUtil.dp2px(context, 12), 0, 0, 0);
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set do nothing.
                    if (listener != null) {
                        listener.onBackClick();
                    }
                }
            });
            addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, MallUtil.dp2px(context, 44)));
        }
        ScrollView scrollView = new ScrollView(context);
        listWrap = new LinearLayout(context);
        listWrap.setOrientation(VERTICAL);
        scrollView.addView(listWrap);
        // Height 0 with weight 1 lets the scroll view fill whatever space the back bar leaves, so
        // only the images scroll.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnImageListClickListener(OnImageListClickListener listener) {
        this.listener = listener;
    }

    public void setDataArray(List<String> imageArray) {
        listWrap.removeAllViews();
        // A null or empty list leaves a single 120dp message in place of the images.
        if (imageArray == null || imageArray.isEmpty()) {
            TextView emptyView = new TextView(getContext());
            emptyView.setText("暂无图文详情");
            emptyView.setTextColor(getResources().getColor(R.color.colorLightGray));
            emptyView.setGravity(Gravity.CENTER);
            listWrap.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, MallUtil.dp2px(getContext(), 120)));
            return;
        }
        int width = MallUtil.screenWidth(getContext());
        for (String url : imageArray) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            // Adjusting view bounds makes each image's height follow its aspect ratio at full
            // width. Until it loads it keeps at least half the width, e.g. 540px on a 1080px-wide
            // screen.
            imageView.setMinimumHeight(width / 2);
            imageView.setBackgroundColor(getResources().getColor(R.color.viewBg));
            listWrap.addView(imageView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            GlideApp.with(getContext()).load(url).into(imageView);
        }
    }
}
