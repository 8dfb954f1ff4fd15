/*
 * Binds NoteShowFragment's llMain to the ll_main view under the given root, throwing if it is
 * missing or not a LinearLayout; unbind clears that field, and a second call throws.
 */
package com.zenteno.cbdmall.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class NoteShowFragment_ViewBinding implements Unbinder {
  private NoteShowFragment target;

  @UiThread
  public NoteShowFragment_ViewBinding(NoteShowFragment target, View source) {
    this.target = target;

    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
  }
}
