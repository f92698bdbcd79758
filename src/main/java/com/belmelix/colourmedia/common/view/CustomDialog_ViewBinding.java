/*
 * Binds CustomDialog's views and click handler for ButterKnife. The constructor finds each id in
 * source, casts it into the target's field, and for the five clickable ids installs a debouncing
 * listener that forwards to target.onClick. unbind nulls those fields and removes the listeners;
 * it can succeed only once.
 */
package com.belmelix.colourmedia.common.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class CustomDialog_ViewBinding<T extends CustomDialog> implements Unbinder {
  /**
   * Kept until unbind so the second call can detect that bindings were already cleared.
   */
  protected T target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View closeDialogView;

  private View verifiCloseDialogView;

  private View verifiGobackView;

  private View nextStepBtnView;

  private View getVerCodeView;

  public CustomDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string goes into
    // that error.
    view = Utils.findRequiredView(source, R.id.close_dialog, "field 'closeDialog' and method 'onClick'");
    target.closeDialog = Utils.castView(view, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    closeDialogView = view;
    // DebouncingOnClickListener filters clicks that follow too closely before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStepBtn, "field 'nextStepBtn' and method 'onClick'");
    target.nextStepBtn = Utils.castView(view, R.id.nextStepBtn, "field 'nextStepBtn'", Button.class);
    nextStepBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Fields without a click handler use the combined find-and-cast call.
    target.mobileLay = Utils.findRequiredViewAsType(source, R.id.mobile_lay, "field 'mobileLay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.verifi_goback, "field 'verifiGoback' and method 'onClick'");
    target.verifiGoback = Utils.castView(view, R.id.verifi_goback, "field 'verifiGoback'", ImageView.class);
    verifiGobackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.verifi_close_dialog, "field 'verifiCloseDialog' and method 'onClick'");
    target.verifiCloseDialog = Utils.castView(view, R.id.verifi_close_dialog, "field 'verifiCloseDialog'", ImageView.class);
    verifiCloseDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
    target.phoneNumberTip = Utils.findRequiredViewAsType(source, R.id.phone_number_tip, "field 'phoneNumberTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.get_ver_code, "field 'getVerCode' and method 'onClick'");
    target.getVerCode = Utils.castView(view, R.id.get_ver_code, "field 'getVerCode'", Button.class);
    getVerCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.verifiLay = Utils.findRequiredViewAsType(source, R.id.verifi_lay, "field 'verifiLay'", RelativeLayout.class);
    target.inputVerifiEdit0 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit0, "field 'inputVerifiEdit0'", EditText.class);
    target.inputVerifiEdit1 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit1, "field 'inputVerifiEdit1'", EditText.class);
    target.inputVerifiEdit2 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit2, "field 'inputVerifiEdit2'", EditText.class);
    target.inputVerifiEdit3 = Utils.findRequiredViewAsType(source, R.id.inputVerifiEdit3, "field 'inputVerifiEdit3'", EditText.class);
    target.tv_dialong_login_title = Utils.findRequiredViewAsType(source, R.id.tv_dialong_login_title, "field 'tv_dialong_login_title'", TextView.class);
    target.inputAccoutEdit = Utils.findRequiredViewAsType(source, R.id.inputAccoutEdit, "field 'inputAccoutEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.closeDialog = null;
    target.nextStepBtn = null;
    target.mobileLay = null;
    target.verifiGoback = null;
    target.verifiCloseDialog = null;
    target.titleLayout = null;
    target.phoneNumber = null;
    target.errorLayout = null;
    target.phoneNumberTip = null;
    target.getVerCode = null;
    target.verifiLay = null;
    target.inputVerifiEdit0 = null;
    target.inputVerifiEdit1 = null;
    target.inputVerifiEdit2 = null;
    target.inputVerifiEdit3 = null;
    target.tv_dialong_login_title = null;
    target.inputAccoutEdit = null;

    // Removing the listeners drops the anonymous classes that hold the dialog.
    closeDialogView.setOnClickListener(null);
    closeDialogView = null;
    nextStepBtnView.setOnClickListener(null);
    nextStepBtnView = null;
    verifiGobackView.setOnClickListener(null);
    verifiGobackView = null;
    verifiCloseDialogView.setOnClickListener(null);
    verifiCloseDialogView = null;
    getVerCodeView.setOnClickListener(null);
    getVerCodeView = null;

    this.target = null;
  }
}
