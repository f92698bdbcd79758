/*
 * Assigns MyDegreeActivity's four widget fields from the inflated view by id and type, failing on
 * a missing or mismatched view, and clears them again in unbind.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmelix.colourmedia.R;

public class MyDegreeActivity_ViewBinding<T extends MyDegreeActivity> implements Unbinder {
    protected T target;

    public MyDegreeActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.lv_degree = Utils.findRequiredViewAsType(source, R.id.lv_degree, "field 'lv_degree'", ListView.class);
        target.tv_connect_time = Utils.findRequiredViewAsType(source, R.id.tv_connect_time, "field 'tv_connect_time'", TextView.class);
        target.iv_T_degree = Utils.findRequiredViewAsType(source, R.id.iv_T_degree, "field 'iv_T_degree'", ImageView.class);
        target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    }

    /**
     * Runs once: it nulls the fields so the views can be reclaimed, then drops the target so a
     * second call throws.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lv_degree = null;
        target.tv_connect_time = null;
        target.iv_T_degree = null;
        target.iv_back = null;

        this.target = null;
    }
}
