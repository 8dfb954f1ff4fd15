/*
 * Binds three views of the fragment's layout into its fields when constructed;
 * findRequiredViewAsType throws if an id is absent or the view is not of the stated type.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.module.imageTag.TagImageView;

/**
 * Looks up the fragment's picture, its tag layer and the frame around them by id. unbind() nulls
 * them again.
 */
public class ImageTagFragment_ViewBinding implements Unbinder {
  private ImageTagFragment target;

  @UiThread
  public ImageTagFragment_ViewBinding(ImageTagFragment target, View source) {
    this.target = target;

    // Each description string only labels the field in the error raised when that view is missing.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.tagContent = Utils.findRequiredViewAsType(source, R.id.tag_content, "field 'tagContent'", TagImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageTagFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.tagContent = null;
    target.mainLayout = null;
  }
}
