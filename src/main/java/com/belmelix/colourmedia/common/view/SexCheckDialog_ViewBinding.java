/*
 * Binds SexCheckDialog's two rows and two labels from a source view by ID and type, writing them
 * into the dialog's fields. unbind clears those fields and drops the target, and a second unbind
 * throws. No click listeners are attached here; the dialog wires its own rows in onCreate.
 */
package com.belmelix.colourmedia.common.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class SexCheckDialog_ViewBinding<T extends SexCheckDialog> implements Unbinder {
  protected T target;

  public SexCheckDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not of the stated type, and the
    // message names the field.
    target.rl_male = Utils.findRequiredViewAsType(source, R.id.rl_male, "field 'rl_male'", RelativeLayout.class);
    target.rl_female = Utils.findRequiredViewAsType(source, R.id.rl_female, "field 'rl_female'", RelativeLayout.class);
    target.tv_male = Utils.findRequiredViewAsType(source, R.id.tv_male, "field 'tv_male'", TextView.class);
    target.tv_female = Utils.findRequiredViewAsType(source, R.id.tv_female, "field 'tv_female'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_male = null;
    target.rl_female = null;
    target.tv_male = null;
    target.tv_female = null;

    this.target = null;
  }
}
