/*
 * Builds the two-tab recommendation grid under a product. showTemplateView sets the tab titles and
 * posts one ProductGuessFilter request. On success both lists are stored and the first tab is
 * drawn; a failed request, a non-200 code, a missing DATA object or a parse error hides the whole
 * view. Each tab tap calls showList, which recolours the tabs and rebuilds the grid from the
 * stored list, so switching tabs needs no new request. Cells open the product in TFProductActivity
 * through the activity set by setActivity, or through the view's own context when none was set.
 */
package com.zenteno.cbdmall.product.tf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.product.TFProductActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recommendations under a product: two tabs, products the user may like (same category) and
 * the store's best sellers (ProductGuessFilter), three a row; a tap opens that product.
 */
public class ProductGuessAndHotView extends LinearLayout {

    private final TextView guessTab;
    private final TextView hotTab;
    private final LinearLayout gridWrap;
    /**
     * Both lists start empty, so a tab tapped before the response arrives draws an empty grid
     * instead of failing.
     */
    private JSONArray guessArr = new JSONArray();
    private JSONArray hotArr = new JSONArray();
    /**
     * Optional; while it is null a cell tap casts the context to Activity, so the context must
     * then be an Activity.
     */
    private Activity activity;

    public ProductGuessAndHotView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout tabWrap = new LinearLayout(context);
        // The guess tab is added first, so it sits on the left.
        guessTab = addTab(tabWrap, true);
        hotTab = addTab(tabWrap, false);
        addView(tabWrap, new LayoutParams(LayoutParams.MATCH_PARENT, MallUtil.dp2px(context, 40)));
        gridWrap = new LinearLayout(context);
        gridWrap.setOrientation(VERTICAL);
        addView(gridWrap, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addTab(LinearLayout tabWrap, final boolean guess) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(guess);
            }
        });
        // Width 0 with weight 1 splits the 40dp row evenly between the two tabs.
        tabWrap.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showTemplateView(ProductTemplateInfo templateInfo, String productId, String categoryId) {
        guessTab.setText(TextUtils.isEmpty(templateInfo.getGuessTitle()) ? "猜你喜欢" : templateInfo.getGuessTitle());
        hotTab.setText(TextUtils.isEmpty(templateInfo.getHotTitle()) ? "热销榜" : templateInfo.getHotTitle());
        try {
            JSONObject params = new JSONObject();
            params.put("PROD_CLS_ID", productId);
            params.put("CATEGORY_ID", categoryId);
            HttpClient.getInstance(getContext()).requestAsynPost("ProductGuessFilter", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject resObj = new JSONObject(result);
                        JSONObject data = resObj.optJSONObject("DATA");
                        // Any CODE other than 200, or no DATA object, hides the section instead of
                        // showing empty tabs.
                        if (resObj.optInt("CODE") != 200 || data == null) {
                            setVisibility(GONE);
                            return;
                        }
                        // A missing list becomes an empty array, so showList can loop without null
                        // checks.
                        guessArr = data.optJSONArray("GUESS") == null ? new JSONArray() : data.optJSONArray("GUESS");
                        hotArr = data.optJSONArray("HOT") == null ? new JSONArray() : data.optJSONArray("HOT");
                        // The guess tab is selected again after every load.
                        showList(true);
                    } catch (Exception e) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showList(boolean guess) {
        guessTab.setTextColor(getResources().getColor(guess ? R.color.banner_red : R.color.textNormal));
        hotTab.setTextColor(getResources().getColor(guess ? R.color.textNormal : R.color.banner_red));
        gridWrap.removeAllViews();
        JSONArray items = guess ? guessArr : hotArr;
        int padding = MallUtil.dp2px(getContext(), 5);
        // Each row has padding on both sides and each cell slot is two paddings wider than the
        // cell, so eight paddings are set aside. With a 1080px screen and 5dp = 15px, cellWidth =
        // (1080 - 120) / 3 = 320, each slot is 350px, and a row is 30 + 1050 = 1080px.
        int cellWidth = (MallUtil.screenWidth(getContext()) - padding * 8) / 3;
        LinearLayout row = null;
        for (int i = 0; i < items.length(); i++) {
            // A new row starts at every third item, so row is never null when a cell is added; the
            // last row may hold only one or two cells.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setPadding(padding, padding, padding, padding);
                gridWrap.addView(row);
            }
            row.addView(cell(items.optJSONObject(i), cellWidth), new LayoutParams(cellWidth + padding * 2, LayoutParams.WRAP_CONTENT));
        }
    }

    private View cell(final JSONObject item, int width) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        int padding = MallUtil.dp2px(getContext(), 5);
        cell.setPadding(padding, 0, padding, 0);
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(getResources().getColor(R.color.viewBg));
        // The cover is a square of the cell width; the slot's two extra paddings match the cell's
        // side padding.
        cell.addView(cover, new LayoutParams(width, width));
        GlideApp.with(getContext()).load(MallUtil.qnUrl(item.optString("COVER"), 200, 200)).into(cover);
        TextView name = new TextView(getContext());
        name.setText(item.optString("NAME"));
        name.setTextSize(12);
        name.setSingleLine(true);
        name.setTextColor(getResources().getColor(R.color.textNormal));
        cell.addView(name);
        TextView price = new TextView(getContext());
        // A missing price shows as zero.
        price.setText("¥" + MallUtil.doubleToString(item.optDouble("SALE_PRICE", 0)));
        price.setTextSize(12);
        price.setTextColor(getResources().getColor(R.color.banner_red));
        cell.addView(price);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity host = activity == null ? (Activity) getContext() : activity;
                Intent intent = new Intent(host, TFProductActivity.class);
                // ID is read as an int and passed as a string extra, so a missing ID gives "0".
                intent.putExtra("id", String.valueOf(item.optInt("ID")));
                host.startActivity(intent);
                // The slide animation is set on the same host activity that started the product
                // page.
                host.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        return cell;
    }
}
