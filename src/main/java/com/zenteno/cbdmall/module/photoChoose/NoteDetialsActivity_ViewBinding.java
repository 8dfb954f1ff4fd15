/*
 * Looks up topbar and llMain by id in a root view and puts them in the activity's fields; unbind
 * clears them again.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.Topbar;

public class NoteDetialsActivity_ViewBinding implements Unbinder {
  private NoteDetialsActivity target;

  @UiThread
  public NoteDetialsActivity_ViewBinding(NoteDetialsActivity target) {
    // Given only the activity, the window's decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteDetialsActivity_ViewBinding(NoteDetialsActivity target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", Topbar.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDetialsActivity target = this.target;
    // A second unbind fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.llMain = null;
  }
}
