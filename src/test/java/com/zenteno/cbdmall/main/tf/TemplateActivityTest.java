/*
 * Robolectric tests for TemplateActivity, which shows the template named by its code extra under a
 * title bar. The main test signs in, opens the me tab and taps module tiles 15, 16 and 13. Each
 * tap's intent is used to build the page, and settle lets the template reply arrive before the
 * title and section headings are read. The second test launches the page directly with an unknown
 * code.
 */
package com.zenteno.cbdmall.main.tf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.AppUrl;
import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.main.mainfragment.MainFragmentTest;
import com.zenteno.cbdmall.main.personal.PersonalModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The template page as the "me" tab opens it: the template its code names, under its title. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest extends BackendTestBase {

    /** The section titles the page shows, top to bottom. */
    private static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        for (View title : MainFragmentTest.all(view, MainItemTitle.class, null)) {
            // Each MainItemTitle holds its heading text two levels down, in its first child's
            // first child.
            out.add(((TextView) ((ViewGroup) ((ViewGroup) title).getChildAt(0)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    private static TemplateActivity open(Intent intent) {
        // Builds the activity from the given intent and settles, so the template reply is shown
        // before the page is returned.
        TemplateActivity page = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        Backend.settle();
        return page;
    }

    private static String title(TemplateActivity page) {
        return ((TextView) page.findViewById(R.id.normal_bar_title)).getText().toString();
    }

    @Test
    public void eachCodeTheMeTabPassesShowsItsTemplate() throws Exception {
        signIn("U1002");
        UserInfo.instance().setTabBarTag(4);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        // The first PersonalModuleView under main_container holds tiles 15, 16 and 13, which are
        // tapped below.
        View modules = MainFragmentTest.all(main.findViewById(R.id.main_container), PersonalModuleView.class, null).get(0);

        modules.findViewWithTag(15).performClick();
        TemplateActivity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals("商学院", title(page));
        assertEquals("[如何经营好你的小店, 社群分享的三个技巧]", titles(page.findViewById(R.id.template_view)).toString());
        ViewGroup sections = page.findViewById(R.id.template_view);
        // Section child 1 is the first article; tapping it opens a web page at AppUrl.server()
        // plus webview/article?id=1, titled with the article's heading.
        sections.getChildAt(1).performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals("com.zenteno.cbdmall.webview.NormalWebActivity", article.getComponent().getClassName());
        assertEquals(AppUrl.server() + "webview/article?id=1", article.getStringExtra("url"));
        assertEquals("如何经营好你的小店", article.getStringExtra("title"));

        modules.findViewWithTag(16).performClick();
        page = open(shadowOf(main).getNextStartedActivity());
        assertEquals("新手教程", title(page));
        ((ViewGroup) page.findViewById(R.id.template_view)).getChildAt(3).performClick();
        // Child 3 of the 新手教程 template links to another template, so the started intent carries
        // the code NEW_ARRIVAL.
        Intent linked = shadowOf(page).getNextStartedActivity();
        assertEquals("NEW_ARRIVAL", linked.getStringExtra("code"));

        modules.findViewWithTag(13).performClick();
        page = open(shadowOf(main).getNextStartedActivity());
        assertEquals("会员权益", title(page));
        // The member-rights template lists four section headings in this order.
        assertEquals("[购物返积分, 店铺分佣, 团队奖励, 品牌授权]", titles(page.findViewById(R.id.template_view)).toString());
    }

    @Test
    public void anUnknownCodeSaysSoAndKeepsTheGivenTitle() {
        Intent intent = new Intent().putExtra("code", "NO_SUCH_PAGE").putExtra("title", "专题").putExtra("type", 1);
        // The intent is aimed at TemplateActivity by package and class name, and the code
        // NO_SUCH_PAGE matches no template.
        TemplateActivity page = open(intent.setClassName("com.zenteno.cbdmall", TemplateActivity.class.getName()));
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("专题", title(page));
        // The failed load keeps the title from the extras and adds no sections.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.template_view)).getChildCount());
    }
}
