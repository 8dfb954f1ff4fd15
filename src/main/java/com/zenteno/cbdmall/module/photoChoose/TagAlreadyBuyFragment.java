/*
 * Shows a paged, pull-to-refresh list of products from the "PurchaseProductFilter" request, and
 * turns a tapped product into an ImageTagBean with source type 2 for its listener. getListData
 * sets the page, and on refresh clears the list, before sending the request. The callback stops
 * the refresh and load-more indicators and passes a successful reply to parseProductData, which
 * appends to mData and creates or notifies the adapter. mData is shared with the adapter, so it is
 * changed in place and never replaced. Views are bound in onCreateView and unbound in
 * onDestroyView; the fields then become null, and the callbacks check for that.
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
import com.zenteno.cbdmall.Utils.ToastUtils;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.photoChoose.adapter.TagProductAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;
import com.zenteno.cbdmall.module.photoChoose.bean.TagProductBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TagAlreadyBuyFragment extends BaseFragment {

    @BindView(R.id.recycleView) RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    /**
     * This same list object is given to the adapter, so clear and addAll here change what the
     * adapter shows.
     */
    private List<TagProductBean> mData = new ArrayList<>();
    private TagProductAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * May be null, in which case product taps produce no tag.
     */
    private OnTagSelectListener onTagSelectListener;
    /**
     * Page numbers start at 1. A refresh resets it to 1 and each load-more adds one, e.g. refresh
     * then two load-mores requests pages 1, 2, 3; a failed load-more takes its page back.
     */
    private int page;

    public interface OnTagSelectListener{
        void onSelect(ImageTagBean tagBean);
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * The argument bundle is empty; the fragment takes no parameters.
     */
    public static TagAlreadyBuyFragment getInstance(){
        Bundle bundle = new Bundle();
        TagAlreadyBuyFragment fragment = new TagAlreadyBuyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onCreateView and used in onDestroyView to null the bound views.
     */
    Unbinder unbinder;

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_product;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load always starts from page 1.
        getListData(true);
    }

    @Override
    public void initView(View mRootView) {
        super.initView(mRootView);
        initRecycleView();
        // Pulling down reloads from page 1, and pulling up asks for the next page.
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
    }

    @Override
    public void fetchData() {

    }

    private void getListData(final boolean isRefresh) {
        // The list is cleared before the request is sent, and the adapter learns of it at once.
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        // The body is empty; the page number is the only thing that selects which products come
        // back.
        JSONObject json = new JSONObject();

        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("PurchaseProductFilter", page, json, new HttpClient.ReqCallBack() {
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
                Log.e("ProductSearch s", result);
                // Only a CODE of the string "200" counts as success. Any other code shows the
                // reply's ERROR text, and after a load-more the page goes back one. For example, a
                // failed page 3 leaves page at 2, so the next pull asks for 3 again.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(200))) {
                    parseProductData(result, isRefresh);
                } else {
                    if (!isRefresh) {
                        page--;
                    }
                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("ProductSearch e", errorMsg);
                if (listRefresh == null) {
                    return;
                }
                // As on an error reply, a failed load-more gives its page number back so the same
                // page is retried.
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
     * Reads DATA.PRODUCTS. When that array is missing or empty, nothing changes; after a refresh
     * the list was already cleared, so the screen stays empty.
     */
    private void parseProductData(String productInfo, Boolean isRefresh) {
        if (JSON.parseObject(productInfo).getJSONObject("DATA").getJSONArray("PRODUCTS") != null && JSON.parseObject(productInfo).getJSONObject("DATA").getJSONArray("PRODUCTS").size() > 0) {
            List<TagProductBean> tagProductBeanList = JSON.parseArray(String.valueOf(JSON.parseObject(productInfo).getJSONObject("DATA").getJSONArray("PRODUCTS")), TagProductBean.class);
            mData.addAll(tagProductBeanList);
            // After a refresh the list was cleared before the request, so a notify is enough when
            // the adapter already exists.
            if(isRefresh || mAdapter == null){
                // The adapter is created on the first non-empty page and shares mData, so later
                // pages only need a notify.
                if(mAdapter == null){
                    mAdapter = new TagProductAdapter(getActivity(),mData);
                    recycleView.setAdapter(mAdapter);
                }else{
                    mAdapter.notifyDataSetChanged();
                }
            }else {
                mAdapter.notifyDataSetChanged();
            }

            // The listener is set again after every non-empty page and turns the tapped product
            // into a tag.
            mAdapter.setOnItemClickListener(new TagProductAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, TagProductBean tagProductBean) {
                    if(onTagSelectListener != null){
                        ImageTagBean tagBean = new ImageTagBean();
                        // The numeric ID becomes a string by concatenation, for example 15 gives
                        // "15".
                        tagBean.setId(""+tagProductBean.getID());
                        tagBean.setSOURCE_TYPE(2);
                        tagBean.setName(tagProductBean.getNAME());
                        onTagSelectListener.onSelect(tagBean);
                    }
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
        // After this, listRefresh is null, and network callbacks that arrive late return early.
        unbinder.unbind();
    }

}
