package com.zenteno.cbdmall.extra;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.attach.SeckillActivity;
import com.zenteno.cbdmall.main.tf.TemplateActivity;
import com.zenteno.cbdmall.product.ClassifyListActivity;
import com.zenteno.cbdmall.product.TFProductActivity;
import com.zenteno.cbdmall.product.tf.AssembleProductActivity;
import com.zenteno.cbdmall.webview.NormalWebActivity;

/**
 * Opens the in-app target of a template link: the kind (SUB_PAGE_URL_TYPE) and its parameter
 * (PAGE_PARAM). Unknown kinds and empty parameters open nothing.
 */
public class TemplateJumpParser {

    /** A product page; the parameter is the product id. */
    public static final int PRODUCT = 1;
    /** A group-buy product page; the parameter is the product id. */
    public static final int ASSEMBLE = 2;
    /** A category's product list; the parameter is the category id. */
    public static final int CLASSIFY = 3;
    /** The seckill page; no parameter. */
    public static final int SECKILL = 4;
    /** A web page; the parameter is its url. */
    public static final int WEB = 5;
    /** Another template page; the parameter is its code. */
    public static final int TEMPLATE = 6;

    public static void parse(Activity activity, int type, String param) {
        parse(activity, type, param, "");
    }

    /** title: the title the opened page shows (category list, web page, template page). */
    public static void parse(Activity activity, int type, String param, String title) {
        if (type != SECKILL && TextUtils.isEmpty(param)) {
            return;
        }
        Intent intent;
        switch (type) {
            case PRODUCT:
                intent = new Intent(activity, TFProductActivity.class);
                intent.putExtra("id", param);
                break;
            case ASSEMBLE:
                intent = new Intent(activity, AssembleProductActivity.class);
                intent.putExtra("id", param);
                break;
            case CLASSIFY:
                intent = new Intent(activity, ClassifyListActivity.class);
                intent.putExtra("classifyId", param);
                intent.putExtra("title", title);
                break;
            case SECKILL:
                intent = new Intent(activity, SeckillActivity.class);
                break;
            case WEB:
                intent = new Intent(activity, NormalWebActivity.class);
                intent.putExtra("url", param);
                intent.putExtra("title", title);
                break;
            case TEMPLATE:
                intent = new Intent(activity, TemplateActivity.class);
                intent.putExtra("code", param);
                intent.putExtra("title", title);
                intent.putExtra("type", 1);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
