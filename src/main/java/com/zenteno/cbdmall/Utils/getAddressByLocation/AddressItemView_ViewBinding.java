/*
 * Fills AddressItemView's two text fields from its view tree and clears them again on unbind.
 */
package com.zenteno.cbdmall.Utils.getAddressByLocation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class AddressItemView_ViewBinding implements Unbinder {
  private AddressItemView target;

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target) {
    // Uses the item view itself as the tree to search.
    this(target, target);
  }

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing or holds
    // another view type.
    target.addressName = Utils.findRequiredViewAsType(source, R.id.text_address_name, "field 'addressName'", TextView.class);
    target.addressDetail = Utils.findRequiredViewAsType(source, R.id.text_address_detail, "field 'addressDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressItemView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressName = null;
    target.addressDetail = null;
  }
}
