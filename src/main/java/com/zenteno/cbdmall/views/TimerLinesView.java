package com.zenteno.cbdmall.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.Utils.MallUtil;

import java.util.Locale;

/**
 * A coloured block of white text lines, one of which can count down (the seckill, presale and
 * funding blocks of a product page). The countdown stops when the block leaves the screen.
 */
public abstract class TimerLinesView extends LinearLayout {

    private CountDownTimer timer;

    protected TimerLinesView(Context context, int orientation, String color) {
        super(context);
        setOrientation(orientation);
        setBackgroundColor(Color.parseColor(color));
        int padding = MallUtil.dp2px(context, 10);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    protected TextView addLine(int size) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(size);
        addView(textView, getOrientation() == VERTICAL ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    /** Shows prefix + the time left on the line each second; at the end, finishText and onFinish. */
    protected void countDown(final TextView line, final String prefix, long millis, final String finishText, final Runnable onFinish) {
        stopCountDown();
        line.setText(prefix + timeText(millis));
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                line.setText(prefix + timeText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                line.setText(finishText);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        };
        timer.start();
    }

    protected void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }

    /** A countdown as "HH:mm:ss", with the days before it when there are any: "2天 03:04:05". */
    public static String timeText(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + "天 " + time : time;
    }
}
