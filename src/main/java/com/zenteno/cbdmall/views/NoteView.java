/*
 * Shows notes as a two-column staggered grid with pull-to-refresh and load-more; tapping an item
 * opens that note's detail screen by ID. setParams chooses the request name and the JSON filter.
 * Nothing is fetched until refresh or a pull makes the first request, which loads page 1. Pages
 * are appended to mData, the same list the adapter was created with, and each change to it is
 * followed by notifyDataSetChanged.
 */
package com.zenteno.cbdmall.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.main.NoteConcernAdapter;
import com.zenteno.cbdmall.main.NoteConcernBean;
import com.zenteno.cbdmall.module.photoChoose.NoteDetialsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NoteView extends LinearLayout {
    private Context mContext;
    private SmartRefreshLayout listRefresh;
    private RecyclerView recyclerView;
    private NoteConcernAdapter mAdapter;
    private int page;
    private TextView tvNoData;
    /**
     * Request name used until setParams picks another.
     */
    private String url = "NoteFilter";
    private List<NoteConcernBean> mData = new ArrayList<>();
    private JSONObject jsonObject = new JSONObject();

    public NoteView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public NoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_noteview, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        recyclerView = view.findViewById(R.id.recycleView);
        listRefresh = view.findViewById(R.id.refresh_layout);
        initRecycleView();

        //refresh
        listRefresh.setHeaderHeight(50);
        listRefresh.setFooterHeight(40);
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });

        addView(view);
    }

    private void initRecycleView() {
        // Two vertical columns; GAP_HANDLING_NONE leaves gaps as they are instead of moving items
        // between columns, and nested scrolling is turned off for the grid.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /*
    获取列表数据
     */
    private void getListData(final boolean isRefresh) {
        // Refresh restarts at page 1 and empties mData, and the list with it, before the request.
        // Load-more advances the page, and steps back if the request then fails.
        if (isRefresh) {
            page = 1;
            // mData only gains items in parseProductData, which creates the adapter first, so a
            // non-empty mData means mAdapter is set. The grid is emptied on screen right away,
            // before the new page arrives.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            page += 1;
        }

        Log.e("jsonObj", jsonObject.toString());
        HttpClient.getInstance(mContext).requestAsynWithPageIndex(url, page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("NoteFilter ss", result);
                // Only CODE 200 is success; otherwise a load-more's page step is undone and the
                // ERROR text is shown. Example: page 2 asking for 3 goes back to 2.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                    parseProductData(result, isRefresh);
                } else {
                    if (!isRefresh) page -= 1;
                    ToastUtils.showToast(mContext, JSON.parseObject(result).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("NoteFilter ee", errorMsg);
                if (!isRefresh) page -= 1;
                ToastUtils.showToast(mContext, errorMsg);
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
            }
        });
    }


    /*
    解析响应数据
     */
    private void parseProductData(String result, boolean isFresh) {
        try {
            if (JSON.parseObject(result).getString("DATA") != null) {
                // DATA is read as text and tokenized to tell an array from an object; only an
                // array with at least one element adds notes. A JSONException from the tokenizer
                // is caught below and only printed.
                Object json = new JSONTokener(JSON.parseObject(result).getString("DATA")).nextValue();

                if (json instanceof JSONArray) {
                    if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                        List<NoteConcernBean> dataList = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA").toString(), NoteConcernBean.class);

                        mData.addAll(dataList);
                        
                        // The first page with notes creates the adapter, whichever mode fetched it.
                        if (isFresh || mAdapter == null) {
                            if (mAdapter == null){
                                mAdapter = new NoteConcernAdapter(mContext, mData);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Replaced after every page that adds notes; a tap opens
                        // NoteDetialsActivity with the tapped note's ID.
                        mAdapter.setOnItemClickListener(new NoteConcernAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, NoteConcernBean bean) {
                                NoteDetialsActivity.start(mContext, bean.getID());
                            }
                        });
                    }
                } else if (json instanceof JSONObject) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Type 0 selects NoteFilter and 1 selects FavoriteNoteFilter; other values throw
     * ArrayIndexOutOfBoundsException. The caller's JSON object is kept and sent with every page.
     */
    public void setParams(int type, JSONObject jsonObject) {
        String[] strings = {"NoteFilter", "FavoriteNoteFilter"};
        url = strings[type];
        this.jsonObject = jsonObject;
    }

    /**
     * Reloads from page 1; this is also how the first load starts, since the view fetches nothing
     * on its own.
     */
    public void refresh() {
        getListData(true);
    }
}
