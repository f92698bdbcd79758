/*
 * Binds LoginCustomDialog's views from a source view. Each ID is looked up and cast into the
 * dialog's fields, and the close and login views get click listeners that forward to the dialog's
 * onClick. unbind reverses this by clearing those fields and listeners and dropping the target; it
 * can run only once.
 */
package com.belmelix.colourmedia.common.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class LoginCustomDialog_ViewBinding<T extends LoginCustomDialog> implements Unbinder {
  protected T target;

  private View viewCloseDialog;

  private View viewLoginBtn;

  public LoginCustomDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent, with a message naming the field and method that
    // need it, so a layout without close_dialog fails here at bind time.
    view = Utils.findRequiredView(source, R.id.close_dialog, "field 'closeDialog' and method 'onClick'");
    target.closeDialog = Utils.castView(view, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    // Kept so unbind can detach the listener after the dialog's own field has been cleared.
    viewCloseDialog = view;
    // DebouncingOnClickListener drops further clicks until its posted re-enable runs, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.inputAccoutEdit = Utils.findRequiredViewAsType(source, R.id.inputAccoutEdit, "field 'inputAccoutEdit'", EditText.class);
    target.inputPswEdit = Utils.findRequiredViewAsType(source, R.id.inputPswEdit, "field 'inputPswEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.loginBtn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = Utils.castView(view, R.id.loginBtn, "field 'loginBtn'", Button.class);
    viewLoginBtn = view;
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
    // A second unbind fails here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.closeDialog = null;
    target.inputAccoutEdit = null;
    target.inputPswEdit = null;
    target.loginBtn = null;

    viewCloseDialog.setOnClickListener(null);
    viewCloseDialog = null;
    viewLoginBtn.setOnClickListener(null);
    viewLoginBtn = null;

    this.target = null;
  }
}
