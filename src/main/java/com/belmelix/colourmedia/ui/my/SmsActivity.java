/*
 * Runs an SMS-based quick login. Tapping the start button sends a text whose body is the device
 * UUID, then polls the user API with that same UUID until a login token comes back or the retry
 * budget runs out. nextStep starts the flow. delayAndRetry waits 250 ms and calls requestLogin.
 * requestLogin either stores the returned credentials, posts a LoginEvent and finishes, or hands
 * control back to retryOrFinish. retryCount is the only state shared across these calls. The
 * description text carries a tappable agreement link built in setupAgreement.
 */
package com.belmelix.colourmedia.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.web.FullScreenWebActivity;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.common.base.CoreActivity;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.killpolicy.LoginEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SubscriptionUtils;
import com.belmelix.common.utils.UuidUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class SmsActivity extends TitleBarActivity {

    @BindView(R.id.desc)
    TextView mTvDesc;
    @BindView(R.id.btn_start)
    TextView mBtnStart;
    @BindView(R.id.ll_progress)
    LinearLayout mProgress;


    /**
     * Number of login queries issued so far; it is incremented just before each requestLogin.
     */
    private int retryCount;
    /**
     * Poll ceiling checked by retryOrFinish.
     */
    private final int maxRetries = 20;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        // Views must be bound before setupAgreement, which writes to mTvDesc.
        ButterKnife.bind(this);
        setupAgreement();
        title.setText("快捷登录");
    }

    /**
     * Builds the consent sentence with the agreement title appended; only the title becomes
     * clickable.
     */
    private void setupAgreement() {
        String desc = "系统将发送一条安全认证短信，所产生的费用将由运营商收取。立即体验代表已同意";
        String text = desc + "《Zephyr用户协议》";
        int end = text.length();
        // desc contains no '《', so lastIndexOf lands on the title's opening bracket and the span
        // runs from there to the end of the text.
        int start = text.lastIndexOf('《');
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        AgreementSpan agreementSpan = new AgreementSpan();
        style.setSpan(agreementSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to a ClickableSpan, so the
        // agreement link would not open.
        mTvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        mTvDesc.setText(style);
    }

    /**
     * retryCount is already incremented before each query and the check is <=, so a query failing
     * at count 20 still schedules a 21st. Only a failure at count 21 finishes, giving 21 queries
     * in total.
     */
    private void retryOrFinish() {
        if (retryCount <= maxRetries) {
            delayAndRetry();
        } else {
            finish();
        }
    }


    // 根据uuid 获得用户信息
    private void requestLogin() {
        // Queries with the same UUID that nextStep sent by SMS; addSubscription ties the call to
        // the activity's subscriptions.
        addSubscription(ApiClients.userApi.getMobToken(UuidUtils.getUuid())
                .compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<GetMobTokenResponse>() {
                    @Override
                    public void onNext(GetMobTokenResponse mobTokenResponse) {
                        // Any result other than "success" counts as not logged in yet and goes
                        // back into polling.
                        if (TextUtils.equals(mobTokenResponse.result, "success")) {
                            SharedPrefsStore.getInstance().saveLoginInfo(SubscriptionUtils.context,
                                    mobTokenResponse.mobile, mobTokenResponse.token, mobTokenResponse.uid);
                            // Stores a true flag keyed by the phone number just saved, read back
                            // from the store rather than taken from the response.
                            SharedPrefsStore.getInstance().putBoolean(SubscriptionUtils.context,
                                    SharedPrefsStore.getInstance().getPhoneNumber(SubscriptionUtils.context), true);
                            // LoginEvent is posted only after the credentials are saved, so
                            // listeners see the new login info.
                            BusUtil.post(new LoginEvent());
                            finish();
                        } else {
                            retryOrFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super keeps DialogCallback's own error handling; the error then follows
                        // the same retry path as a non-success result.
                        super.onError(e);
                        retryOrFinish();
                    }
                }));
    }


    /**
     * Each call arms a single 250 ms timer; the chain continues only because a failed requestLogin
     * calls retryOrFinish again.
     */
    private void delayAndRetry() {
        // 每隔250ms查询一次
        Observable.timer(250, TimeUnit.MILLISECONDS)
                .compose(ApiClients.ioIoTransformer())
                .subscribe(new DialogCallback<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Counted before the query, so the first query runs with retryCount 1.
                        retryCount++;
                        requestLogin();
                    }
                });
    }


    @OnClick(R.id.btn_start)
    protected void nextStep() {
        // Disabling and hiding the button stops a second tap from starting a parallel SMS and
        // polling loop.
        mBtnStart.setEnabled(false);
        mBtnStart.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // 发送短信，内容为uuid
        String phoneNumber = "106900000000";
        // A send failure is only logged; polling still starts below.
        try {
            DeviceUtils.sendSms(phoneNumber, UuidUtils.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        delayAndRetry();
    }

    /**
     * 协议的点击事件
     */
    private static class AgreementSpan extends ClickableSpan {

        /**
         * Opens the bundled agreement page full screen from whichever activity is on top, since
         * this static class holds no reference to SmsActivity.
         */
        @Override
        public void onClick(View view) {
            FullScreenWebActivity.start(CoreActivity.getTopActivity(), "file:///android_asset/agreement.html", "");
        }

        /**
         * Sets only the colour and skips super, so ClickableSpan's default link colour and
         * underline are not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#228fff"));
        }
    }
}
