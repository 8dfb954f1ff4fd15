/*
 * Builds a read-only summary. doBusiness wires the top bar's back action, then appends one white
 * TextView per line to wrap through addLine: the address first, then the order kind, then one line
 * per settle element in list order. Each element's runtime type decides its line: a ShopInfo
 * heading, a ProductInfo line whose quantity and price are summed, or a totals Map. The footer
 * uses the maps' sums when any map appears and the product sums otherwise.
 */
package com.zenteno.cbdmall.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.Topbar;
import com.zenteno.cbdmall.base.BaseActivity;
import com.zenteno.cbdmall.main.ProductInfo;
import com.zenteno.cbdmall.main.ShopInfo;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;
import com.zenteno.cbdmall.product.tf.PresaleInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The order to confirm, as the product screens hand it over: the delivery address ("addressBean"),
 * the kind of order (extras "seckill", "funding", "assemble", "presale"), and the "settle" lines: each store, its products
 * and, when given, the store's totals map {id, count, price}; without one the total is counted
 * from the lines.
 */
public class OrderConfirmActivity extends BaseActivity {

    /**
     * The vertical container addLine appends to. It is set in doBusiness before the first addLine
     * call.
     */
    private LinearLayout wrap;

    @Override
    public int bindLayout() {
        return R.layout.activity_order_confirm;
    }

    @Override
    public void doBusiness(Context context) {
        Topbar topbar = findViewById(R.id.order_confirm_top);
        topbar.setTitle("确认订单");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        wrap = findViewById(R.id.order_confirm_wrap);
        AddressBean address = getIntent().getParcelableExtra("addressBean");
        addLine(address == null ? "未选择收货地址" : "收货人：" + address.getNAME() + "  " + address.getPHONENO() + "\n"
                + address.getPROVINCE() + " " + address.getCITY() + " " + address.getCOUNTY() + " " + address.getADDRESS(),
                14, R.color.textNormal);
        addLine(orderKind(), 13, R.color.banner_red);
        // Read as ArrayList<?> because it mixes ShopInfo, ProductInfo and Map elements. A missing
        // extra gives null, and the loop's null check then skips it.
        ArrayList<?> settle = getIntent().getParcelableArrayListExtra("settle");
        int totalCount = 0;
        double totalPrice = 0;
        boolean hasTotals = false;
        int lineCount = 0;
        double linePrice = 0;
        for (int i = 0; settle != null && i < settle.size(); i++) {
            Object item = settle.get(i);
            if (item instanceof ShopInfo) {
                addLine("店铺：" + ((ShopInfo) item).getStoreName(), 15, R.color.textNormal);
            } else if (item instanceof ProductInfo) {
                ProductInfo product = (ProductInfo) item;
                // A positive MIAOSHA_DETAIL_ID selects MIAOSHA_PRICE; otherwise the PRICE string
                // is parsed. E.g. PRICE "19.9" with QTY 2 adds 2 to lineCount and 39.8 to
                // linePrice.
                double price = product.getMIAOSHA_DETAIL_ID() > 0 ? product.getMIAOSHA_PRICE() : Double.parseDouble(product.getPRICE());
                addLine(product.getNAME() + "\n" + product.getCOLOR_NAME() + " " + product.getSPEC_NAME()
                        + "\n¥" + MallUtil.doubleToString(price) + " x" + product.getQTY(), 14, R.color.textNormal);
                lineCount += product.getQTY();
                linePrice += price * product.getQTY();
            } else if (item instanceof Map) {
                Map<?, ?> totals = (Map<?, ?>) item;
                hasTotals = true;
                // count must be an Integer, and price anything whose string form parses as a
                // double. E.g. {count=3, price=59.7} adds 3 and 59.7.
                totalCount += (Integer) totals.get("count");
                totalPrice += Double.parseDouble(String.valueOf(totals.get("price")));
                addLine("共" + totals.get("count") + "件  小计 ¥" + totals.get("price"), 13, R.color.colorLightGray);
            }
        }
        // Once any totals map has been seen, the footer shows only the maps' sums. The summed
        // product lines count only when no map appears.
        if (!hasTotals) {
            totalCount = lineCount;
            totalPrice = linePrice;
        }
        ((TextView) findViewById(R.id.order_confirm_total)).setText("共" + totalCount + "件  合计：¥" + MallUtil.doubleToString(totalPrice));
    }

    /**
     * Checks presence, not value, in a fixed order, so seckill wins over funding, and funding over
     * assemble. A presale of type 1 shows its deposit, any other presale type shows full payment,
     * and with none of these extras the order is normal.
     */
    private String orderKind() {
        if (getIntent().hasExtra("seckill")) {
            return "秒杀订单";
        } else if (getIntent().hasExtra("funding")) {
            return "拼单订单";
        } else if (getIntent().hasExtra("assemble")) {
            return "拼团订单";
        }
        PresaleInfo presale = getIntent().getParcelableExtra("presale");
        if (presale != null) {
            return presale.getPresaleType() == 1 ? "预售订单：定金 ¥" + MallUtil.doubleToString(presale.getPresaleDeposit())
                    + " 先付，尾款后付" : "预售订单：全款预订";
        }
        return "普通订单";
    }

    private void addLine(String text, int size, int color) {
        // Null or empty text adds no row.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView line = new TextView(this);
        line.setText(text);
        line.setTextSize(size);
        line.setTextColor(getResources().getColor(color));
        line.setBackgroundColor(Color.WHITE);
        // 12dp at the sides and half that, 6dp, above and below, converted to pixels for the
        // screen's density.
        int padding = MallUtil.dp2px(this, 12);
        line.setPadding(padding, padding / 2, padding, padding / 2);
        wrap.addView(line);
    }
}
