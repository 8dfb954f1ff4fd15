package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.views.TimerLinesView;

/**
 * The seckill row of a product page: the seckill price and a countdown to its start or end. When
 * the countdown to the start runs out the listener hears seckillTimeOut(false) (the page
 * reloads); when the one to the end runs out, seckillTimeOut(true).
 */
public class ProductSeckillView extends TimerLinesView {

    public interface OnSeckillTimeOutListener {
        void seckillTimeOut(boolean isTimeOut);
    }

    private final TextView priceView;
    private final TextView timeView;
    private OnSeckillTimeOutListener listener;

    public ProductSeckillView(Context context) {
        super(context, HORIZONTAL, "#E4393C");
        setGravity(Gravity.CENTER_VERTICAL);
        priceView = addLine(14);
        timeView = addLine(12);
        timeView.setGravity(Gravity.RIGHT);
    }

    public void setOnSeckillTimeOutListener(OnSeckillTimeOutListener listener) {
        this.listener = listener;
    }

    public void loadSeckillInfo(String startTime, String endTime, double miaoshaPrice) {
        priceView.setText("秒杀价 ¥" + MallUtil.doubleToString(miaoshaPrice));
        long toStart = MallUtil.intervalBeginNow(startTime);
        long toEnd = MallUtil.intervalBeginNow(endTime);
        if (toStart > 0) {
            countDown(timeView, "距开始 ", toStart, "秒杀已开始", timeOut(false));
        } else if (toEnd > 0) {
            countDown(timeView, "距结束 ", toEnd, "秒杀已结束", timeOut(true));
        } else {
            stopCountDown();
            timeView.setText("秒杀已结束");
        }
    }

    private Runnable timeOut(final boolean isTimeOut) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.seckillTimeOut(isTimeOut);
                }
            }
        };
    }
}
