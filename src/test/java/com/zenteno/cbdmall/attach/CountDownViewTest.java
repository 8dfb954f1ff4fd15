/*
 * Checks CountDownView, the seckill header, in a Robolectric activity. Given a list of SeckillInfo
 * periods, it builds one tab per period. It counts down to the end of a running period or to the
 * start of a chosen upcoming one. It also tells its listener about tab choices and about the end
 * of the count. The listener records each callback as a string in events, so the tests can check
 * their order.
 */
package com.zenteno.cbdmall.attach;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The seckill header's rules: which time it counts to, how it shows it, tabs and the end. */
@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    private static final long HOUR = 3600 * 1000L;
    private CountDownView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        view = new CountDownView(activity);
        activity.setContentView(view);
        view.setOnCountDownViewListener(new CountDownView.CountDownViewListener() {
            @Override
            public void chooseIndexTime(String timeID) {
                events.add("choose " + timeID);
            }

            @Override
            public void countDownTimeOver() {
                events.add("over");
            }
        });
    }

    /**
     * Builds a period from a JSON row whose start and end are millisecond timestamps.
     */
    private static SeckillInfo period(int id, long start, long end) throws Exception {
        return new SeckillInfo(new JSONObject().put("ID", id).put("START_DATE", start).put("END_DATE", end));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the day, hour, minute and second fields. Under a day the day field is empty, giving
     * 02:00:29; with a day or more it adds a prefix such as 1天.
     */
    private String clock() {
        return text(R.id.count_down_day) + text(R.id.count_down_hour) + ":" + text(R.id.count_down_minute)
                + ":" + text(R.id.count_down_second);
    }

    @Test
    public void countsToTheRunningPeriodsEndThenToATappedPeriodsStartAndReportsTheEnd() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<SeckillInfo> periods = new ArrayList<>();
        // Period 1 is running and ends in 2 h 30 s; period 2 starts in 26 h 30 s. Less the
        // milliseconds already gone, 2 h 30 s truncates to 02:00:29.
        periods.add(period(1, now - HOUR, now + 2 * HOUR + 30000));
        periods.add(period(2, now + 26 * HOUR + 30000, now + 28 * HOUR));
        view.setTimeSegmentArray(periods);

        LinearLayout tabs = view.findViewById(R.id.count_down_time_period);
        assertEquals(2, tabs.getChildCount());
        assertTrue(((TextView) tabs.getChildAt(0)).getText().toString().endsWith("\n正在秒杀"));
        assertTrue(((TextView) tabs.getChildAt(1)).getText().toString().endsWith("\n即将开始"));
        assertTrue(view.getSeckillStatue());
        assertEquals("抢购中,先下单先得哦", text(R.id.count_down_title));
        assertEquals("距结束", text(R.id.count_down_seckill_describe));
        // shown at once, before the timer's first tick
        assertEquals("02:00:29", clock());

        tabs.getChildAt(1).performClick();
        assertEquals("choose 2", events.get(0));
        assertEquals("即将开始,先下单先得哦", text(R.id.count_down_title));
        assertEquals("距开始", text(R.id.count_down_seckill_describe));
        // 26 h 30 s, less the elapsed milliseconds, is 1 day plus 2 h 0 min 29 s once the whole
        // day is split off.
        assertEquals("1天02:00:29", clock());

        tabs.getChildAt(0).performClick();
        assertEquals("choose 1", events.get(1));
        // Back on the running tab, three hours of idle time pass its end, which is 2 h 30 s away.
        // So the last event is over and the title is cleared.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.HOURS);
        assertEquals("over", events.get(events.size() - 1));
        assertEquals("", text(R.id.count_down_title));
    }

    @Test
    public void aSinglePeriodFillsHalfTheRowAndALaterListIsIgnoredUntilCleared() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<SeckillInfo> one = new ArrayList<>();
        one.add(period(5, now + HOUR, now + 2 * HOUR));
        view.setTimeSegmentArray(one);
        LinearLayout tabs = view.findViewById(R.id.count_down_time_period);
        // With only one period the row's weight sum is 2, which is what leaves the single tab half
        // the row.
        assertEquals(2f, tabs.getWeightSum(), 0);
        assertEquals(1, tabs.getChildCount());

        ArrayList<SeckillInfo> two = new ArrayList<>(one);
        two.add(period(6, now + 3 * HOUR, now + 4 * HOUR));
        // A second list given while tabs exist changes nothing. clearTimeSegment must come first
        // for a new list to rebuild the tabs.
        view.setTimeSegmentArray(two);
        assertEquals(1, tabs.getChildCount());
        view.clearTimeSegment();
        view.setTimeSegmentArray(two);
        assertEquals(2, tabs.getChildCount());
    }
}
