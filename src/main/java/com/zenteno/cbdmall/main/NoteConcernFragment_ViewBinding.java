/*
 * Binds NoteConcernFragment's llMain to the ll_main view of the given root, failing if that view
 * is missing, and clears the field again on unbind.
 */
package com.zenteno.cbdmall.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class NoteConcernFragment_ViewBinding implements Unbinder {
  private NoteConcernFragment target;

  @UiThread
  public NoteConcernFragment_ViewBinding(NoteConcernFragment target, View source) {
    this.target = target;

    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteConcernFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
  }
}
