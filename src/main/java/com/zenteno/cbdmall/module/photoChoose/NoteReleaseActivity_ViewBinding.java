/*
 * ButterKnife binding for NoteReleaseActivity. The constructor looks up each required view by id
 * in the source view and stores it in the matching activity field. For the four clickable views it
 * also installs a debouncing listener that forwards the click to onViewClicked. Those four views
 * are kept so unbind can detach their listeners, and unbind nulls every bound field and can
 * succeed only once.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;

public class NoteReleaseActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private NoteReleaseActivity target;

  /**
   * Views that hold click listeners, kept so unbind can remove them.
   */
  private View rlTabView;
  private View rlLocationView;
  private View ivBackView;
  private View tvRightView;

  @UiThread
  public NoteReleaseActivity_ViewBinding(NoteReleaseActivity target) {
    // Binds against the window's decor view, so every id is searched for across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteReleaseActivity_ViewBinding(final NoteReleaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout missing
    // any of these views fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.rl_tab, "field 'rlTab' and method 'onViewClicked'");
    target.rlTab = Utils.castView(view, R.id.rl_tab, "field 'rlTab'", RelativeLayout.class);
    rlTabView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rlLocation' and method 'onViewClicked'");
    target.rlLocation = Utils.castView(view, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    rlLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'ivTag'", ImageView.class);
    target.ivLoc = Utils.findRequiredViewAsType(source, R.id.iv_loc, "field 'ivLoc'", ImageView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteReleaseActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTab = null;
    target.rlLocation = null;
    target.recycleView = null;
    target.tvTopic = null;
    target.tvTip = null;
    target.tvLocation = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.ivTag = null;
    target.ivLoc = null;
    target.et = null;

    // The listeners are detached so these views no longer reference the activity.
    rlTabView.setOnClickListener(null);
    rlTabView = null;
    rlLocationView.setOnClickListener(null);
    rlLocationView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
