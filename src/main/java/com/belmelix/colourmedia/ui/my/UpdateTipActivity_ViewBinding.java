/*
 * Binds UpdateTipActivity's release-notes text and its two buttons from the root view. Both
 * buttons are wired to the single onClick method through debouncing listeners, so that method
 * tells them apart by view id. unbind clears the fields, detaches both listeners and marks the
 * binding as used; calling it twice throws.
 */
package com.belmelix.colourmedia.ui.my;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class UpdateTipActivity_ViewBinding<T extends UpdateTipActivity> implements Unbinder {
  protected T target;

  /**
   * Both button views are kept here because the target's fields are nulled first and the listeners
   * still need removing.
   */
  private View btnCancelView;

  private View btnStartView;

  public UpdateTipActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the layout lacks the id or the view has another
    // type, naming the field in the message.
    target.tv_updata_newversion_features = Utils.findRequiredViewAsType(source, R.id.tv_updata_newversion_features, "field 'tv_updata_newversion_features'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_updata_cancel, "field 'btn_updata_cancel' and method 'onClick'");
    target.btn_updata_cancel = Utils.castView(view, R.id.btn_updata_cancel, "field 'btn_updata_cancel'", Button.class);
    btnCancelView = view;
    // Debouncing drops a second tap that arrives right after the first, so a double tap does not
    // trigger finish or startService twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_updata_start, "field 'btn_updata_start' and method 'onClick'");
    target.btn_updata_start = Utils.castView(view, R.id.btn_updata_start, "field 'btn_updata_start'", Button.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_updata_newversion_features = null;
    target.btn_updata_cancel = null;
    target.btn_updata_start = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnStartView.setOnClickListener(null);
    btnStartView = null;

    // Clearing target makes any later unbind hit the null check and throw.
    this.target = null;
  }
}
