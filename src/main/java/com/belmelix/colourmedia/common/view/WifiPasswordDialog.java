/*
 * Shows a dialog that asks for a Wi-Fi password and reports back when the user presses connect.
 * Callers set the heading and the listener, then call show. show raises the shared
 * AppApplication.pauseWifiListRefresh flag and, 150 ms later through a Handler message, focuses
 * the input and opens the soft keyboard; dismiss lowers the flag again. A TextWatcher enables and
 * restyles the connect button once the text reaches eight characters, and the listener reads the
 * text through getPassword before the dialog closes.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.R;

public class WifiPasswordDialog extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView errorView;
    ImageView closeButton;
    Button connectButton;
    EditText passwordInput;
    OnConnectListener listener;
    String heading;

    public WifiPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wifi_password);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        errorView = (TextView) findViewById(R.id.tv_psd_error);
        closeButton = (ImageView) findViewById(R.id.close_dialog);
        connectButton = (Button) findViewById(R.id.connext_Btn);
        passwordInput = (EditText) findViewById(R.id.et_input_pwd);
        connectButton.setBackgroundResource(R.drawable.btn_clic_bg);
        PasswordTextWatcher tw = new PasswordTextWatcher(passwordInput);
        passwordInput.addTextChangedListener(tw);
        connectButton.setOnClickListener(this);
        // setOnClickListener made the button clickable; it waits for eight characters.
        connectButton.setClickable(false);
        closeButton.setOnClickListener(this);
        // heading is read only here, when the dialog is first created, so setHeading must be
        // called before the first show to take effect.
        titleView.setText(heading);
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    /**
     * passwordInput is assigned in onCreate, so this works only once the dialog has been shown.
     */
    public String getPassword() {
        return passwordInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.connext_Btn:
                // The listener runs before dismiss, so it can still call getPassword while the
                // dialog is on screen.
                if (listener != null) {
                    listener.onConnect();
                }
                dismiss();
                break;
        }
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Message 1, posted by show, is the only case handled: it focuses the password field and asks
     * the input method to show the keyboard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    passwordInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordInput, 0);
                    break;
            }
        }
    };

    @Override
    public void show() {
        // AppApplication.pauseWifiListRefresh is true while this dialog is showing and false again after
        // dismiss().
        AppApplication.pauseWifiListRefresh = true;
        super.show();
        // Focus and the keyboard come 150 ms after the window is shown, through message 1.
        handler.sendEmptyMessageDelayed(1, 150);
    }

    @Override
    public void dismiss() {
        // Both buttons close the dialog through this method, so either one clears the flag.
        AppApplication.pauseWifiListRefresh = false;
        super.dismiss();
    }

    private class PasswordTextWatcher implements TextWatcher {
        private EditText inputField;

        public PasswordTextWatcher(EditText editText) {
            inputField = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            switch (inputField.getId()) {
                case R.id.et_input_pwd:
                    // The length counts the whole current text, so deleting back to seven
                    // characters disables the button again. For example, "abcdefgh" enables it and
                    // "abcdefg" does not.
                    if (charSequence.toString().length() >= 8) {
                        connectButton.setBackgroundResource(R.drawable.btn_stats);
                        connectButton.setClickable(true);
                    } else {
                        connectButton.setBackgroundResource(R.drawable.btn_clic_bg);
                        connectButton.setClickable(false);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The callback fired when connect is pressed takes no arguments, so the password has to come
     * from getPassword.
     */
    public interface OnConnectListener {
        void onConnect();
    }
}
