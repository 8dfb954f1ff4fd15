/*
 * Assigns a TagAlreadyBuyFragment's recycleView and listRefresh from the given source view and
 * nulls them in unbind. The fragment's network callbacks use that null listRefresh to drop replies
 * that arrive after its view is gone. A missing or wrongly typed view makes construction throw.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenteno.cbdmall.R;

public class TagAlreadyBuyFragment_ViewBinding implements Unbinder {
  private TagAlreadyBuyFragment target;

  @UiThread
  public TagAlreadyBuyFragment_ViewBinding(TagAlreadyBuyFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagAlreadyBuyFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.listRefresh = null;
  }
}
