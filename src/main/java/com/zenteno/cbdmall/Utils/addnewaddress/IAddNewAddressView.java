/*
 * Callbacks AddNewAddressPresenter uses to show progress, messages and a successful save.
 */
package com.zenteno.cbdmall.Utils.addnewaddress;

import android.content.Context;

public interface IAddNewAddressView {

    void showLoading(Context context);

    void hideLoading(Context context);

    void showToast(String msg);

    void addAddressSuccess();
}
