/*
 * Lets the user pick a colour, a size within it and a count, and redraws the whole chooser through
 * refresh after every change. The chips, count, price, stock, choice line and cover all come from
 * colorInfo, sizeItem and count, so those three fields hold all the state; refresh also caps count
 * at the chosen size's stock. Picking a colour goes through chooseColor, so a size can carry
 * across colours. A confirm tap writes the count into the chosen ProductSizeItem before passing it
 * to the listener.
 */
package com.zenteno.cbdmall.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;

import java.util.List;

/**
 * The colour/size chooser of the older product page (the content of a popup): a colour, one of
 * its sizes (sizes out of stock can't be chosen) and a count up to the stock. "确定" hands the
 * chosen sku with its count to the listener; a shop owner gets "加入购物袋" (not for presale) and
 * "立即购买" instead, with the earning.
 */
public class ProductItemView extends LinearLayout implements View.OnClickListener {

    public interface onProductItemViewListener {
        void productItemViewEnsure(ProductSizeItem sizeItem, boolean isShopbag);
    }

    private final List<ProductDetailInfo.ProductColorInfo> colorArr;
    /**
     * Fallback price shown until a size is chosen.
     */
    private final double price;
    private ProductDetailInfo.ProductColorInfo colorInfo;
    private ProductSizeItem sizeItem;
    private int count;
    private onProductItemViewListener listener;

    public ProductItemView(Context context, List<ProductDetailInfo.ProductColorInfo> colorArr, double price, int count) {
        super(context);
        this.colorArr = colorArr;
        this.price = price;
        // The count never starts below 1, so a product item with count 0 opens at 1.
        this.count = Math.max(1, count);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = MallUtil.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.product_item_view, this, true);
        for (int id : new int[]{R.id.product_item_minus, R.id.product_item_plus, R.id.product_item_ensure,
                R.id.product_item_bag, R.id.product_item_buy}) {
            findViewById(id).setOnClickListener(this);
        }
        // Preselects the first colour that has any stock. No size is preselected, so the user
        // still has to pick one.
        for (ProductDetailInfo.ProductColorInfo info : colorArr) {
            if (colorInfo == null && stockOf(info) > 0) {
                colorInfo = info;
            }
        }
        refresh();
    }

    public void setProductItemViewListener(onProductItemViewListener listener) {
        this.listener = listener;
    }

    /** A shop owner's buttons: bag (hidden for presale) and buy, and what a sale earns. */
    public void loadOwnerBottom(double earn, boolean isPresale) {
        findViewById(R.id.product_item_ensure).setVisibility(GONE);
        findViewById(R.id.product_item_bag).setVisibility(isPresale ? GONE : VISIBLE);
        findViewById(R.id.product_item_buy).setVisibility(VISIBLE);
        TextView earnView = findViewById(R.id.product_item_earn);
        earnView.setText("分享赚 ¥" + MallUtil.doubleToString(earn));
        earnView.setVisibility(VISIBLE);
    }

    private static int stockOf(ProductDetailInfo.ProductColorInfo info) {
        int stock = 0;
        for (ProductSizeItem item : info.getSizeArr()) {
            // Negative stock counts as 0, so it can't cancel out the stock of other sizes.
            stock += Math.max(0, item.getStock());
        }
        return stock;
    }

    private void refresh() {
        LinearLayout colorWrap = findViewById(R.id.product_item_colors);
        colorWrap.removeAllViews();
        for (final ProductDetailInfo.ProductColorInfo info : colorArr) {
            // Colours with no stock in any size show as disabled chips, and a disabled view
            // delivers no taps.
            addChip(colorWrap, info.getName(), info == colorInfo, stockOf(info) > 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseColor(info);
                }
            });
        }
        LinearLayout sizeWrap = findViewById(R.id.product_item_sizes);
        sizeWrap.removeAllViews();
        for (int i = 0; colorInfo != null && i < colorInfo.getSizeArr().size(); i++) {
            final ProductSizeItem item = colorInfo.getSizeArr().get(i);
            addChip(sizeWrap, item.getSpecName(), item == sizeItem, item.getStock() > 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sizeItem = item;
                    refresh();
                }
            });
        }
        if (sizeItem != null) {
            // Lowers the count when a size with less stock is chosen, e.g. 5 with a stock of 3
            // becomes 3.
            count = Math.min(count, sizeItem.getStock());
        }
        ((TextView) findViewById(R.id.product_item_count)).setText(String.valueOf(count));
        ((TextView) findViewById(R.id.product_item_price)).setText("¥" + MallUtil.doubleToString(sizeItem == null ? price : colorInfo.priceOf(sizeItem)));
        ((TextView) findViewById(R.id.product_item_stock)).setText(sizeItem == null ? "" : "库存" + sizeItem.getStock() + "件");
        ((TextView) findViewById(R.id.product_item_chosen)).setText(sizeItem == null ? "请选择 颜色 尺码"
                : "已选：" + sizeItem.getColorName() + " " + sizeItem.getSpecName());
        // The size's own image wins over its colour's, the same rule ProductItem.getCover uses.
        String cover = colorInfo == null ? "" : colorInfo.getCover();
        if (sizeItem != null && !TextUtils.isEmpty(sizeItem.getCover())) {
            cover = sizeItem.getCover();
        }
        GlideApp.with(getContext()).load(MallUtil.qnUrl(cover, 200, 200)).into((ImageView) findViewById(R.id.product_item_cover));
    }

    private TextView addChip(LinearLayout wrap, String title, boolean selected, boolean enabled) {
        TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.product_item_chip, wrap, false);
        chip.setText(title);
        chip.setSelected(selected);
        chip.setEnabled(enabled);
        wrap.addView(chip);
        return chip;
    }

    /** A new colour keeps the chosen size when that colour has it in stock. */
    private void chooseColor(ProductDetailInfo.ProductColorInfo info) {
        ProductSizeItem same = null;
        for (ProductSizeItem item : info.getSizeArr()) {
            // Matches by spec id, so the same size is kept in the new colour only when it has
            // stock there; otherwise the size is cleared.
            if (sizeItem != null && item.getSpecId() == sizeItem.getSpecId() && item.getStock() > 0) {
                same = item;
            }
        }
        colorInfo = info;
        sizeItem = same;
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.product_item_minus) {
            // The count never goes below 1.
            count = Math.max(1, count - 1);
            refresh();
        } else if (id == R.id.product_item_plus) {
            // The cap applies once a size is chosen; at the stock limit a toast shows the
            // remaining stock instead of counting up.
            if (sizeItem != null && count >= sizeItem.getStock()) {
                ToastUtils.showToast(getContext(), "库存仅剩" + sizeItem.getStock() + "件");
                return;
            }
            count++;
            refresh();
        } else if (sizeItem == null) {
            ToastUtils.showToast(getContext(), "请选择颜色和尺码");
        } else if (listener != null) {
            sizeItem.setCount(count);
            // isShopbag is true only for the owner's bag button; ensure and buy both pass false.
            listener.productItemViewEnsure(sizeItem, id == R.id.product_item_bag);
        }
    }
}
