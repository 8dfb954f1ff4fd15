/*
 * Shows a bottom-sheet picker for one sku of a product. itemShow stores the colours, skus, limit
 * and event type, restores or defaults the colour, then calls refresh. refresh clamps the count
 * and rebuilds the colour and spec chips, price, stock, chosen text and cover from three fields:
 * colorName, selectItem and count. Every chip tap and the minus and plus buttons change those
 * fields and call refresh again. The add and confirm buttons write the count into the chosen sku,
 * close the dialog and pass that same sku object to the listener.
 */
package com.zenteno.cbdmall.product.tf;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.product.ProductSizeItem;

import java.util.List;

/**
 * The spec picker of a product: colour, then a spec of that colour (specs out of stock can't be
 * chosen), and a count from 1 up to what is in stock and the purchase limit. "加入购物车" hands the
 * chosen sku, with its count, to addProductItem, the other button to comfirmProductItem. Sell
 * type 1 (funding, presale, group buy) has only the confirm button.
 */
public class ProductItemDialog extends Dialog implements View.OnClickListener {

    public interface OnProductItemDialogListener {
        void comfirmProductItem(ProductSizeItem item);

        void addProductItem(ProductSizeItem item);
    }

    private final ImageView coverView;
    private final TextView priceView;
    private final TextView stockView;
    private final TextView chosenView;
    private final LinearLayout colorWrap;
    private final LinearLayout specWrap;
    private final TextView limitView;
    private final TextView countView;
    private final TextView addView;
    private final TextView confirmView;
    private OnProductItemDialogListener listener;
    private List<ProductColorInfo> colorArr;
    private List<ProductSizeItem> sizeArr;
    /**
     * Integer.MAX_VALUE means no limit; the limit also bounds the count while no spec is chosen.
     */
    private int limitPurchase;
    /**
     * Decides which price refresh shows; see priceOf.
     */
    private int eventType;
    /**
     * Compared trimmed against trimmed colour and sku names, so surrounding spaces in the data
     * don't break matching.
     */
    private String colorName = "";
    /**
     * Null until an in-stock spec is chosen; the add and confirm buttons refuse to act while it is
     * null.
     */
    private ProductSizeItem selectItem;
    private int count = 1;

    public ProductItemDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_item_dialog);
        coverView = findViewById(R.id.product_dialog_cover);
        priceView = findViewById(R.id.product_dialog_price);
        stockView = findViewById(R.id.product_dialog_stock);
        chosenView = findViewById(R.id.product_dialog_chosen);
        colorWrap = findViewById(R.id.product_dialog_colors);
        specWrap = findViewById(R.id.product_dialog_specs);
        limitView = findViewById(R.id.product_dialog_limit);
        countView = findViewById(R.id.product_dialog_count);
        addView = findViewById(R.id.product_dialog_add);
        confirmView = findViewById(R.id.product_dialog_confirm);
        // Close, minus, plus, add and confirm all go to onClick below, which tells them apart by
        // id.
        for (int id : new int[]{R.id.product_dialog_close, R.id.product_dialog_minus, R.id.product_dialog_plus,
                R.id.product_dialog_add, R.id.product_dialog_confirm}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnProductItemDialogListener(OnProductItemDialogListener listener) {
        this.listener = listener;
    }

    /** Without a purchase limit, confirm only. */
    public void itemShow(Context context, List<ProductColorInfo> colorArr, List<ProductSizeItem> sizeArr, int eventType, ProductSizeItem current) {
        // Integer.MAX_VALUE as the limit hides the limit text and leaves stock as the only cap;
        // sell type 1 hides the add button.
        itemShow(context, colorArr, sizeArr, Integer.MAX_VALUE, 1, eventType, current);
    }

    public void itemShow(Context context, List<ProductColorInfo> colorArr, List<ProductSizeItem> sizeArr, int limitPurchase,
                         int sellType, int eventType, ProductSizeItem current) {
        this.colorArr = colorArr;
        this.sizeArr = sizeArr;
        this.limitPurchase = limitPurchase;
        this.eventType = eventType;
        // Only sell type 0 shows the add-to-cart button and the buy-now label; any other value
        // gives a single "确定" button.
        addView.setVisibility(sellType == 0 ? View.VISIBLE : View.GONE);
        confirmView.setText(sellType == 0 ? "立即购买" : "确定");
        limitView.setText(limitPurchase < Integer.MAX_VALUE ? "每人限购" + limitPurchase + "件" : "");
        if (current != null) {
            colorName = current.getColorName().trim();
            // A previously chosen sku that has since sold out keeps its colour but is dropped as
            // the selection, so the user must choose again.
            selectItem = current.getStock() > 0 ? current : null;
            // The last count is kept, at least 1; refresh then clamps it to stock and limit.
            count = Math.max(1, current.getCount());
        } else if (!colorArr.isEmpty()) {
            colorName = colorArr.get(0).getName().trim();
        }
        refresh();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    private double priceOf(ProductSizeItem item) {
        // Event type 1 shows the sale price; every other type shows the event price.
        return eventType == 1 ? item.getSalePrice() : item.getEventPrice();
    }

    private int maxCount() {
        // Without a chosen spec, only the limit bounds the count.
        return selectItem == null ? limitPurchase : Math.min(selectItem.getStock(), limitPurchase);
    }

    private void refresh() {
        // Clamps the count into 1..maxCount. A count of 5 with 3 in stock gives 3, a count of 0
        // after minus gives 1, and a stock of 0 still gives 1 because the lower bound is applied
        // last.
        count = Math.max(1, Math.min(count, maxCount()));
        countView.setText(String.valueOf(count));
        colorWrap.removeAllViews();
        String cover = "";
        // The cover stays "" when no colour name matches colorName.
        for (final ProductColorInfo colorInfo : colorArr) {
            boolean selected = colorInfo.getName().trim().equals(colorName);
            if (selected) {
                cover = colorInfo.getCover();
            }
            addChip(colorWrap, colorInfo.getName(), selected, true).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseColor(colorInfo.getName().trim());
                }
            });
        }
        specWrap.removeAllViews();
        // With no sku chosen, the price comes from the first sku of the current colour, even one
        // out of stock.
        ProductSizeItem shown = selectItem;
        for (final ProductSizeItem item : sizeArr) {
            if (!item.getColorName().trim().equals(colorName)) {
                continue;
            }
            shown = shown == null ? item : shown;
            // Out-of-stock skus become disabled chips, so a tap on them does not select them.
            TextView chip = addChip(specWrap, item.getSpecName(), item == selectItem, item.getStock() > 0);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem = item;
                    refresh();
                }
            });
        }
        priceView.setText(shown == null ? "" : "¥" + MallUtil.doubleToString(priceOf(shown)));
        if (selectItem != null) {
            stockView.setText("库存" + selectItem.getStock() + "件");
            chosenView.setText("已选：" + selectItem.getColorName() + " " + selectItem.getSpecName());
            // The sku's own cover replaces the colour's cover only when it is not empty.
            cover = TextUtils.isEmpty(selectItem.getCover()) ? cover : selectItem.getCover();
        } else {
            stockView.setText("");
            chosenView.setText("请选择 颜色 规格");
        }
        GlideApp.with(getContext()).load(MallUtil.qnUrl(cover, 200, 200)).into(coverView);
    }

    private TextView addChip(LinearLayout wrap, String title, boolean selected, boolean enabled) {
        TextView chip = new TextView(getContext());
        // Every chip gets the same id; each chip acts through its own listener, not by id.
        chip.setId(R.id.product_item_chip);
        chip.setText(title);
        chip.setTextSize(13);
        chip.setEnabled(enabled);
        chip.setSelected(selected);
        // A disabled chip keeps the disabled look even when it is the selected sku.
        chip.setBackgroundResource(!enabled ? R.drawable.product_chip_disabled
                : selected ? R.drawable.product_chip_selected : R.drawable.product_chip_normal);
        chip.setTextColor(getContext().getResources().getColor(!enabled ? R.color.colorLightGray
                : selected ? R.color.banner_red : R.color.textNormal));
        int padding = MallUtil.dp2px(getContext(), 6);
        chip.setPadding(padding * 2, padding, padding * 2, padding);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, padding, padding * 2, 0);
        wrap.addView(chip, param);
        return chip;
    }

    /** A new colour keeps the chosen spec when that colour has it in stock. */
    private void chooseColor(String name) {
        // Looks for a sku of the new colour with the same spec name and stock left; if several
        // match, the last one wins. With no current selection, or no such sku, the selection is
        // cleared.
        ProductSizeItem same = null;
        for (ProductSizeItem item : sizeArr) {
            if (selectItem != null && item.getColorName().trim().equals(name)
                    && item.getSpecName().equals(selectItem.getSpecName()) && item.getStock() > 0) {
                same = item;
            }
        }
        colorName = name;
        selectItem = same;
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.product_dialog_close) {
            dismiss();
        } else if (id == R.id.product_dialog_minus) {
            // The count can drop to 0 here; refresh raises it back to 1.
            count--;
            refresh();
        } else if (id == R.id.product_dialog_plus) {
            // At the cap a toast explains why: the limit message once count has reached
            // limitPurchase, otherwise the stock message, where count equals the stock left.
            if (count >= maxCount()) {
                ToastUtils.showToast(getContext(), count >= limitPurchase ? "每人限购" + limitPurchase + "件"
                        : "库存仅剩" + count + "件");
                return;
            }
            count++;
            refresh();
        } else if (selectItem == null) {
            ToastUtils.showToast(getContext(), "请选择规格");
        } else {
            // The count is written into the shared sku object before it is handed on.
            selectItem.setCount(count);
            // The dialog closes before the listener runs, and closes even when no listener is set.
            dismiss();
            if (listener == null) {
                return;
            }
            if (id == R.id.product_dialog_add) {
                listener.addProductItem(selectItem);
            } else {
                listener.comfirmProductItem(selectItem);
            }
        }
    }
}
