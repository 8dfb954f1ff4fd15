/*
 * A row for one open group. The constructor builds the portrait, name, need count, countdown and
 * join button. loadUserView binds an AssembleUserInfo and draws the first countdown text, and
 * calcInterval is called from outside to refresh it. The userInfo and timedOut fields are shared
 * by these calls: the join button sends userInfo's id, and timedOut lets the timeout report fire
 * only once per loaded group.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.Locale;

/**
 * One open group of a group-buy product (60dp): who opened it, how many it still needs, the time
 * left and a "去拼团" button. calcInterval (called every second) updates the time left and reports
 * the timeout once, at the first call after the group has ended.
 */
public class ProductAssembleUserView extends LinearLayout {

    public interface OnProductAssembleUserListener {
        void productAssembleUserApply(String assembleId);

        void productAssembleUserTimeOut(int id);
    }

    private OnProductAssembleUserListener listener;
    private AssembleUserInfo userInfo;
    /**
     * Set once the timeout has been reported; loadUserView clears it so the row can be reused for
     * another group.
     */
    private boolean timedOut;
    private final ImageView portraitView;
    private final TextView nameView;
    private final TextView needView;
    private final TextView timeView;

    public ProductAssembleUserView(Context context) {
        super(context);
        int padding = MallUtil.dp2px(context, 10);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(padding, 0, padding, 0);
        // A minimum, not a fixed height, so taller text can still grow the row.
        setMinimumHeight(MallUtil.dp2px(context, 60));

        portraitView = new ImageView(context);
        int size = MallUtil.dp2px(context, 40);
        addView(portraitView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setSingleLine(true);
        nameView.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 lets the name fill the space between the portrait and the state
        // column.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        LinearLayout stateWrap = new LinearLayout(context);
        stateWrap.setOrientation(VERTICAL);
        stateWrap.setGravity(Gravity.END);
        addView(stateWrap, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        needView = new TextView(context);
        needView.setTextSize(13);
        needView.setTextColor(getResources().getColor(R.color.textNormal));
        stateWrap.addView(needView);
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(getResources().getColor(R.color.colorLightGray));
        stateWrap.addView(timeView);

        TextView applyView = new TextView(context);
        applyView.setId(R.id.assemble_user_apply);
        applyView.setText("去拼团");
        applyView.setTextSize(14);
        applyView.setTextColor(Color.WHITE);
        applyView.setGravity(Gravity.CENTER);
        applyView.setBackgroundResource(R.drawable.corner_red_bg);
        LayoutParams applyParam = new LayoutParams(MallUtil.dp2px(context, 70), MallUtil.dp2px(context, 32));
        applyParam.setMarginStart(padding);
        addView(applyView, applyParam);
        applyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any group is loaded, or with no listener set, are ignored; the id
                // is passed as text.
                if (listener != null && userInfo != null) {
                    listener.productAssembleUserApply(String.valueOf(userInfo.getId()));
                }
            }
        });
    }

    public void setOnProductAssembleUserListener(OnProductAssembleUserListener listener) {
        this.listener = listener;
    }

    public void loadUserView(AssembleUserInfo info) {
        userInfo = info;
        timedOut = false;
        nameView.setText(info.getNickName());
        String need = String.valueOf(info.getNeedQty());
        SpannableString needText = new SpannableString("还差" + need + "人拼成");
        // Colours just the number: for a need of 3 the text is "还差3人拼成" and the span covers index
        // 2 up to 3, the digit alone; for 12 it covers 2 up to 4.
        needText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.banner_red)), 2, 2 + need.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        needView.setText(needText);
        GlideApp.with(getContext()).load(MallUtil.qnUrl(info.getPortrait(), 80, 80))
                .placeholder(R.drawable.assemble_header_hold)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portraitView);
        // Sets the countdown text at load time, so it shows before the first tick arrives.
        timeView.setText(timeLeft(MallUtil.intervalBeginNow(info.getEndTime()) / 1000));
    }

    /** Shows the time left ("剩余 HH:mm:ss", hours may pass 24); reports the timeout once. */
    public void calcInterval() {
        // Nothing happens before a group is loaded or after its timeout has been reported.
        if (userInfo == null || timedOut) {
            return;
        }
        // The result of MallUtil.intervalBeginNow, divided by 1000, is what timeLeft treats as
        // seconds.
        long left = MallUtil.intervalBeginNow(userInfo.getEndTime()) / 1000;
        timeView.setText(timeLeft(left));
        // Zero or less counts as ended: the text reads "已结束" and the listener is told, with
        // timedOut preventing a second report.
        if (left <= 0) {
            timedOut = true;
            if (listener != null) {
                listener.productAssembleUserTimeOut(userInfo.getId());
            }
        }
    }

    private static String timeLeft(long seconds) {
        if (seconds <= 0) {
            return "已结束";
        }
        // Hours do not wrap at 24: 90061 seconds gives 25 hours, 1 minute and 1 second, shown as
        // "剩余 25:01:01".
        return String.format(Locale.CHINA, "剩余 %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
