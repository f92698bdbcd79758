/*
 * Binds UserInfoActivity's ten annotated view fields: the constructor finds each view by id in the
 * given root view and assigns it to the activity, and unbind clears the fields again.
 * ButterKnife.bind(this) in onCreate creates this binding, so the fields can only be used after
 * that call.
 */
package com.belmelix.colourmedia.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  public UserInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing from the layout or
    // the view has another type, so a layout mismatch shows up at bind time.
    target.ll_user_name = Utils.findRequiredViewAsType(source, R.id.ll_user_name, "field 'll_user_name'", LinearLayout.class);
    target.ll_user_sex = Utils.findRequiredViewAsType(source, R.id.ll_user_sex, "field 'll_user_sex'", LinearLayout.class);
    target.tv_user_number = Utils.findRequiredViewAsType(source, R.id.tv_user_number, "field 'tv_user_number'", TextView.class);
    target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.rl_image_head = Utils.findRequiredViewAsType(source, R.id.rl_image_head, "field 'rl_image_head'", RelativeLayout.class);
    target.iv_head_image = Utils.findRequiredViewAsType(source, R.id.iv_head_image, "field 'iv_head_image'", ImageView.class);
    target.ll_userMobile = Utils.findRequiredViewAsType(source, R.id.ll_userMobile, "field 'll_userMobile'", LinearLayout.class);
    target.tv_signtime = Utils.findRequiredViewAsType(source, R.id.tv_signtime, "field 'tv_signtime'", TextView.class);
    target.tv_exitLogin = Utils.findRequiredViewAsType(source, R.id.tv_exitLogin, "field 'tv_exitLogin'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_user_name = null;
    target.ll_user_sex = null;
    target.tv_user_number = null;
    target.tv_sex = null;
    target.tv_user_name = null;
    target.rl_image_head = null;
    target.iv_head_image = null;
    target.ll_userMobile = null;
    target.tv_signtime = null;
    target.tv_exitLogin = null;

    // Dropping the reference means this binding no longer holds the activity after unbinding.
    this.target = null;
  }
}
