/*
 * Wires NotePersonalActivity's annotated fields and its click handler to the views of its layout.
 * The constructor looks up each id in the source view and casts the result to the field's type; it
 * throws with a message naming the field if a view is missing or of the wrong type. Eight of the
 * views also get a DebouncingOnClickListener that forwards to onViewClicked. Each of those eight
 * views is kept in its own field so that unbind can detach its listener. unbind nulls every bound
 * field on the activity, then clears and drops the eight listeners, and it may run only once.
 */
package com.zenteno.cbdmall.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.Topbar;

public class NotePersonalActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which marks the bindings as cleared.
   */
  private NotePersonalActivity target;

  /**
   * Holds the iv_icon view so unbind can remove its click listener; the view fields below do the
   * same for ll_gz, ll_fs, ll_hz, tv_person_info, rl_setting, tv_location and tv_info, in that
   * order.
   */
  private View view2131296806;

  private View view2131296875;

  private View view2131296874;

  private View view2131296876;

  private View view2131297689;

  private View view2131297340;

  private View view2131297675;

  private View view2131297671;

  @UiThread
  public NotePersonalActivity_ViewBinding(NotePersonalActivity target) {
    // Binds against the window's decor view, so any id anywhere in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotePersonalActivity_ViewBinding(final NotePersonalActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", Topbar.class);
    // Views with a click handler are fetched untyped first, so the same View can be cast into the
    // field and also given the listener.
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onViewClicked'");
    target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    view2131296806 = view;
    // Drops further clicks until the current one has been handled, then passes the view to
    // onViewClicked, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvGz = Utils.findRequiredViewAsType(source, R.id.tv_gz, "field 'tvGz'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_gz, "field 'llGz' and method 'onViewClicked'");
    target.llGz = Utils.castView(view, R.id.ll_gz, "field 'llGz'", LinearLayout.class);
    view2131296875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvFs = Utils.findRequiredViewAsType(source, R.id.tv_fs, "field 'tvFs'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_fs, "field 'llFs' and method 'onViewClicked'");
    target.llFs = Utils.castView(view, R.id.ll_fs, "field 'llFs'", LinearLayout.class);
    view2131296874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHz = Utils.findRequiredViewAsType(source, R.id.tv_hz, "field 'tvHz'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_hz, "field 'llHz' and method 'onViewClicked'");
    target.llHz = Utils.castView(view, R.id.ll_hz, "field 'llHz'", LinearLayout.class);
    view2131296876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_person_info, "field 'tvPersonInfo' and method 'onViewClicked'");
    target.tvPersonInfo = Utils.castView(view, R.id.tv_person_info, "field 'tvPersonInfo'", TextView.class);
    view2131297689 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting, "field 'rlSetting' and method 'onViewClicked'");
    target.rlSetting = Utils.castView(view, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    view2131297340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // iv_sex has no click handler, so it is bound directly by type.
    target.ivSex = Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'tvLocation' and method 'onViewClicked'");
    target.tvLocation = Utils.castView(view, R.id.tv_location, "field 'tvLocation'", TextView.class);
    view2131297675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tvInfo' and method 'onViewClicked'");
    target.tvInfo = Utils.castView(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
    view2131297671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // initFragmentAdapter uses tabLayout and viewPager without a null check, so both must be found
    // here.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotePersonalActivity target = this.target;
    // A second unbind throws instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the layout views.
    target.topbar = null;
    target.ivIcon = null;
    target.tvGz = null;
    target.llGz = null;
    target.tvFs = null;
    target.llFs = null;
    target.tvHz = null;
    target.llHz = null;
    target.tvPersonInfo = null;
    target.rlSetting = null;
    target.ivSex = null;
    target.tvLocation = null;
    target.tvInfo = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Removing each listener breaks the link from the view back to the activity that runs through
    // the anonymous listener.
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131297689.setOnClickListener(null);
    view2131297689 = null;
    view2131297340.setOnClickListener(null);
    view2131297340 = null;
    view2131297675.setOnClickListener(null);
    view2131297675 = null;
    view2131297671.setOnClickListener(null);
    view2131297671 = null;
    view2131296874.setOnClickListener(null);
    view2131296874 = null;
    view2131296875.setOnClickListener(null);
    view2131296875 = null;
    view2131296876.setOnClickListener(null);
    view2131296876 = null;
  }
}
