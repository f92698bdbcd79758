/*
 * Offers two choices in a title-less dialog and highlights the one matching the value passed in.
 * Clicking either row reports 0 or 1 to the listener set through setListener, then dismisses the
 * dialog. Views are bound and wired in onCreate, so the highlight and clicks exist only after the
 * dialog is first created.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.R;

public class SexCheckDialog extends Dialog implements View.OnClickListener {
    private String sex;
    @BindView(R.id.rl_male)
    RelativeLayout rl_male;
    @BindView(R.id.rl_female)
    RelativeLayout rl_female;
    @BindView(R.id.tv_male)
    TextView tv_male;
    @BindView(R.id.tv_female)
    TextView tv_female;

    /**
     * The value is read only once, in onCreate, so changing it later has no effect on a dialog
     * that is already created.
     */
    public SexCheckDialog(Context context, String sex) {
        super(context);
        this.sex = sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sex_check);
        ButterKnife.bind(this);
        rl_male.setOnClickListener(this);
        rl_female.setOnClickListener(this);
        // Exact string match: "男" highlights the first label and "女" the second; any other value,
        // null included, leaves both labels in their default colour.
        if ("男".equals(sex)) {
            tv_male.setTextColor(0xff00abe3);
        } else if ("女".equals(sex)) {
            tv_female.setTextColor(0xff00abe3);
        }
    }


    public interface SexSelectListener {
        //0-男,1-女
        void onSexChosen(int sex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_male:
                // Without a listener, the click still dismisses the dialog; the choice is just not
                // reported.
                if (listener != null) {
                    listener.onSexChosen(0);
                }
                this.dismiss();
                break;
            case R.id.rl_female:
                if (listener != null) {
                    listener.onSexChosen(1);
                }
                this.dismiss();
                break;
        }
    }

    /**
     * Optional, and may be set before or after the dialog is shown, since it is read only when a
     * row is clicked.
     */
    private SexSelectListener listener;

    public void setListener(SexSelectListener listener) {
        this.listener = listener;
    }


}
