/*
 * Builds the order list inside PlainActivity's wrap. showContent inflates a refresh layout around
 * a RecyclerView, and pull-to-refresh, load-more and onResume all go through getListData.
 * getListData sets the page counter, posts OrderFilter with ORDER_TYPE taken from the intent's
 * type extra, and replaces or extends mData. mData, a fastjson array of order objects, is the one
 * store the adapter reads, and each bound order rebuilds its product rows from its LINES array.
 * The first load is the one onResume starts, since showContent only wires the views.
 */
package com.zenteno.cbdmall.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.PlainActivity;
import com.zenteno.cbdmall.module.comment.ProductNewAppraiseActivity;

import java.util.Arrays;
import java.util.Collections;

/**
 * The user's orders; extra type: -1 all, 1 unpaid, 2 to ship, 3 to receive, 4 to review. Each
 * order shows its id, its state and a line per product; on an order waiting for reviews, a line
 * without one yet has a 评价 button that opens the review screen for it. Pages of "OrderFilter"
 * count from 1; the list loads again from page 1 whenever the screen comes back (e.g. after a
 * review).
 */
public class MyOrderActivity extends PlainActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Parallel arrays: the STATE string at index i is shown as STATE_NAMES[i], so both must keep
     * the same length and order.
     */
    private static final String[] STATES = {"YET_PAID", "YET_SENT", "YET_RECEIVED", "YET_COMMENT", "POST_SALE"};
    private static final String[] STATE_NAMES = {"待付款", "待发货", "待收货", "待评价", "退款/售后"};

    /**
     * Set in showContent. Every response, success or failure, calls both finishLoadMore and
     * finishRefresh on it.
     */
    private SmartRefreshLayout listRefresh;
    private OrderAdapter mAdapter = new OrderAdapter();
    /**
     * Orders in display order across all loaded pages. Only a successful refresh reply clears it,
     * so a failed refresh keeps the old rows.
     */
    private JSONArray mData = new JSONArray();
    /**
     * The page last requested: 1 after a refresh and one higher for each load-more, e.g. 1, 2, 3
     * as the user scrolls. It is advanced when the request is sent, whatever the reply.
     */
    private int page;

    @Override
    public String screenTitle() {
        return "我的订单";
    }

    @Override
    public void showContent(LinearLayout wrap) {
        wrap.setPadding(0, 0, 0, 0);
        // Reuses the fragment_tag_product layout, which supplies the list_refresh and recycleView
        // ids looked up next.
        LayoutInflater.from(this).inflate(R.layout.fragment_tag_product, wrap);
        listRefresh = findViewById(R.id.list_refresh);
        RecyclerView recycleView = findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycleView.setAdapter(mAdapter);
        listRefresh.setOnRefreshListener(this);
        listRefresh.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getListData(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        getListData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen restarts from page 1, and the reply then replaces all pages
        // loaded so far.
        getListData(true);
    }

    private void getListData(final boolean isRefresh) {
        page = isRefresh ? 1 : page + 1;
        LoadingDialog.make(this).show();
        // A missing type extra defaults to -1 (all orders). The one-key map becomes e.g.
        // {"ORDER_TYPE":2} for orders to ship.
        org.json.JSONObject json = new org.json.JSONObject(Collections.singletonMap("ORDER_TYPE", getIntent().getIntExtra("type", -1)));
        HttpClient.getInstance(this).requestAsynWithPageIndex("OrderFilter", page, json, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                // Both finish calls run whichever gesture started the load, so the active spinner
                // always stops.
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                JSONObject reply = JSON.parseObject(result);
                // When CODE is not 200, the server's ERROR is shown and mData is left untouched.
                if (reply.getIntValue("CODE") != 200) {
                    ToastUtils.showToast(MyOrderActivity.this, reply.getString("ERROR"));
                    return;
                }
                // Only a refresh replaces the list; a load-more appends the next page's DATA after
                // the orders already shown.
                if (isRefresh) {
                    mData.clear();
                }
                mData.addAll(reply.getJSONArray("DATA"));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                ToastUtils.showToast(MyOrderActivity.this, errorMsg);
            }
        });
    }

    /**
     * Reads mData directly, one order per item. The holders keep no view fields, so each bind
     * looks its views up by id.
     */
    class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false)) {
            };
        }

        /** The order's id and state, then a row per product line (picture, name, spec, price and count). */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final JSONObject order = mData.getJSONObject(position);
            // indexOf gives -1 for a STATE outside STATES, or a missing one, and -1 selects 已完成.
            int state = Arrays.asList(STATES).indexOf(order.getString("STATE"));
            ((TextView) holder.itemView.findViewById(R.id.tv_order)).setText("订单号：" + order.getString("ORDER_ID")
                    + "    " + (state < 0 ? "已完成" : STATE_NAMES[state]));
            LinearLayout lines = holder.itemView.findViewById(R.id.ll_lines);
            // A recycled item view still holds the previous order's rows, so they are cleared
            // before this order's lines are added.
            lines.removeAllViews();
            for (int i = 0; i < order.getJSONArray("LINES").size(); i++) {
                final JSONObject line = order.getJSONArray("LINES").getJSONObject(i);
                View row = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.item_order_product, lines, false);
                GlideApp.with(MyOrderActivity.this).load(line.getString("COVER")).placeholder(R.drawable.placehold_main)
                        .into((ImageView) row.findViewById(R.id.iv));
                ((TextView) row.findViewById(R.id.tv_name)).setText(line.getString("NAME"));
                ((TextView) row.findViewById(R.id.tv_desc)).setText(line.getString("COLOR_NAME") + " " + line.getString("SPEC_NAME"));
                ((TextView) row.findViewById(R.id.tv_price)).setText("¥" + MallUtil.doubleToString(line.getDoubleValue("PRICE"))
                        + "  x" + line.getIntValue("QTY"));
                // The button shows only when the order's STATE is YET_COMMENT and this line's
                // COMMENTED is false or absent, since getBooleanValue gives false then. E.g. a
                // two-line order with one line reviewed shows one button.
                View appraise = row.findViewById(R.id.tv_appraise);
                appraise.setVisibility("YET_COMMENT".equals(order.getString("STATE")) && !line.getBooleanValue("COMMENTED") ? View.VISIBLE : View.GONE);
                // order and line are final captures, so each row's button opens the review for its
                // own line.
                appraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the order id, the line's ID, its PRODUCT_CLS_ID and its cover.
                        // When the review screen closes, onResume reloads the list, so a reviewed
                        // line loses its button.
                        ProductNewAppraiseActivity.startAppraise(MyOrderActivity.this, new OrderCellProduct(order.getIntValue("ORDER_ID"),
                                line.getIntValue("ID"), line.getIntValue("PRODUCT_CLS_ID"), line.getString("COVER")));
                    }
                });
                lines.addView(row);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
