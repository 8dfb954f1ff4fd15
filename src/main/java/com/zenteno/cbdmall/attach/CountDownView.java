/*
 * Shows a row of time-slot tabs and a countdown for the selected slot. setTimeSegmentArray stores
 * the slots once, and loadTimePeriod builds one tab per slot and computes the first interval.
 * beginCountDown then starts a one-second CountDownTimer toward the first slot's start or end.
 * Tapping another tab recomputes the target and restarts the timer. Times are epoch-millisecond
 * strings read with Long.parseLong. The tick callback, tab clicks and clearTimeSegment share the
 * timer, the selected tab periodView and isSeckill.
 */
package com.zenteno.cbdmall.attach;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CountDownView extends LinearLayout {

    private TextView titleView;
    private TextView describeView;
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private TextView periodView;
    private LinearLayout periodLayout;

    private CountDownViewListener listener;

    private CountDownTimer downTimer;

    /**
     * 倒计时毫秒时间
     */
    private long showInterval;
    /**
     * 秒
     */
    private long countNum;

    private ArrayList<SeckillInfo> infoArrayList;

    /**
     * True when the selected slot's start is at or before now; the countdown then targets its end,
     * otherwise its start.
     */
    private boolean isSeckill;

    public CountDownView(Context context) {
        super(context);
        initView();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Cancelling here stops any further onTick or onFinish calls on a detached view, so
     * countDownTimeOver is not sent.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.count_down_layout, this, true);

        periodLayout = (LinearLayout)findViewById(R.id.count_down_time_period);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.count_down_text_describe);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleView = (TextView) findViewById(R.id.count_down_title);
        describeView = (TextView) findViewById(R.id.count_down_seckill_describe);

        dayView = (TextView) findViewById(R.id.count_down_day);
        hourView = (TextView) findViewById(R.id.count_down_hour);
        minuteView = (TextView) findViewById(R.id.count_down_minute);
        secondView = (TextView) findViewById(R.id.count_down_second);
    }

    /**
     * True only when the given epoch-millisecond time is strictly after now, so a time equal to
     * now counts as started. A non-numeric string throws NumberFormatException.
     */
    private boolean compareWithNow(String showTDate) {

        long longTime = Long.parseLong(showTDate);
        Date showDate = new Date(longTime);

        Date nowDate = new Date(System.currentTimeMillis());
        long showTime = showDate.getTime();
        long nowTime = nowDate.getTime();
        return showTime > nowTime;
    }

    /**
     * Takes effect only when no slots are held, so clearTimeSegment must run before a new set can
     * load. At least one slot is expected, because loadTimePeriod reads element 0.
     */
    public void setTimeSegmentArray(ArrayList<SeckillInfo> seckillArray) {

        if (infoArrayList == null || infoArrayList.size() == 0) {
            infoArrayList = new ArrayList<>();
            infoArrayList.addAll(0, seckillArray);
            loadTimePeriod();
            // Must follow loadTimePeriod, which sets showInterval, the timer length.
            beginCountDown();
        }
    }

    private void beginCountDown() {
        // Ticks every 1000 ms for showInterval ms; a zero or negative interval makes start call
        // onFinish at once.
        this.downTimer = new CountDownTimer(showInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeCountDown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                countDownOver();
            }
        };
        this.downTimer.start();
    }

    /**
     * Stops the timer and removes the tabs. Clearing the slot list lets the next
     * setTimeSegmentArray load again.
     */
    public void clearTimeSegment() {
        if (downTimer != null) {
            this.downTimer.cancel();
            this.downTimer = null;
        }
        if (periodLayout.getChildCount() > 0) {
            periodLayout.removeAllViews();
            infoArrayList.clear();
        }
    }

    public boolean getSeckillStatue() {
        return this.isSeckill;
    }

    private void loadTimePeriod() {


        // With a weight sum of 2 against the tab's weight of 1, a single tab takes half the row
        // instead of all of it.
        if (infoArrayList.size() == 1) {
            SeckillInfo info = infoArrayList.get(0);
            periodLayout.setWeightSum(2f);
            configTimeView(info.getStartDate(), 0);

        } else {
            for (int i = 0; i < infoArrayList.size(); i++) {
                configTimeView(infoArrayList.get(i).getStartDate(), i);
            }
        }

        // The countdown starts on the first slot, the same tab that configTimeView highlights for
        // index 0.
        SeckillInfo info = infoArrayList.get(0);
        this.isSeckill = !compareWithNow(info.getStartDate());
        if (this.isSeckill) {
            countNum = Long.parseLong(info.getEndDate());
        } else {
            countNum = Long.parseLong(info.getStartDate());
        }
        long nowMillis = System.currentTimeMillis();
        // Example: a slot not yet started, whose start is now plus 90,000 ms, gives showInterval
        // 90,000 and countNum 90.
        this.showInterval = (countNum - nowMillis);
        countNum = showInterval / 1000;
        seckillDescribe(this.isSeckill);
        // Draws the initial time right away, before beginCountDown creates the timer.
        timeCountDown(showInterval);
    }

    /**
     * Adds one equal-width tab for slot i and tags it with i, so its click can find the slot
     * again. The text is the start date as month/day plus a status label picked by compareWithNow.
     * Tab 0 starts selected and becomes periodView.
     */
    private void configTimeView(String startDate, int i) {

        TextView splitTimeV = new TextView(getContext());
        splitTimeV.setBackground(getResources().getDrawable(R.drawable.view_right_line));
        splitTimeV.setTextSize(14);
        splitTimeV.setTag(i);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        splitTimeV.setLayoutParams(layoutParams);
        periodLayout.addView(splitTimeV);
        splitTimeV.setGravity(Gravity.CENTER);

        String prefixStatus = compareWithNow(startDate) ? "即将开始" : "正在秒杀";
        // Formats in the device's default time zone, so the shown day can differ between zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

        long startMillis = Long.parseLong(startDate);
        Date showTDate = new Date(startMillis);
        splitTimeV.setText(simpleDateFormat.format(showTDate) + "\n" + prefixStatus);

        if (i == 0) {
            periodView = splitTimeV;
            periodView.setTextColor(Color.parseColor("#ee4f39"));
        } else {
            splitTimeV.setTextColor(Color.parseColor("#999999"));
        }

        splitTimeV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Tapping the already selected tab changes nothing.
                if (periodView.equals(textView)) {
                    return;
                }
                periodView.setTextColor(Color.parseColor("#999999"));
                textView.setTextColor(Color.parseColor("#ee4f39"));
                periodView = textView;

                // The tag is the slot index stored when the tab was built, boxed as an Integer.
                int tag = (int) textView.getTag();
                SeckillInfo info = infoArrayList.get(tag);

                isSeckill = !compareWithNow(info.getStartDate());
                seckillDescribe(isSeckill);
                if (isSeckill) {
                    showInterval = Long.parseLong(info.getEndDate());
                } else {
                    showInterval = Long.parseLong(info.getStartDate());
                }
                long nowMillis = System.currentTimeMillis();
                // Same target as in loadTimePeriod: the end time if the slot has started,
                // otherwise the start time, minus now.
                showInterval = showInterval - nowMillis;
                timeCountDown(showInterval);
                // The old timer is cancelled before a new one starts; otherwise both would keep
                // writing to the same views.
                if (downTimer != null) {
                    downTimer.cancel();
                    downTimer = null;
                }
                beginCountDown();
                if (listener != null) {
                    // Reports the chosen slot's id as a string.
                    listener.chooseIndexTime(String.valueOf(info.getId()));
                }
            }
        });
    }


    private void seckillDescribe(boolean isSeckilling) {
        if (isSeckilling) {
            titleView.setText("抢购中,先下单先得哦");
            describeView.setText("距结束");
        } else {
            titleView.setText("即将开始,先下单先得哦");
            describeView.setText("距开始");
        }
    }


    /**
     * Clears both labels, drops the timer and notifies the listener; the digit views keep whatever
     * the last tick showed.
     */
    private void countDownOver() {
        titleView.setText("");
        describeView.setText("");
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (listener != null) {
            listener.countDownTimeOver();
        }

    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds and drops any fraction of a
     * second. Example: 90,061,000 ms is 90,061 s, which is 1 day, 1 hour, 1 minute and 1 second,
     * shown as the day label, 01, 01 and 01.
     */
    private void timeCountDown(long countMillis) {

        long timeDaySecond = 24 * 60 * 60;
        long timeHourSecond = 60 * 60;
        long timeMinuteSecond = 60;

        long countSeconds = countMillis / 1000;
        long day = countSeconds / timeDaySecond;
        countSeconds -= day * timeDaySecond;
        long hour = countSeconds / timeHourSecond;
        countSeconds -= hour * timeHourSecond;
        long minute = countSeconds / timeMinuteSecond;
        countSeconds -= minute * timeMinuteSecond;
        long seconds = countSeconds;

        // The day text appears only for one day or more, while hours, minutes and seconds get a
        // leading zero below 10.
        String dayStr = day > 0 ? day + "天" : "";
        dayView.setText(dayStr);

        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        hourView.setText(hourStr);

        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        minuteView.setText(minuteStr);

        String secondStr = seconds < 10 ? "0" + seconds : "" + seconds;
        secondView.setText(secondStr);
    }

    public void setOnCountDownViewListener(CountDownViewListener listener) {
        this.listener = listener;
    }

    /**
     * chooseIndexTime receives the tapped slot's id, and countDownTimeOver fires when the running
     * timer finishes.
     */
    public interface CountDownViewListener {
        void chooseIndexTime(String timeID);

        void countDownTimeOver();
    }
}
