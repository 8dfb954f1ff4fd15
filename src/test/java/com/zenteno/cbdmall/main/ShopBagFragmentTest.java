/*
 * Puts products in the shopping bag through their product pages and checks the bag tab of
 * MainActivity. addFromPage opens TFProductActivity with a string "id", opens the cart dialog,
 * presses plus the given number of times and adds. rows turns each bag row into a
 * "name|spec|price|count" line. One test adds two products and follows the product page's bag
 * button into MainActivity; the other opens the bag signed out, then signs in and resumes.
 */
package com.zenteno.cbdmall.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.cbdmall.Backend;
import com.zenteno.cbdmall.BackendTestBase;
import com.zenteno.cbdmall.MainActivity;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.UserInfo;
import com.zenteno.cbdmall.login.TFLoginActivity;
import com.zenteno.cbdmall.product.TFProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shopping bag tab: what the product pages put in the signed-in user's bag. */
@RunWith(RobolectricTestRunner.class)
public class ShopBagFragmentTest extends BackendTestBase {

    /** Adds the product's default spec to the bag from its page, count times the plus first. */
    private static TFProductActivity addFromPage(String id, int plus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TFProductActivity.class).putExtra("id", id);
        TFProductActivity page = Robolectric.buildActivity(TFProductActivity.class, intent).setup().get();
        Backend.settle();
        // The cart button opens the add dialog, and getLatestDialog is read after the click and
        // settle so it returns this dialog.
        page.findViewById(R.id.product_bottom_cart).performClick();
        Backend.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each plus raises the count by one from 1: plus 1 ends as ×2.
        for (int i = 0; i < plus; i++) {
            dialog.findViewById(R.id.product_dialog_plus).performClick();
        }
        dialog.findViewById(R.id.product_dialog_add).performClick();
        Backend.settle();
        return page;
    }

    /** Each row of the bag as "name|spec|price|count". */
    private static String rows(View root) {
        ViewGroup list = root.findViewById(R.id.shop_bag_list);
        StringBuilder sb = new StringBuilder();
        // The fields are read in this order. A row ends with a newline after the count, ids[3],
        // and the other fields end with "|".
        int[] ids = {R.id.shop_bag_item_name, R.id.shop_bag_item_spec, R.id.shop_bag_item_price, R.id.shop_bag_item_count};
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == ids[3] ? "\n" : "|");
            }
        }
        return sb.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void afterAddingTwoProductsTheBagListsBothWithCountsAndTheTotal() throws Exception {
        signIn("U1001");
        addFromPage("101", 0);
        // Product 101 goes in once and product 102 twice.
        TFProductActivity page = addFromPage("102", 1);
        // The bag button fires an intent, and MainActivity is built from it, so it opens on the
        // bag.
        page.findViewById(R.id.product_bottom_bag).performClick();
        Intent bag = shadowOf(page).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bag).setup().get();
        Backend.settle();

        assertEquals("轻薄羽绒服|黑色 M|¥399|×1\n真无线蓝牙耳机|白色 标准版|¥199|×2\n", rows(main.findViewById(R.id.main_container)));
        // The total is 399 + 2 × 199 = 797 for 3 items.
        assertEquals("合计：¥797（共3件）", text(main.findViewById(R.id.main_container), R.id.shop_bag_total));
        assertEquals(View.GONE, main.findViewById(R.id.shop_bag_login_wrap).getVisibility());
    }

    @Test
    public void signedOutTheBagOffersSignInAndShowsTheBagOnReturn() throws Exception {
        // Tab bar tag 3 makes MainActivity open on the bag tab.
        UserInfo.instance().setTabBarTag(3);
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Backend.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.shop_bag_login_wrap).getVisibility());
        // Signed out, the bag list has no rows.
        assertEquals("", rows(main.findViewById(R.id.main_container)));
        main.findViewById(R.id.shop_bag_login).performClick();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signIn("U1002");
        // signIn alone does not change the screen; pause then resume makes the bag tab reload for
        // the signed-in user.
        controller.pause().resume();
        Backend.settle();
        // U1002 has nothing in the bag, so the empty view shows and the sign-in prompt is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shop_bag_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.shop_bag_login_wrap).getVisibility());
    }
}
