/*
 * Connects BusRouteSearchActivity's @BindView fields to the views of its layout when
 * ButterKnife.bind runs, and clears them on unbind. The constructor looks up each view by id and
 * casts it to the field's type, throwing if a view is absent or has another type, so the layout
 * must hold all five.
 */
package com.belmelix.colourmedia.ui.bus;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class BusRouteSearchActivity_ViewBinding<T extends BusRouteSearchActivity> implements Unbinder {
  protected T target;

  public BusRouteSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lv_bus_seach = Utils.findRequiredViewAsType(source, R.id.lv_bus_seach, "field 'lv_bus_seach'", ListView.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    target.tv_exit = Utils.findRequiredViewAsType(source, R.id.tv_exit, "field 'tv_exit'", TextView.class);
    target.iv_edittext_cancel = Utils.findRequiredViewAsType(source, R.id.iv_edittext_cancel, "field 'iv_edittext_cancel'", ImageView.class);
    target.et_input_busline = Utils.findRequiredViewAsType(source, R.id.et_input_busline, "field 'et_input_busline'", EditText.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind may run once: target is nulled at its end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_bus_seach = null;
    target.tv_city = null;
    target.tv_exit = null;
    target.iv_edittext_cancel = null;
    target.et_input_busline = null;

    this.target = null;
  }
}
