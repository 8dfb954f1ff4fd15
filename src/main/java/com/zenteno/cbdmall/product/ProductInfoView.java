/*
 * Fills a scrolling product summary from a ProductDetailInfo and reports taps to a listener: each
 * row as an index for showPopWindow and each tag as its TFTagInfo. setProductInfo must come first,
 * because every other update reads the stored detail. updateSizeColor rebuilds the price line and
 * a one-second CountDownTimer, and it cancels the previous timer before showPrice starts another.
 * cancelCountDown lets the host stop the timer from outside.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.product.tf.PresaleInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

/**
 * Page 0 of the older product page: images, price (seckill or presale with a countdown to its
 * end), name, tags, and the rows that the host acts on: coupon (3), colour/size (0), size chart
 * (1), appraisals (2) and the detail images (10).
 */
public class ProductInfoView extends ScrollView implements View.OnClickListener {

    public interface OnProductInfoViewListener {
        void showPopWindow(int index);

        void tagViewClick(TFTagInfo tagInfo);
    }

    private OnProductInfoViewListener listener;
    private ProductDetailInfo detailInfo;
    /**
     * At most one running timer is held here; updateSizeColor and cancelCountDown stop it and
     * clear the field.
     */
    private CountDownTimer countDownTimer;

    public ProductInfoView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.viewBg));
        LayoutInflater.from(context).inflate(R.layout.product_info_view, this, true);
        TextView originalView = findViewById(R.id.product_info_original);
        // Strike-through marks the original price that showPrice fills in. Anti-alias is set again
        // because setFlags replaces all paint flags.
        originalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int id : new int[]{R.id.product_info_coupon_row, R.id.product_info_size_row, R.id.product_info_chart_row,
                R.id.product_info_appraise_row, R.id.product_info_detail_row}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnProductInfoViewListener(OnProductInfoViewListener listener) {
        this.listener = listener;
    }

    public void setProductInfo(ProductDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
        LinearLayout rollWrap = findViewById(R.id.product_info_roll_wrap);
        int width = MallUtil.screenWidth(getContext());
        // Each slide is a square as wide as the screen, and the same width and height are passed
        // to qnUrl for the image request.
        for (String url : detailInfo.getRollImgArray()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(getResources().getColor(R.color.colorLine));
            rollWrap.addView(imageView, new LinearLayout.LayoutParams(width, width));
            GlideApp.with(getContext()).load(MallUtil.qnUrl(url, width, width)).into(imageView);
        }
        text(R.id.product_info_name, detailInfo.getName());
        text(R.id.product_info_describe, detailInfo.getDescribe());
        text(R.id.product_info_sold, "已售" + detailInfo.getSoldCount() + "件");
        LinearLayout tagWrap = findViewById(R.id.product_info_tag_wrap);
        for (final TFTagInfo tagInfo : detailInfo.getTagArray()) {
            TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.product_info_tag, tagWrap, false);
            tagView.setText(tagInfo.getName());
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.tagViewClick(tagInfo);
                    }
                }
            });
            tagWrap.addView(tagView);
        }
        // The tag row and the size-chart row are hidden when there is nothing to show, so their
        // taps can't be reached.
        tagWrap.setVisibility(detailInfo.getTagArray().isEmpty() ? GONE : VISIBLE);
        findViewById(R.id.product_info_chart_row).setVisibility(TextUtils.isEmpty(detailInfo.getSizeUrl()) ? GONE : VISIBLE);
        text(R.id.product_info_appraise, "商品评价(" + detailInfo.getCommentCount() + ")");
        // Draws the price, the countdown and the choice line for the product item as it stands.
        updateSizeColor();
    }

    /** Sale price, or the seckill or presale price with the time left until it ends. */
    private void showPrice() {
        PresaleInfo presaleInfo = detailInfo.getPresaleInfo();
        String price = "¥" + MallUtil.doubleToString(detailInfo.getSalePrice());
        String endTime = null;
        String kind = "";
        // A presale wins over a seckill. Presale type 1 is paid as a deposit plus the rest; any
        // other type shows a single presale price.
        if (presaleInfo != null) {
            price = presaleInfo.getPresaleType() == 1
                    ? "定金 ¥" + MallUtil.doubleToString(presaleInfo.getPresaleDeposit()) + " 尾款 ¥" + MallUtil.doubleToString(presaleInfo.getTailAmount())
                    : "预售价 ¥" + MallUtil.doubleToString(presaleInfo.getPresalePrice());
            endTime = presaleInfo.getEndTime();
            kind = "预售";
        } else if (detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            price = "秒杀价 ¥" + MallUtil.doubleToString(detailInfo.getMIAOSHA_PRICE());
            endTime = detailInfo.getMiaoshaEndTime();
            kind = "秒杀";
        }
        text(R.id.product_info_price, price);
        text(R.id.product_info_original, "¥" + MallUtil.doubleToString(detailInfo.getPrice()));
        final TextView countView = findViewById(R.id.product_info_countdown);
        // CountDownTimer takes milliseconds, so the interval is used as milliseconds left. No end
        // time, or one already passed, hides the countdown and starts no timer.
        long left = endTime == null ? 0 : MallUtil.intervalBeginNow(endTime);
        countView.setVisibility(left > 0 ? VISIBLE : GONE);
        if (left <= 0) {
            return;
        }
        final String label = kind;
        countDownTimer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 90,061,000 ms left is 90,061 s, shown as 1天01:01:01 (90061/86400=1,
                // 90061/3600%24=1, 90061/60%60=1, 90061%60=1).
                long seconds = millisUntilFinished / 1000;
                countView.setText(String.format("距%s结束 %d天%02d:%02d:%02d", label, seconds / 86400,
                        seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                countView.setText(label + "已结束");
            }
        }.start();
    }

    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** Shows the product's coupon the user holds. */
    public void updateCoupon(String cpName) {
        text(R.id.product_info_coupon, "已领取：" + cpName);
    }

    /** Shows the chosen colour, size and count, and its price (re-read from the product item). */
    public void updateSizeColor() {
        // Stopping the old timer first keeps two timers from writing to the countdown at once.
        cancelCountDown();
        showPrice();
        ProductDetailInfo.ProductItem item = detailInfo.getProductItem();
        // A count of 0, as held before any choice, means nothing has been chosen yet.
        text(R.id.product_info_size, item.getCount() == 0 ? "请选择 颜色 尺码"
                : "已选：" + item.getColorName() + " " + item.getSpecName() + " ×" + item.getCount());
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the taps do nothing.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.product_info_size_row) {
            listener.showPopWindow(0);
        } else if (id == R.id.product_info_chart_row) {
            listener.showPopWindow(1);
        } else if (id == R.id.product_info_appraise_row) {
            listener.showPopWindow(2);
        } else if (id == R.id.product_info_coupon_row) {
            listener.showPopWindow(3);
        } else {
            // The only clickable row left is the detail row.
            listener.showPopWindow(10);
        }
    }
}
