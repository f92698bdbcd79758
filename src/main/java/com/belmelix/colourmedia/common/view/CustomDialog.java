/*
 * Runs a two-step sign-in dialog from its own click, text and key listeners plus a Handler bound
 * to the thread that built it. In the mobile step a watcher spaces the number as 3-4-4 and enables
 * the next button only at 13 characters; a number passing isValidMobile goes to OnSubmitListener.
 * showVerifyStep is public and not called inside this class; it clears the four code fields,
 * chains focus between them and starts a Timer whose ticks post Handler messages that drive the
 * resend button. While shown, the dialog holds AppApplication.pauseWifiListRefresh true.
 */
package com.belmelix.colourmedia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Two-step login dialog: the user enters a mobile number, then types a four-digit code into four
 * single-character fields. Results go out through OnSubmitListener.
 */
public class CustomDialog extends Dialog {


    /**
     * 下一步
     */
    @BindView(R.id.nextStepBtn)
    Button nextStepBtn;
    //关闭对话框
    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    //返回上一步
    @BindView(R.id.verifi_goback)
    ImageView verifiGoback;

    /**
     * Close icon of the verification step; onClick dismisses on it just as on closeDialog.
     */
    @BindView(R.id.verifi_close_dialog)
    ImageView verifiCloseDialog;

    //获取验证码
    @BindView(R.id.get_ver_code)
    Button getVerCode;
    //对话框标题
    @BindView(R.id.tv_dialong_login_title)
    TextView tv_dialong_login_title;

    @BindView(R.id.mobile_lay)
    RelativeLayout mobileLay;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;

    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;
    @BindView(R.id.phone_number_tip)
    TextView phoneNumberTip;

    @BindView(R.id.verifi_lay)
    RelativeLayout verifiLay;
    /**
     * 验证码输入框
     */
    @BindView(R.id.inputVerifiEdit0)
    EditText inputVerifiEdit0;
    @BindView(R.id.inputVerifiEdit1)
    EditText inputVerifiEdit1;
    @BindView(R.id.inputVerifiEdit2)
    EditText inputVerifiEdit2;
    @BindView(R.id.inputVerifiEdit3)
    EditText inputVerifiEdit3;

    /**
     * 输入账号的输入框
     */
    @BindView(R.id.inputAccoutEdit)
    EditText inputAccoutEdit;


    /**
     * Set only by the listener constructor; the (Context, int) constructor leaves context and
     * callback null, and toasts, fillPhoneNumber and both submit paths use them.
     */
    private Context context;

    private OnSubmitListener callback;
    /**
     * Set false when a countdown starts and on each tick, and true once the countdown reaches
     * zero.
     */
    private boolean canRequestCode = true;
    /**
     * Seconds left on the resend countdown; decremented on the Timer thread and read on the main
     * thread by the Handler for the button label.
     */
    private int countdown;
    /**
     * Digits-only copy of the last number accepted by the next button; the resend click submits it
     * again.
     */
    private String mobileNumber = "";
    /**
     * Code fields 0 to 2 append their new text here; rebuilt on a resend click and emptied after a
     * code is submitted.
     */
    private StringBuilder codeBuffer = new StringBuilder();
    public boolean phoneSubmitted = false;

    private Timer timer;
    private TimerTask timerTask;

    // 四个验证码输入框的内容，由各输入框的监听共同写入
    private String verifyCode0;
    private String verifyCode1;
    private String verifyCode2;
    private String verifyCode3;

    @Override
    public void show() {
        // Set here and cleared in dismiss, so the flag spans exactly the time the dialog is shown.
        AppApplication.pauseWifiListRefresh  = true;
        super.show();
        // Message 3 runs after 100 ms and focuses the number field and opens the soft keyboard.
        handler.sendEmptyMessageDelayed(3, 100);
    }

    @Override
    public void dismiss() {
        AppApplication.pauseWifiListRefresh  = false;
        // Reset so a dialog shown again starts with no number submitted.
        phoneSubmitted = false;
        super.dismiss();
    }

    /**
     * Needs onCreate to have bound the views. Prefers the stored number and falls back to the SIM
     * line number, which may be null. Only an 11-character value is shown, e.g. 13812345678
     * becomes "138 1234 5678", 13 characters; setText reaches the watcher with count 13, not 1, so
     * no extra space is added and the next button is enabled.
     */
    public void fillPhoneNumber() {
        String mPhone = "";
        if (!SharedPrefsStore.getInstance().getPhoneNumber(context).isEmpty()) {
            mPhone = SharedPrefsStore
                    .getInstance()
                    .getPhoneNumber(context);
        } else {
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mPhone = phoneMgr.getLine1Number();//手机号
        }

        if (mPhone != null && mPhone.length() == 11) {
            mPhone = mPhone.substring(0, 3) + " " + mPhone.substring(3, 7) + " "
                    + mPhone.substring(7, 11);
            LogUtils.error(mPhone, "formatUserMobile");
            inputAccoutEdit.setText(mPhone);
            inputAccoutEdit.setSelection(inputAccoutEdit.length());
        }
    }

    /**
     * Writes to the layout's own title view, so it works only after onCreate has bound it.
     */
    public void setTitle(String title) {
        tv_dialong_login_title.setText(title);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context, OnSubmitListener callback) {
        // Theme id 0 makes Dialog use its default dialog theme.
        this(context, 0);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);
        ButterKnife.bind(this);
        InputTextWatcher inputTextWatcher = new InputTextWatcher(inputAccoutEdit);
        inputAccoutEdit.addTextChangedListener(inputTextWatcher);
        inputAccoutEdit.setFocusable(true);
        inputAccoutEdit.setFocusableInTouchMode(true);
        // The next button starts in its inactive look; the number watcher switches it at 13
        // characters.
        nextStepBtn.setBackgroundResource(R.drawable.btn_clic_bg);

    }

    @OnClick({R.id.close_dialog, R.id.nextStepBtn, R.id.verifi_goback, R.id.verifi_close_dialog, R.id.get_ver_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.nextStepBtn:
                // The text still holds the display spaces: validation strips them, the listener
                // gets the spaced form, mobileNumber keeps digits only.
                String phoneNumber = inputAccoutEdit.getText().toString();

                if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
                    if (isValidMobile(phoneNumber.replace(" ", ""))) {
                        callback.onPhoneNumberSubmitted(phoneNumber);
                        phoneSubmitted = true;
                        mobileNumber = phoneNumber.replace(" ", "");
                    } else {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    }
                    LogUtils.error("  inputAccoutEdit.getText().toString().trim() = " + phoneNumber, "requestTestWifi");
                    // Runs for any non-empty text, valid or not.
                    getVerCode.setClickable(true);
                }
                break;
            case R.id.verifi_goback://返回上一个步骤
                showMobileStep();
                break;
            case R.id.verifi_close_dialog://关闭对话框

                dismiss();

                break;
            case R.id.get_ver_code:
                // Only the click that lifts the count to 1 resends; the Handler zeroes the count
                // on every tick and when the countdown ends.
                codeRequestCount++;
                if (codeRequestCount == 1) {
                    codeBuffer = new StringBuilder();
                    codeBuffer.append(inputVerifiEdit0.getText())
                            .append(inputVerifiEdit1.getText())
                            .append(inputVerifiEdit2.getText())
                            .append(inputVerifiEdit3.getText())
                            .toString().trim().replace(" ", "");
                    // Resends the digits-only number, unlike the next button, which passes the
                    // spaced text.
                    callback.onPhoneNumberSubmitted(mobileNumber);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 根据正则表达式判断一个手机号码是否有效
     */
    public static boolean isValidMobile(String mobile) {
        // Matches 11 digits starting 13, 14, 15, 17 or 18, where after 15 the third digit may not
        // be 4: 15812345678 matches, 15412345678 does not. Spaces must be removed first.
        return Pattern.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$", mobile);
    }

    public interface OnSubmitListener {
        void onPhoneNumberSubmitted(String phoneNumber);

        void onVerifyCodeSubmitted(String code);
    }

    /**
     * Each call starts a fresh countdown, so showMobileStep should cancel the previous Timer
     * first.
     */
    public void showVerifyStep(String mobile) {
        mobileLay.setVisibility(View.GONE);
        verifiLay.setVisibility(View.VISIBLE);
        phoneNumberTip.setText(mobile);
        //1,对验证码的输入框的退格键设置监听
        // 当退格键被监听之后调用的方法
        BackspaceKeyListener backspaceKeyListener = new BackspaceKeyListener();

        //2,对输入框设置内容改变的监听
        InputTextWatcher inputTextWatcher = new InputTextWatcher(inputVerifiEdit0);
        // This watcher is attached before the clears, so it sees edit0 becoming empty. Empty text
        // never moves focus. The watchers are attached on the first call only; a later call (back
        // from the mobile step, or a resend) finds them in place.
        if (!codeWatchersAdded) {
            inputVerifiEdit0.addTextChangedListener(inputTextWatcher);
        }
        inputVerifiEdit0.setText("");
        inputVerifiEdit1.setText("");
        inputVerifiEdit2.setText("");
        inputVerifiEdit3.setText("");


        // edit0 and edit3 get no backspace listener; backspace chains back only from edit1 and
        // edit2.
        if (!codeWatchersAdded) {
            InputTextWatcher inputVerifiEdit1Watcher = new InputTextWatcher(inputVerifiEdit1);
            inputVerifiEdit1.setOnKeyListener(backspaceKeyListener);
            inputVerifiEdit1.addTextChangedListener(inputVerifiEdit1Watcher);

            InputTextWatcher inputVerifiEdit2Watcher = new InputTextWatcher(inputVerifiEdit2);
            inputVerifiEdit2.setOnKeyListener(backspaceKeyListener);
            inputVerifiEdit2.addTextChangedListener(inputVerifiEdit2Watcher);

            InputTextWatcher inputVerifiEdit3Watcher = new InputTextWatcher(inputVerifiEdit3);
            inputVerifiEdit3.addTextChangedListener(inputVerifiEdit3Watcher);
            codeWatchersAdded = true;
        }
        inputVerifiEdit0.requestFocus();
        startCountdown();
    }

    /**
     * Cancelling the Timer stops further ticks; the timer field stays set until startCountdown
     * replaces it or message 1 nulls it.
     */
    public void showMobileStep() {
        if (timer != null) {
            timer.cancel();
        }
        mobileLay.setVisibility(View.VISIBLE);
        // Clearing fires the code watchers with empty text, which never moves focus.
        clearCodeInputs();
        verifiLay.setVisibility(View.GONE);
    }

    private void clearCodeInputs() {
        //当返回主界面的时候需要清空
        inputVerifiEdit0.setText("");
        inputVerifiEdit1.setText("");
        inputVerifiEdit2.setText("");
        inputVerifiEdit3.setText("");
    }

    /**
     * The task first runs at once, so the label first reads 49; the fiftieth run brings countdown
     * to 0 and posts message 1. The Timer thread only posts messages, because the views must be
     * touched on the main thread.
     */
    public void startCountdown() {
        LogUtils.error("" + codeRequestCount, "startGetValidCode");
        canRequestCode = false;
        countdown = 50;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        };

        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private int codeRequestCount = 0;
    private boolean codeWatchersAdded;

    /**
     * One class serves every field, choosing its behaviour by the watched field's id.
     */
    private class InputTextWatcher implements TextWatcher {

        private EditText editText;

        public InputTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * 监听内容改变的方法
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = 0;
            String phoneNumber = null;
            switch (editText.getId()) {
                case R.id.inputAccoutEdit:

                     phoneNumber = s.toString();
                     length = phoneNumber.length();
                    // 13 is 11 digits plus the two display spaces.
                    if (length == 13) {
                        nextStepBtn.setBackgroundResource(R.drawable.btn_stats);
                        nextStepBtn.setClickable(true);
                    } else {
                        nextStepBtn.setBackgroundResource(R.drawable.btn_clic_bg);
                        nextStepBtn.setClickable(false);
                    }
                    // count is 1 for a single typed character; the setText calls below replace the
                    // whole text, so their own callbacks arrive with a larger count and do not
                    // recurse.
                    if (count == 1) {
                        // Typing the third or seventh digit appends the space at once, e.g. "138"
                        // becomes "138 ".
                        if (length == 3 || length == 8) {
                            //添加空格
                            phoneNumber = s + " ";
                            inputAccoutEdit.setText(phoneNumber);
                            phoneNumber = inputAccoutEdit.getText().toString();
                            inputAccoutEdit.setSelection(phoneNumber.length());
                        }
                        // Re-inserts a space when a digit is typed where a deleted space was, e.g.
                        // "1381" with the digit at index 3 becomes "138 1".
                        if ((length == 4 && start == 3) || (length == 9 && start == 8)) {
                            String replacePhoneNumber = s.toString().substring(0, start) + " " + s.toString().substring(start, s.length());
                            inputAccoutEdit.setText(replacePhoneNumber);
                            inputAccoutEdit.setSelection(inputAccoutEdit.getText().length());
                        }

                    }

                    break;

                case R.id.inputVerifiEdit0:
                    codeBuffer.append(s);
                    verifyCode0 = s.toString();
                    // Empty text, as from a clear, keeps focus here; only a typed character
                    // advances.
                    if (!TextUtils.isEmpty(s)) {
                        inputVerifiEdit1.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit1:
                    codeBuffer.append(s);
                    verifyCode1 = s.toString();
                    if (!TextUtils.isEmpty(s)) {
                        inputVerifiEdit2.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit2:
                    codeBuffer.append(s);
                    verifyCode2 = s.toString();
                    if (!TextUtils.isEmpty(s)) {
                        inputVerifiEdit3.requestFocus();
                    }
                    break;
                case R.id.inputVerifiEdit3:
                    verifyCode3 = s.toString();
                    String code = verifyCode0 + verifyCode1 + verifyCode2 + verifyCode3;
                    //判断4个输入框里面的内容是否是4位数字
                    if (code.length() == 4 && code.matches("^[0-9]*$")) {
                        LogUtils.error("  code = " + code, "onTextChanged");
                        callback.onVerifyCodeSubmitted(code);
                        codeBuffer.delete(0, codeBuffer.length());

                        Toast.makeText(context, "开始连接16WiFi,请稍后", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }


    /**
     * Attached only to edit1 and edit2, moving focus one field back on backspace key down.
     */
    private class BackspaceKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //判断是否是退格键和按键是否按下
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                switch (v.getId()) {
                    case R.id.inputVerifiEdit1:
                        inputVerifiEdit0.requestFocus();
                        break;
                    case R.id.inputVerifiEdit2:
                        inputVerifiEdit1.requestFocus();
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the field's own key handling still
            // receives it.
            return false;
        }
    }

    /**
     * Message 1 ends the countdown, 2 is one tick, 3 focuses the number field; what values come
     * from startCountdown and show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                canRequestCode = true;
                //有正在执行的任务就会被强制停止
                getVerCode.setText("重新发送");
                getVerCode.setTextColor(0xFF666666);
                getVerCode.setEnabled(true);
                // The Timer and its task are nulled so the next startCountdown creates new ones.
                timerTask.cancel();
                timer.cancel();
                timerTask = null;
                timer = null;
                codeRequestCount = 0;
            } else if (msg.what == 2) {
                getVerCode.setText(countdown + "秒可重发");
                getVerCode.setEnabled(false);
                canRequestCode = false;
                codeRequestCount = 0;
            } else if (msg.what == 3) {
                //解决对话框不自动获取焦点问题
                inputAccoutEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) inputAccoutEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputAccoutEdit, 0);
            }
        }
    };

}
