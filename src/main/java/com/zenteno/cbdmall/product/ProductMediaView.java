/*
 * Builds a square media pager for a product page and refills it on each loadView call. The
 * constructor sizes the pager to the screen width in both dimensions and lays a small counter over
 * its bottom-right corner. loadView rebuilds the shared pages list (the video player first when a
 * source is given, then one image per slide). It then installs a new adapter that hands out those
 * same view instances and hooks page changes to showIndex, so the counter follows the selected
 * page.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.ArrayList;

import cn.jzvd.JzvdStd;

/**
 * The square media pager at the top of a product page: the product video first (when it has
 * one), then its slide images, with a "1/N" counter.
 */
public class ProductMediaView extends FrameLayout {

    private final ViewPager pager;
    private final TextView indicator;
    /**
     * Page views in display order; the adapter reads views from it by position, and showIndex
     * reads it for the total.
     */
    private final ArrayList<View> pages = new ArrayList<>();

    public ProductMediaView(Context context) {
        super(context);
        int width = MallUtil.screenWidth(context);
        setBackgroundColor(Color.WHITE);
        pager = new ViewPager(context);
        // The height equals the screen width, which makes the pager square.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, width));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(12);
        indicator.setBackgroundColor(0x66000000);
        int padding = MallUtil.dp2px(context, 6);
        // With padding at 6dp, the text gets 12dp on each side and 3dp above and below (half the
        // pixel value, rounded down).
        indicator.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        LayoutParams indicatorParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        indicatorParam.setMargins(0, 0, padding * 2, padding * 2);
        addView(indicator, indicatorParam);
    }

    public void loadView(ArrayList<String> slides, String videoSrc, String videoCover) {
        // Old pages are dropped first so a repeated call does not append to the previous product's
        // media.
        pages.clear();
        // The video page exists only when a source is given; its cover image is loaded into the
        // player's thumbnail view.
        if (!TextUtils.isEmpty(videoSrc)) {
            JzvdStd player = new JzvdStd(getContext());
            player.setUp(videoSrc, "");
            GlideApp.with(getContext()).load(videoCover).into(player.thumbImageView);
            pages.add(player);
        }
        // A null slides list counts as no slides, leaving only the video page, if there is one.
        for (int i = 0; slides != null && i < slides.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(getResources().getColor(R.color.viewBg));
            GlideApp.with(getContext()).load(slides.get(i)).into(imageView);
            pages.add(imageView);
        }
        // Each position maps to one prebuilt view; the pager adds it on demand and removes it when
        // it leaves range, and isViewFromObject matches by identity because the key returned is
        // the view itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Shows the counter straight away; for example, a video and three slides give "1/4", and
        // with no pages the counter is hidden.
        showIndex(0);
    }

    private void showIndex(int position) {
        indicator.setVisibility(pages.isEmpty() ? GONE : VISIBLE);
        // Positions are zero-based, so position 2 of 4 pages reads "3/4".
        indicator.setText((position + 1) + "/" + pages.size());
    }
}
