/*
 * Assigns the three TextView fields of a BottomSheetItemView by looking up each id under a source
 * view, and unbind sets them back to null. The one-argument constructor uses the item view itself
 * as the source. The binding holds its target only until unbind.
 */
package com.zenteno.cbdmall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class BottomSheetItemView_ViewBinding implements Unbinder {
  private BottomSheetItemView target;

  @UiThread
  public BottomSheetItemView_ViewBinding(BottomSheetItemView target) {
    this(target, target);
  }

  @UiThread
  public BottomSheetItemView_ViewBinding(BottomSheetItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field, if the id is absent
    // or the view is not a TextView.
    target.textCode = Utils.findRequiredViewAsType(source, R.id.text_code, "field 'textCode'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.text_address, "field 'textAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetItemView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCode = null;
    target.textPhone = null;
    target.textAddress = null;
  }
}
