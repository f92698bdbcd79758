/*
 * Connects BusRouteShowActivity's four @BindView fields to views found by id in its layout, and
 * clears them on unbind. Each lookup throws when the id is absent or the view has another type, so
 * the layout must hold all four.
 */
package com.belmelix.colourmedia.ui.bus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class BusRouteShowActivity_ViewBinding<T extends BusRouteShowActivity> implements Unbinder {
  protected T target;

  public BusRouteShowActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lv_busroute_show = Utils.findRequiredViewAsType(source, R.id.lv_busroute_show, "field 'lv_busroute_show'", ListView.class);
    target.fl_scan_back = Utils.findRequiredViewAsType(source, R.id.fl_scan_back, "field 'fl_scan_back'", FrameLayout.class);
    target.tv_busline = Utils.findRequiredViewAsType(source, R.id.tv_busline, "field 'tv_busline'", TextView.class);
    target.ll_progress_bar = Utils.findRequiredViewAsType(source, R.id.ll_progress_bar, "field 'll_progress_bar'", LinearLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind may run once: it nulls target at its end, so a later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_busroute_show = null;
    target.fl_scan_back = null;
    target.tv_busline = null;
    target.ll_progress_bar = null;

    this.target = null;
  }
}
