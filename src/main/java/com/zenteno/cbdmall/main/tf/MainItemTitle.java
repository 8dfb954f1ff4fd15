/*
 * Builds a white row, below a 10dp top margin, that shows a section title, an optional countdown
 * in days, hours, minutes and seconds toward a start time, and an optional right-aligned "more"
 * link with an arrow. Child views are appended to one horizontal row in call order: the title at
 * construction, the timer views on the first updatTime call, and the more area on each
 * showMore(true) call. Calling updatTime before showMore therefore keeps the timer to the left of
 * the stretching more area. One CountDownTimer refreshes the digit views each second, and both its
 * end and taps on more reach OnMainItemListener.
 */
package com.zenteno.cbdmall.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.Date;

public class MainItemTitle extends LinearLayout {

    private Context context;
    private TextView titleView,dayView,hourView,minuteView,secondView;

    private CountDownTimer countTimer; //秒杀定时器
    private int gap;
    /**
     * Passed to itemMoreClick; initView sets it to -1, and it stays -1 until setIndex is called.
     */
    private int index;
    /**
     * The horizontal row that holds all content; the outer vertical layout only wraps it.
     */
    private LinearLayout itemLayout;

    private OnMainItemListener listener;

    public MainItemTitle(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainItemTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking once the view leaves the window, so the timer no longer touches the views
        // or the listener. Reattaching does not restart it; a new updatTime call is needed.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    private void initView(){
        index = -1;
        setBackgroundColor(Color.parseColor("#f8f8f8"));
        setOrientation(LinearLayout.VERTICAL);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        // Here gap is 10dp in pixels, not a scale factor. The gaps and widths below are
        // multiples of it.
        gap = MallUtil.dp2px(getContext(),10);
        LayoutParams selfParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The outer #f8f8f8 background shows through this top margin as a grey strip above the
        // white row.
        selfParams.setMargins(0,gap,0,0);
        addView(itemLayout,selfParams);


        titleView = new TextView(context);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setTextColor(Color.parseColor("#424242"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        titleParams.setMargins(gap,0,gap,0);
        itemLayout.addView(titleView,titleParams);
    }

    public void itemTitle(String title){
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * timeBegin is epoch milliseconds as text. A null or non-numeric value makes Long.parseLong
     * throw NumberFormatException. The digit views are built on the first call only.
     */
    public void updatTime(String timeBegin) {

        if (hourView == null) {
            addTimeView();
        }

        // A begin time at or before now gives 0, and CountDownTimer.start then calls onFinish at
        // once. countDownFinish fires without any tick, and the digit views keep their earlier
        // text, which is empty on the first call.
        long mss = intervalBeginNow(timeBegin);
        // A countdown still running from an earlier call stops, so only one drives the views.
        if (countTimer != null) countTimer.cancel();
        // Ticks every 1000 ms, and each tick renders the remaining milliseconds.
        countTimer = new CountDownTimer(mss,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Clearing the field lets onDetachedFromWindow and the next updatTime see that no
                // timer is running.
                countTimer.cancel();
                countTimer = null;
                if (listener != null) {
                    listener.countDownFinish();
                }
            }
        };
        countTimer.start();
    }

    /**
     * Splits the remaining milliseconds into fields. For example, 90061000 ms is 90061 s, which
     * gives second 1, minute (90060 % 3600) / 60 = 1, hour (90000 % 86400) / 3600 = 1 and day
     * 86400 / 86400 = 1, so the row reads 1天 01:01:01.
     */
    private void countDownView(long mss){
        long second = mss / 1000 % 60;
        long minute = (mss / 1000 - second) % 3600 / 60;
        long hour = (mss / 1000 - minute * 60 - second) % 86400 / 3600;
        long day = (mss / 1000 - hour * 3600 - minute * 60 - second) / 86400;

        String textDay = "";
        // Under one day the day view stays in the row but is emptied, so only the three digit
        // boxes show.
        if (day > 0) {
            textDay = day + "天";
        }
        dayView.setText(textDay);

        // Hours stay within 0–23 because whole days go to the day view. Values under 10 get a
        // leading zero, and minutes and seconds below are padded the same way.
        String textHour = hour < 10 ? "0" + hour : "" + hour;
        hourView.setText(textHour);

        String textMinu = minute >= 10 ? "" + minute : "0" + minute;
        minuteView.setText(textMinu);

        String textSecon = second >= 10 ? "" + second : "0" + second;
        secondView.setText(textSecon);

    }

    //距开始时间剩余的毫秒数，已过开始时间则为0
    private long intervalBeginNow(String dateStr){

        long time = Long.parseLong(dateStr);
        Date beginTime = new Date(time);
        Date now = new Date(System.currentTimeMillis());

        long msl = beginTime.getTime() - now.getTime(); //当前时间与开始时间相差的时间

        return msl <= 0 ? 0 :msl;
    }

    /**
     * Appends the day label and three fixed-width digit boxes, separated by colon views, after the
     * title. It runs once, since updatTime calls it only while hourView is null.
     */
    private void addTimeView(){

        dayView = new TextView(context);
        dayView.setTextSize(12);
        dayView.setTextColor(getResources().getColor(R.color.textNormal));
        dayView.setGravity(Gravity.CENTER);
        LayoutParams dayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A half-gap end margin keeps the day text off the hour box.
        dayParams.setMarginEnd(gap/2);
        itemLayout.addView(dayView,dayParams);

        hourView = new TextView(context);
        hourView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));
        hourView.setTextColor(Color.WHITE);
        hourView.setGravity(Gravity.CENTER);
        hourView.setTextSize(12);
        // All three digit boxes share this one params object, so each is 2 × gap wide.
        LayoutParams timeParams = new LayoutParams(gap * 2, LayoutParams.WRAP_CONTENT);
        itemLayout.addView(hourView,timeParams);

        addSpearateView(); //分割view

        minuteView = new TextView(context);
        minuteView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));
        minuteView.setTextColor(Color.WHITE);
        minuteView.setGravity(Gravity.CENTER);
        minuteView.setTextSize(12);
        itemLayout.addView(minuteView,timeParams);

        addSpearateView(); //分割view

        secondView = new TextView(context);
        secondView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));
        secondView.setTextColor(Color.WHITE);
        secondView.setGravity(Gravity.CENTER);
        secondView.setTextSize(12);
        itemLayout.addView(secondView,timeParams);
    }

    /**
     * Each call creates a new colon view one gap wide; the two calls place one between hours and
     * minutes and one between minutes and seconds.
     */
    private void addSpearateView(){

        TextView separatView = new TextView(context);
        separatView.setTextSize(13);
        separatView.setTextColor(getResources().getColor(R.color.banner_red));
        separatView.setBackgroundColor(Color.WHITE);
        separatView.setText(":");
        separatView.setGravity(Gravity.CENTER);
        LayoutParams separatParams = new LayoutParams(gap,LayoutParams.MATCH_PARENT);
        itemLayout.addView(separatView,separatParams);
    }

    /**
     * Does nothing when more is false, and a null Boolean throws NullPointerException on unboxing.
     * Each true call appends another more area, so a second call adds a second link.
     */
    public void showMore(Boolean more,String text) {

        if (more) {
            LinearLayout moreLayout = new LinearLayout(context);
            moreLayout.setBackgroundColor(Color.WHITE);
            moreLayout.setOrientation(LinearLayout.HORIZONTAL);
            moreLayout.setGravity(Gravity.END);
            // Zero width with weight 1 makes this area take all width left in the row, and END
            // gravity pushes the text and arrow to the right edge.
            LayoutParams moreParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            moreParams.weight = 1;
            itemLayout.addView(moreLayout,moreParams);

            TextView moreTextView = new TextView(context);
            // A null or empty text falls back to the default label.
            moreTextView.setText(TextUtils.isEmpty(text)?"更多":text);
            moreTextView.setTextSize(12);
            moreTextView.setTextColor(Color.parseColor("#424242"));
            moreTextView.setGravity(Gravity.CENTER_VERTICAL);
            moreTextView.setPadding(gap,0,gap,0);
            moreTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reports the index from setIndex, or -1 if it was never set.
                        listener.itemMoreClick(index);
                    }
                }
            });

            LayoutParams moreTViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            moreLayout.addView(moreTextView,moreTViewParams);

            ImageView moreImage = new ImageView(context);
            moreImage.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
            moreImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams moreImageParams = new LayoutParams(gap * 2,LayoutParams.MATCH_PARENT);
            moreLayout.addView(moreImage,moreImageParams);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnMainItemListener(OnMainItemListener listener){
        this.listener = listener;
    }

    public interface OnMainItemListener {
        void itemMoreClick(int index);
        void countDownFinish();
    }
}
