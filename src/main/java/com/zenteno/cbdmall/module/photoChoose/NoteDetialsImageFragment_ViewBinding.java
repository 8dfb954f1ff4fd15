/*
 * Puts the fragment's ivIamge field from the given root view, found by id, and clears it again on
 * unbind.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class NoteDetialsImageFragment_ViewBinding implements Unbinder {
  private NoteDetialsImageFragment target;

  @UiThread
  public NoteDetialsImageFragment_ViewBinding(NoteDetialsImageFragment target, View source) {
    this.target = target;

    target.ivIamge = Utils.findRequiredViewAsType(source, R.id.iv_iamge, "field 'ivIamge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDetialsImageFragment target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIamge = null;
  }
}
