/*
 * Requests a product's reviews from "CommentFilter" one page at a time and appends a row for each
 * one to listWrap. refresh records goodsId and, when resetting, rewinds pageIndex. commentResponse
 * clears the list on page 0, adds rows, advances pageIndex, and sets the header count and the
 * links from TOTAL and the rows shown. commentRow and line build each row and its text lines in
 * code. The brief flag decides the page size and which link appears.
 */
package com.zenteno.cbdmall.module.comment.view;

import android.content.Context;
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
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.module.comment.NewAppraiseActivity;
import com.zenteno.cbdmall.product.tf.ProductCommentInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product's reviews (CommentFilter): a header with their number, then each review's writer,
 * stars, sku, text and photos. In brief form (on the product page) it shows the first two and
 * "查看全部" opens them all; otherwise it pages on with "加载更多".
 */
public class CommentMainView extends LinearLayout {

    /**
     * Rows per request: two in brief form, ten in paged form.
     */
    private static final int BRIEF_SIZE = 2;
    private static final int PAGE_SIZE = 10;

    /**
     * Fixed at construction; decides the page size and whether the "all" link or the footer is
     * used.
     */
    private final boolean brief;
    private final TextView titleView;
    private final TextView allView;
    private final LinearLayout listWrap;
    private final TextView moreView;
    private String goodsId;
    /**
     * Page to request next; it moves on only after a successful response.
     */
    private int pageIndex;

    public CommentMainView(Context context, boolean brief) {
        super(context);
        this.brief = brief;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = MallUtil.dp2px(context, 10);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        allView = new TextView(context);
        allView.setId(R.id.comment_main_all);
        allView.setText("查看全部 〉");
        allView.setTextSize(12);
        allView.setTextColor(getResources().getColor(R.color.banner_red));
        allView.setVisibility(GONE);
        allView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list with the product id of the last refresh.
                NewAppraiseActivity.start(getContext(), goodsId);
            }
        });
        header.addView(allView);
        addView(header);
        listWrap = new LinearLayout(context);
        listWrap.setOrientation(VERTICAL);
        addView(listWrap);
        moreView = new TextView(context);
        moreView.setId(R.id.comment_main_more);
        moreView.setGravity(Gravity.CENTER);
        moreView.setTextSize(12);
        moreView.setTextColor(getResources().getColor(R.color.colorLightGray));
        moreView.setPadding(0, padding, 0, padding);
        moreView.setVisibility(GONE);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the next page. The footer is disabled once every row is shown, so it
                // stops firing then.
                refresh(false, goodsId);
            }
        });
        addView(moreView);
    }

    /** Loads the first page again (reset) or the next one. */
    public void refresh(boolean reset, String goodsId) {
        this.goodsId = goodsId;
        if (reset) {
            // Only a reset rewinds; any other call continues from the stored page.
            pageIndex = 0;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", goodsId);
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("CommentFilter", pageIndex,
                    brief ? BRIEF_SIZE : PAGE_SIZE, params, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            commentResponse(result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            ToastUtils.showToast(getContext(), errorMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commentResponse(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            // A failing code shows ERROR and leaves the rows and pageIndex as they were.
            if (resObj.optInt("CODE") != 200) {
                ToastUtils.showToast(getContext(), resObj.optString("ERROR"));
                return;
            }
            // A missing DATA throws on the next line and ends in the generic failure toast below.
            JSONObject data = resObj.optJSONObject("DATA");
            int total = data.optInt("TOTAL");
            JSONArray list = data.optJSONArray("LIST");
            // Page 0 replaces rows from an earlier load, and later pages append to them.
            if (pageIndex == 0) {
                listWrap.removeAllViews();
            }
            for (int i = 0; list != null && i < list.length(); i++) {
                listWrap.addView(commentRow(new ProductCommentInfo(list.optJSONObject(i))));
            }
            pageIndex++;
            titleView.setText("商品评价(" + total + ")");
            // Compares rows shown with TOTAL, not pages. With TOTAL 23 and ten per page, two pages
            // show 20 rows and the footer still says "加载更多". After the third page all 23 are
            // shown, so it reads "没有更多评价" and is disabled.
            boolean hasMore = listWrap.getChildCount() < total;
            // In brief form the link appears only when more reviews exist than the two shown, and
            // paged form always shows the footer.
            allView.setVisibility(brief && hasMore ? VISIBLE : GONE);
            moreView.setVisibility(brief ? GONE : VISIBLE);
            // TOTAL 0 reads "暂无评价".
            moreView.setText(total == 0 ? "暂无评价" : hasMore ? "加载更多" : "没有更多评价");
            moreView.setEnabled(hasMore);
        } catch (Exception e) {
            ToastUtils.showToast(getContext(), "评价获取失败，请稍后重试");
        }
    }

    private View commentRow(ProductCommentInfo info) {
        int padding = MallUtil.dp2px(getContext(), 10);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding);
        StringBuilder stars = new StringBuilder();
        // One filled star per point of the satisfaction index: 3 gives ★★★☆☆, an index of 5 or
        // more fills all five, and 0 or less fills none.
        for (int i = 0; i < 5; i++) {
            stars.append(i < info.getSatisfactionIndex() ? "★" : "☆");
        }
        row.addView(line(info.getNickName() + "  " + stars + "  " + MallUtil.formatNetTime(info.getCreateDate()),
                12, R.color.colorLightGray));
        if (!TextUtils.isEmpty(info.getSkuName())) {
            row.addView(line(info.getSkuName(), 12, R.color.colorLightGray));
        }
        row.addView(line(info.getContent(), 14, R.color.textNormal));
        if (!info.getMediaArr().isEmpty()) {
            LinearLayout photos = new LinearLayout(getContext());
            // Photos take 70 dp squares on screen, but each is requested at 200 by 200 px from
            // qnUrl.
            int size = MallUtil.dp2px(getContext(), 70);
            for (String url : info.getMediaArr()) {
                ImageView photo = new ImageView(getContext());
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setBackgroundColor(getResources().getColor(R.color.viewBg));
                LayoutParams photoParam = new LayoutParams(size, size);
                photoParam.rightMargin = padding / 2;
                photos.addView(photo, photoParam);
                GlideApp.with(getContext()).load(MallUtil.qnUrl(url, 200, 200)).into(photo);
            }
            row.addView(photos);
        }
        return row;
    }

    private TextView line(String text, int size, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(getResources().getColor(color));
        // A 3 dp top padding keeps the stacked lines apart.
        textView.setPadding(0, MallUtil.dp2px(getContext(), 3), 0, 0);
        return textView;
    }
}
