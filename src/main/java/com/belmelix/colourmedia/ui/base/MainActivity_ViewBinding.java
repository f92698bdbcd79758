package com.belmelix.colourmedia.ui.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.view.ChangeColorIconWithText;
import com.belmelix.colourmedia.common.view.UnScrollViewPager;

/**
 * Binds MainActivity's views and routes the three tab clicks to onClick.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View wifiTabView;
  private View busTabView;
  private View myTabView;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequired* throws if the layout lacks the id or the view has another type.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UnScrollViewPager.class);
    view = Utils.findRequiredView(source, R.id.wifi_tab, "field 'wifiTab' and method 'onClick'");
    target.wifiTab = Utils.castView(view, R.id.wifi_tab, "field 'wifiTab'", ChangeColorIconWithText.class);
    wifiTabView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession. All three
    // tabs share MainActivity.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bus_tab, "field 'busTab' and method 'onClick'");
    target.busTab = Utils.castView(view, R.id.bus_tab, "field 'busTab'", ChangeColorIconWithText.class);
    busTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab, "field 'myTab' and method 'onClick'");
    target.myTab = Utils.castView(view, R.id.my_tab, "field 'myTab'", ChangeColorIconWithText.class);
    myTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;
    target.wifiTab = null;
    target.busTab = null;
    target.myTab = null;

    // Clears the listeners so the views stop holding a reference to the activity.
    wifiTabView.setOnClickListener(null);
    wifiTabView = null;
    busTabView.setOnClickListener(null);
    busTabView = null;
    myTabView.setOnClickListener(null);
    myTabView = null;

    this.target = null;
  }
}
