/*
 * Shows a paged, pull-to-refresh list of places from the "LocationFilter" request, sending the
 * stored latitude and longitude in the body. A tapped place becomes an ImageTagBean with source
 * type 4 and an empty id for the listener. initView reads the coordinates from SPTools and sets up
 * the list and its pull gestures. getListData sets the page, clears the list on refresh, and sends
 * the request. A successful reply goes to parseData, which appends to the shared mData and creates
 * or notifies the adapter. Views are bound in onCreateView and unbound in onDestroyView, and the
 * callbacks check for the resulting null listRefresh.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.HttpClient;
import com.zenteno.cbdmall.Utils.SPTools;
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.LocationAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagLocationFragment extends BaseFragment {

    @BindView(R.id.recycleView) RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    /**
     * This same list object is given to the adapter, so it is changed in place and never replaced.
     */
    private List<TagLocationBean> mData = new ArrayList<>();
    private LocationAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private OnTagSelectListener onTagSelectListener;
    /**
     * Page numbers start at 1. A refresh resets it to 1 and each load-more adds one (a failed one
     * takes it back).
     */
    private int page;
    /**
     * Read once in initView and sent with every page, so refresh and load-more use the same
     * position.
     */
    private double latitude,longitude;//经纬度

    public interface OnTagSelectListener{
        void onSelect(ImageTagBean tagBean);
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * The argument bundle is empty; the coordinates come from stored preferences instead.
     */
    public static TagLocationFragment getInstance(){
        Bundle bundle = new Bundle();
        TagLocationFragment fragment = new TagLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    Unbinder unbinder;

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_location;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load always starts from page 1 with the current coordinates.
        getListData(latitude, longitude, true);
    }

    @Override
    public void initView(View mRootView) {
        super.initView(mRootView);
        // Stored as floats and widened to double, so only about 7 significant digits survive. If
        // nothing is stored, both coordinates are 0.0.
        latitude = SPTools.getFloat("latitude", 0.0f);
        longitude = SPTools.getFloat("longitude", 0.0f);
        initRecycleView();
        // Pulling down reloads from page 1, and pulling up asks for the next page, both with the
        // same coordinates.
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(latitude, longitude, true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(latitude, longitude,false);
            }
         });
    }

    @Override
    public void fetchData() {

    }

    /**
     * The parameters shadow the fields of the same names; every caller passes those fields.
     */
    private void getListData(double latitude, double longitude, final boolean isRefresh) {
        // The list is cleared before the request is sent, and the adapter learns of it at once.
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }
        JSONObject json = new JSONObject();
        // JSONObject.put(double) throws only for NaN or infinite values. The request is sent even
        // then, carrying whichever keys were put before the failure.
        try {
            json.put("LONGITUDE",longitude);
            json.put("LATITUDE",latitude);
            Log.e("paramaaa", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("LocationFilter", page, json, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // A reply that comes after the view is gone has nothing to show.
                if (listRefresh == null) {
                    return;
                }
                // Both finish calls run whatever started the request, which ends whichever
                // indicator is active.
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("LocationFilter s", result);
                // Only a CODE of the string "200" counts as success. Otherwise the ERROR text is
                // shown, and after a load-more the page goes back one so the next pull asks for
                // the same page again.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                    parseData(result, isRefresh);
                } else {
                    if (!isRefresh) {
                        page--;
                    }
                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("LocationFilter e", errorMsg);
                if (listRefresh == null) {
                    return;
                }
                // A network failure after a load-more gives its page number back, so the same page
                // is retried.
                if (!isRefresh) {
                    page--;
                }
                ToastUtils.showToast(getActivity(), errorMsg);
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
            }
        });
    }

    /**
     * DATA is read directly as an array of places. When it is missing or empty, nothing changes,
     * and after a refresh the cleared list stays empty.
     */
    private void parseData(String result, Boolean isRefresh) {
        if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
            List<TagLocationBean> tagLocationBeanList = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), TagLocationBean.class);
            mData.addAll(tagLocationBeanList);
            // After a refresh the list was cleared before the request, so a notify is enough when
            // the adapter already exists.
            if(isRefresh || adapter == null){
                // The adapter is created on the first non-empty page and shares mData, so later
                // pages only need a notify.
                if(adapter == null){
                    adapter = new LocationAdapter(getContext(),mData);
                    recycleView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }else {
                adapter.notifyDataSetChanged();
            }
            adapter.setOnItemClickListener(new LocationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, TagLocationBean tagLocationBean) {
                    // Places carry no id here, so the tag gets an empty id, source type 4, and the
                    // place's name.
                    ImageTagBean tagBean = new ImageTagBean();
                    tagBean.setId("");
                    tagBean.setSOURCE_TYPE(4);
                    tagBean.setName(tagLocationBean.getNAME());
                    onTagSelectListener.onSelect(tagBean);
                }
            });
        }
    }

    private void initRecycleView() {
        // A vertical list with a divider between rows.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The returned Unbinder is kept so that onDestroyView can release these views.
        unbinder  = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, listRefresh is null, and callbacks that arrive late return early.
        unbinder.unbind();
    }

}
