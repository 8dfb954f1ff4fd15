/*
 * Callbacks GetAddressByLocationPresenter uses to show progress, errors and the list of nearby
 * addresses it found.
 */
package com.zenteno.cbdmall.Utils.getAddressByLocation;

import android.content.Context;

import com.zenteno.cbdmall.module.photoChoose.bean.TagLocationBean;

import java.util.List;

public interface IGetAddressByLocationView {

    void rendAddressData(List<TagLocationBean> tagLocationBeans);

    void showLoading(Context context);

    void hideLoading(Context context);

    void showToast(String msg);
}
