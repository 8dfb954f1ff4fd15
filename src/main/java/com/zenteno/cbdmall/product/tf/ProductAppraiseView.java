/*
 * A vertical block that rebuilds its children on every loadAppraise call. The header row is always
 * built, the view-all link only when the count is positive, and the body with the newest review
 * only when a review is also given. Clicks on the link go to the listener set through
 * setOnProductAppraiseListener, if there is one.
 */
package com.zenteno.cbdmall.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.MallUtil;

/**
 * The reviews block of the group-buy page: "商品评价(N)", the newest review (writer, stars, sku,
 * text) and "查看全部", which asks for all of them; "暂无评价" when there are none.
 */
public class ProductAppraiseView extends LinearLayout {

    public interface OnProductAppraiseListener {
        void showAllProductAppraise();
    }

    private OnProductAppraiseListener listener;

    public ProductAppraiseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnProductAppraiseListener(OnProductAppraiseListener listener) {
        this.listener = listener;
    }

    public void loadAppraise(int commentCount, ProductCommentInfo comment) {
        // Clearing first makes a repeated load replace the block instead of stacking a second
        // copy.
        removeAllViews();
        int padding = MallUtil.dp2px(getContext(), 10);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        addView(header);
        TextView title = text(commentCount > 0 ? "商品评价(" + commentCount + ")" : getResources().getString(R.string.no_appraise),
                14, R.color.textNormal);
        // Zero width with weight 1 lets the title take the free space and push the link to the
        // right edge.
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A count of zero or less stops after the header, so there is no link and no body.
        if (commentCount <= 0) {
            return;
        }
        TextView all = text("查看全部 〉", 12, R.color.banner_red);
        all.setId(R.id.product_appraise_all);
        header.addView(all);
        all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showAllProductAppraise();
                }
            }
        });
        // A positive count with no review object shows only the header and the link.
        if (comment == null) {
            return;
        }
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(VERTICAL);
        body.setPadding(padding, 0, padding, padding);
        addView(body);
        // Clamps the score to 0..5 and starts that many places before the first empty star: a
        // score of 3 gives "★★★☆☆☆☆☆", cut to "★★★☆☆" below, and a score of 0 gives five empty
        // stars.
        String stars = "★★★★★☆☆☆☆☆".substring(5 - Math.max(0, Math.min(5, comment.getSatisfactionIndex())));
        body.addView(text(comment.getNickName() + "  " + stars.substring(0, 5), 12, R.color.colorLightGray));
        // The sku line is skipped when the name is empty.
        if (!TextUtils.isEmpty(comment.getSkuName())) {
            body.addView(text(comment.getSkuName(), 12, R.color.colorLightGray));
        }
        body.addView(text(comment.getContent(), 14, R.color.textNormal));
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(size);
        // The color argument is a resource id and is resolved here.
        view.setTextColor(getResources().getColor(color));
        return view;
    }
}
