/*
 * Shows a title-less login dialog with account and password fields. The close icon dismisses it,
 * and the login button hands the typed text to the listener given at construction. Views are bound
 * by ButterKnife in onCreate, so the fields are null until the dialog is first created.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.R;

public class LoginCustomDialog extends Dialog {

    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    @BindView(R.id.inputAccoutEdit)
    EditText inputAccoutEdit;
    @BindView(R.id.inputPswEdit)
    EditText inputPswEdit;
    @BindView(R.id.loginBtn)
    Button loginBtn;

    /**
     * Protected, so instances come from this package or a subclass; the listener must be non-null
     * because a login click calls it directly.
     */
    protected LoginCustomDialog(Context context, LoginListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.close_dialog, R.id.loginBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_dialog:
                this.dismiss();
                break;
            case R.id.loginBtn:
                String account = inputAccoutEdit.getText().toString();
                String psw = inputPswEdit.getText().toString();
                // Passes the raw text, possibly empty; the dialog stays open, so closing it after
                // a login is left to the listener.
                listener.onLogin(account, psw);
                break;
        }
    }

    public interface LoginListener {
        void onLogin(String account, String psw);
    }

    private LoginListener listener;

}
