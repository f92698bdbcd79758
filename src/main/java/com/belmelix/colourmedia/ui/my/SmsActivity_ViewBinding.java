/*
 * Binds SmsActivity's three views from the given root view. Clicks on the start button go to
 * nextStep through a debouncing listener that drops rapid repeat taps. unbind reverses every step,
 * clearing the target's fields and the listener, and may run only once.
 */
package com.belmelix.colourmedia.ui.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class SmsActivity_ViewBinding<T extends SmsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the target's field has been cleared.
   */
  private View btnStartView;

  public SmsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart' and method 'nextStep'");
    target.mBtnStart = Utils.castView(view, R.id.btn_start, "field 'mBtnStart'", TextView.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextStep();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'mProgress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvDesc = null;
    target.mBtnStart = null;
    target.mProgress = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;

    this.target = null;
  }
}
