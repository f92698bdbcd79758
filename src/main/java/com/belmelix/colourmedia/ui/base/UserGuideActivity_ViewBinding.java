package com.belmelix.colourmedia.ui.base;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

/**
 * Binds UserGuideActivity's views and routes Start clicks to nextStep.
 */
public class UserGuideActivity_ViewBinding<T extends UserGuideActivity> implements Unbinder {
  protected T target;

  private View btnStartView;

  public UserGuideActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mLlSliderIndicator = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'mLlSliderIndicator'", LinearLayout.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart' and method 'nextStep'");
    target.mBtnStart = Utils.castView(view, R.id.btn_start, "field 'mBtnStart'", TextView.class);
    btnStartView = view;
    // The debouncing listener drops repeated taps in quick succession. nextStep also hides the
    // button itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'mProgress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPager = null;
    target.mLlSliderIndicator = null;
    target.mTvDesc = null;
    target.mBtnStart = null;
    target.mProgress = null;

    // Clears the listener so the button stops holding a reference to the activity.
    btnStartView.setOnClickListener(null);
    btnStartView = null;

    this.target = null;
  }
}
