/*
 * Fills PhotoChooseActivity's bound view fields by looking each id up under a root view, and
 * clears those fields again in unbind. The one-argument constructor uses the window's decor view
 * as that root. Every lookup is required, so a missing or wrongly typed view makes construction
 * throw, with the field named in the message.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class PhotoChooseActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private PhotoChooseActivity target;

  @UiThread
  public PhotoChooseActivity_ViewBinding(PhotoChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoChooseActivity_ViewBinding(PhotoChooseActivity target, View source) {
    this.target = target;

    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tvSelectNumber = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvSelectNumber'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoChooseActivity target = this.target;
    // unbind is allowed once; a second call throws instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContent = null;
    target.tabLayout = null;
    target.tvSelectNumber = null;
    target.ivBack = null;
    target.tvTitle = null;
  }
}
