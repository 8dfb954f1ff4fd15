/*
 * The constructor fills the three fragment fields from the source view and keeps the fragment.
 * unbind nulls those fields and drops the fragment.
 */
package com.zenteno.cbdmall.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

/**
 * Binds tabLayout, viewPager and fab. All three are required views, so a missing id throws while
 * binding.
 */
public class NoteFragment_ViewBinding implements Unbinder {
  private NoteFragment target;

  @UiThread
  public NoteFragment_ViewBinding(NoteFragment target, View source) {
    this.target = target;

    // Each view is cast to its field's type, so a view of the wrong class also fails here.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteFragment target = this.target;
    // A second unbind finds target already null and throws, so unbind can be called only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.fab = null;
  }
}
