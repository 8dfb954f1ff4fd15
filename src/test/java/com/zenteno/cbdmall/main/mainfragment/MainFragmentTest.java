/*
 * Robolectric tests for the home tab of MainActivity, which builds its sections from the HOME
 * template served by the backend. openHome empties the popups table, launches MainActivity,
 * settles and returns main_template_view. texts flattens every TextView under a view into
 * newline-separated lines in tree order, so one string can be checked for both order and content.
 * all finds views by type and optional text so they can be tapped, and tap returns the intent each
 * click started. The tests cover the section content and links, the seckill rollover when its
 * period ends, and the reload after a failed template load.
 */
package com.zenteno.cbdmall.main.mainfragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.main.tf.MainThumbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the "HOME" template's sections from the stand-in, and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends BackendTestBase {

    private MainActivity activity;

    private View openHome() {
        // Emptying popups before launch keeps popup entries out of the home load in every test.
        backend.server.table("popups").clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        return activity.findViewById(R.id.main_template_view);
    }

    /** Every text under the view, one a line. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Pre-order walk: a view's own text comes before its children's, which gives top-to-bottom
        // reading order.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The views under root that are of the kind, or texts showing the text. */
    public static List<View> all(View root, Class<?> kind, String text) {
        List<View> out = new ArrayList<>();
        // When text is given, the cast assumes kind is a TextView type; matching is by exact
        // string equality.
        if (kind.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), kind, text));
        }
        return out;
    }

    private Intent tap(View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what that
        // click started, or null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String netTime(long offsetMillis) {
        // Builds a server-style timestamp offset from now in the JVM's default time zone; an
        // offset of 3600 * 1000 gives the time one hour ahead.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void theHomeShowsTheSeckillAndShowcasesAndOpensProductsMoreAndSearch() {
        View home = openHome();
        String shown = texts(home);
        assertTrue(shown, shown.startsWith("限时秒杀\n"));
        assertTrue(shown, shown.contains("更多秒杀\n真无线蓝牙耳机\n¥199\n¥299  已销售300件\n立即购买\n今日推荐\n更多服饰\n轻薄羽绒服\n¥399\n"));
        assertTrue(shown, shown.contains("数码好物\n真无线蓝牙耳机\n¥299\n"));
        assertTrue(shown, shown.endsWith("会员专区\n"));

        // Showcases come in tree order; the second one's buy button opens product 101 and the
        // first one's opens 102.
        List<View> showcases = all(home, MainThumbView.class, null);
        Intent product = tap(all(showcases.get(1), TextView.class, "立即购买").get(0));
        assertEquals("com.zenteno.cbdmall.product.TFProductActivity", product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("id"));
        assertEquals("102", tap(all(showcases.get(0), TextView.class, "立即购买").get(0)).getStringExtra("id"));

        assertEquals("com.zenteno.cbdmall.attach.SeckillActivity",
                tap(all(home, TextView.class, "更多秒杀").get(0)).getComponent().getClassName());
        // The 更多服饰 link passes classifyId 11, and it passes the section heading 今日推荐 as the title
        // rather than its own label.
        Intent more = tap(all(home, TextView.class, "更多服饰").get(0));
        assertEquals("com.zenteno.cbdmall.product.ClassifyListActivity", more.getComponent().getClassName());
        assertEquals("11", more.getStringExtra("classifyId"));
        assertEquals("今日推荐", more.getStringExtra("title"));

        assertEquals("搜索商品、品牌", ((TextView) activity.findViewById(R.id.main_search_holder)).getText().toString());
        assertEquals("com.zenteno.cbdmall.attach.SearchActivity",
                tap(activity.findViewById(R.id.main_search_bar)).getComponent().getClassName());
    }

    @Test
    public void whenTheSeckillEndsTheSectionShowsTheNextOne() {
        // Ending the running period an hour from now makes the countdown start at 00:59, a few
        // milliseconds short of an hour.
        backend.server.table("seckillPeriods").getJSONObject(0).put("END_TIME", netTime(3600 * 1000));
        View home = openHome();
        String shown = texts(home);
        assertTrue(shown, shown.startsWith("限时秒杀\n\n00\n:\n59\n:\n"));
        assertTrue(shown, shown.contains("真无线蓝牙耳机\n¥199\n"));

        // The end time is moved into the past before the main looper's clock advances an hour.
        // When the countdown fires, the reload therefore finds that period over and shows the next
        // one.
        backend.server.table("seckillPeriods").getJSONObject(0).put("END_TIME", netTime(-1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        Backend.settle();
        shown = texts(home);
        assertTrue(shown, shown.contains("更多秒杀\n不锈钢保温杯\n¥59\n¥89  已销售300件\n"));
    }

    @Test
    public void aFailedLoadSaysWhyAndTheTabLoadsWhenShownAgain() {
        // Removing template 0 makes the home load fail, which shows the 页面不存在 toast and leaves the
        // page empty; the removed entry is kept to be put back.
        Object home = backend.server.table("templates").remove(0);
        View page = openHome();
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) page).getChildCount());

        backend.server.table("templates").add(home);
        // Leaving for the me tab and returning triggers the retry, which now finds the re-added
        // template.
        activity.findViewById(R.id.main_tab_me).performClick();
        activity.findViewById(R.id.main_tab_home).performClick();
        Backend.settle();
        assertTrue(texts(page).startsWith("限时秒杀\n"));
    }
}
