/*
 * showBottomSheetDialog builds the sheet around a RecyclerView whose adapter shows the caller's
 * addressList, and the add button passes that same list and adapter on. Every overlay, whether the
 * form, the area choice or the nearby addresses, is added full-size to the sheet's root
 * FrameLayout. Later children draw on top, so each one covers the one before it. Each overlay
 * removes itself from root when it closes or finishes. Only a successful save triggers
 * reloadAddress, which refills the caller's list in place and hands it back to the adapter, so the
 * caller sees the new addresses without extra code.
 */
package com.zenteno.cbdmall.Utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.addnewaddress.AddNewAddressView;
import com.zenteno.cbdmall.Utils.addnewaddress.SelectAreaView;
import com.zenteno.cbdmall.Utils.getAddressByLocation.GetAddressByLocationView;
import com.zenteno.cbdmall.adapter.BaseRecyclerAdapter;
import com.zenteno.cbdmall.adapter.BottomSheetItemView;
import com.zenteno.cbdmall.module.comment.bean.AddressBean;
import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.HashMap;
import java.util.List;

/**
 * The delivery-address sheet of the product screens: a bottom sheet listing the user's saved
 * addresses; tapping one closes the sheet and hands it to the caller. "新增收货地址" lays the
 * add-address form over the list, and the form lays the area choice or the nearby-address list over
 * itself. A saved address reloads the caller's list from "ReceiverFilter" and shows it.
 */
public class BottomSheetDialogUtils {

    /**
     * Called with the tapped address after the sheet has already been dismissed.
     */
    public interface OnItemSelectedLisener {
        void onItemSeleced(AddressBean addressBean);
    }

    /**
     * activity hosts the overlay views and the reload request, and context inflates the sheet.
     * addressList is shared with the caller and is rewritten after a new address is saved.
     */
    public static void showBottomSheetDialog(final Activity activity, Context context, final List<AddressBean> addressList,
                                             final OnItemSelectedLisener lisener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View sheet = View.inflate(context, R.layout.layout_bottom_sheet_address, null);
        // The container every overlay is stacked into; the list stays underneath them.
        final FrameLayout root = (FrameLayout) sheet.findViewById(R.id.bottom_sheet_root);

        final BaseRecyclerAdapter<AddressBean> adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<AddressBean>() {
            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem<AddressBean> initiateView(Context context, int itemType) {
                return new BottomSheetItemView(context);
            }

            @Override
            public int initiateType(AddressBean addressBean, int position) {
                // All rows use a single view type.
                return 0;
            }

            @Override
            public void onItemClick(AddressBean addressBean, int position) {
                // Dismissed before the listener runs, so the caller can open other UI without the
                // sheet in the way.
                dialog.dismiss();
                if (lisener != null) {
                    lisener.onItemSeleced(addressBean);
                }
            }

            @Override
            public void onItemLongClick(AddressBean addressBean, int position) {
            }
        });
        RecyclerView recyclerView = (RecyclerView) sheet.findViewById(R.id.recycler_sheet_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The adapter is given the caller's own list object, which reloadAddress later clears and
        // refills.
        adapter.setContentList(addressList);

        sheet.findViewById(R.id.img_sheet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sheet.findViewById(R.id.btn_sheet_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-address form over the list inside the same sheet rather than in a
                // new dialog.
                showAddAddress(activity, root, addressList, adapter);
            }
        });

        dialog.setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.address_sheet_height)));
        // The sheet's parent is the bottom-sheet container, which exists only after
        // setContentView. Forcing STATE_EXPANDED opens the full height at once instead of a peek.
        BottomSheetBehavior.from((View) sheet.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /** The add-address form over the list; a saved address reloads the list, X closes the form. */
    private static void showAddAddress(final Activity activity, final FrameLayout root, final List<AddressBean> addressList,
                                       final BaseRecyclerAdapter<AddressBean> adapter) {
        final AddNewAddressView addView = new AddNewAddressView(activity);
        addView.setAddNewAddressViewListener(new AddNewAddressView.AddNewAddressViewListener() {
            @Override
            public void onAddAddressSuccessListener() {
                // The form is removed before the reload, so the refreshed list is visible
                // underneath.
                root.removeView(addView);
                reloadAddress(activity, addressList, adapter);
            }

            @Override
            public void onCloseAddAddressListener() {
                root.removeView(addView);
            }

            @Override
            public void onSelectAreaListener() {
                // A new area view is built on each request and removes itself from root when it
                // finishes.
                final SelectAreaView areaView = new SelectAreaView(activity);
                areaView.setOnAreaSelectListener(new SelectAreaView.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(HashMap<String, String> area) {
                        root.removeView(areaView);
                        // Removed first, then the chosen area is handed to the form that is now on
                        // top again.
                        addView.setArea(area);
                    }

                    @Override
                    public void onCloseAreaSelect() {
                        root.removeView(areaView);
                    }
                });
                // Added after the form, so it draws over the form.
                root.addView(areaView, fill());
            }

            @Override
            public void onSelectArreaByLocation() {
                // Like the area choice, a fresh view per request that removes itself from root on
                // choice or close.
                final GetAddressByLocationView locationView = new GetAddressByLocationView(activity);
                locationView.setAddressSelectListener(new GetAddressByLocationView.AddressSelectListener() {
                    @Override
                    public void onAddressSelectListener(TagLocationBean address) {
                        root.removeView(locationView);
                        // The picked nearby address fills the form's location.
                        addView.setTagLocation(address);
                    }

                    @Override
                    public void onCloseAddressSelectListener() {
                        root.removeView(locationView);
                    }
                });
                root.addView(locationView, fill());
            }
        });
        // Added last to root, so the form covers the address list.
        root.addView(addView, fill());
    }

    /** The user's addresses again (the page the product screens load), into the caller's list. */
    private static void reloadAddress(final Activity activity, final List<AddressBean> addressList,
                                      final BaseRecyclerAdapter<AddressBean> adapter) {
        LoadingDialog.make(activity).show();
        // Asks for page 0 with 50 entries, so at most the first 50 addresses come back.
        HttpClient.getInstance(activity).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                JSONObject reply = JSON.parseObject(result);
                // On a non-200 CODE the server's ERROR text is shown and the list is left as it
                // was.
                if (reply.getIntValue("CODE") != 200) {
                    ToastUtils.showToast(activity, reply.getString("ERROR"));
                    return;
                }
                // Cleared and refilled in place so the caller's list object, not a new one, holds
                // the reloaded addresses.
                addressList.clear();
                addressList.addAll(JSON.parseArray(String.valueOf(reply.getJSONArray("DATA")), AddressBean.class));
                // Re-sets the same list so the adapter redraws with the new contents.
                adapter.setContentList(addressList);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The loading dialog is closed on failure too, before the error is shown.
                LoadingDialog.cancel();
                ToastUtils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * Fresh params per call, because a LayoutParams object is tied to the view it is given to.
     */
    private static FrameLayout.LayoutParams fill() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
