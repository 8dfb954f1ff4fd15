/*
 * A view that lists addresses near the current location and lets the user pick one. Building it
 * inflates the layout, sets up the RecyclerView with a single row type and then starts a lookup
 * through GetAddressByLocationPresenter, so each new instance makes a location request. The
 * presenter reports back through the IGetAddressByLocationView methods, which fill the adapter or
 * show the loading dialog and toasts. A tapped row or the back button is passed on to an
 * AddressSelectListener.
 */
package com.zenteno.cbdmall.Utils.getAddressByLocation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.adapter.BaseRecyclerAdapter;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.List;

public class GetAddressByLocationView extends LinearLayout implements IGetAddressByLocationView {

    private GetAddressByLocationPresenter presenter;

    private RecyclerView recyclerView;
    private LinearLayout layoutAddressBylocation;
    private ImageView imgBack;

    /**
     * May be null; row taps and back presses are dropped until it is set, even for rows that have
     * already loaded.
     */
    private AddressSelectListener addressSelectListener;

    private BaseRecyclerAdapter<TagLocationBean> adapter;

    /**
     * Each constructor runs initView, so any way of building the view starts a location lookup.
     */
    public GetAddressByLocationView(Context context) {
        super(context);
        initView();
    }

    public GetAddressByLocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GetAddressByLocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setAddressSelectListener(AddressSelectListener addressSelectListener) {
        this.addressSelectListener = addressSelectListener;
    }

    private void initView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_get_address_by_location, this);

        presenter = new GetAddressByLocationPresenter(this, getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutAddressBylocation = (LinearLayout) view.findViewById(R.id.layout_address_by_location);

        // 拦截点击，避免穿透到下层
        layoutAddressBylocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imgBack = (ImageView) view.findViewById(R.id.img_back);


        initRecyclerView();

        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressSelectListener != null) {
                    addressSelectListener.onCloseAddressSelectListener();
                }
            }
        });

        // Runs last, so the adapter exists before any result can reach rendAddressData.
        presenter.getAddressByLocation();//获取地址内容；

    }

    private void initRecyclerView() {

        // Every row is an AddressItemView, and initiateType returns 0 for each item, so there is
        // one view type. A click passes the row's bean to the listener, and long clicks do
        // nothing.
        adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<TagLocationBean>() {
            @Override
            public void onItemClick(TagLocationBean tagLocationBean, int i) {
                if (addressSelectListener != null) {
                    addressSelectListener.onAddressSelectListener(tagLocationBean);
                }

            }

            @Override
            public void onItemLongClick(TagLocationBean tagLocationBean, int i) {

            }

            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem<TagLocationBean> initiateView(Context context, int type) {
                return new AddressItemView(context);
            }

            @Override
            public int initiateType(TagLocationBean tagLocationBean, int position) {
                return 0;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter);

    }


    public interface AddressSelectListener {

        public void onAddressSelectListener(TagLocationBean address);

        public void onCloseAddressSelectListener();
    }


    @Override
    public void rendAddressData(List<TagLocationBean> tagLocationBeans) {
        // Hands the whole result list to the adapter's setContentList; the presenter calls this
        // only with a non-empty list.
        adapter.setContentList(tagLocationBeans);

    }

    @Override
    public void showLoading(Context context) {
        LoadingDialog.make(context).show();
    }

    @Override
    public void hideLoading(Context context) {
        // Cancels through LoadingDialog's static cancel rather than a dialog held by this view.
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
