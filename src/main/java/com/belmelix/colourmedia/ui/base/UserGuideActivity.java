package com.belmelix.colourmedia.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.ViewPagerAdapter;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.web.FullScreenWebActivity;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.common.base.CoreActivity;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.utils.ActivityUtils;
import com.belmelix.common.utils.SubscriptionUtils;
import com.belmelix.common.utils.UiUtils;
import com.belmelix.common.utils.UuidUtils;

import rx.Observable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Shows the guide pages. Start sends an SMS, then polls for a login token until it succeeds or
 * runs out of retries.
 */
public class UserGuideActivity extends EventActivity {
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.indicators)
    LinearLayout mLlSliderIndicator;
    @BindView(R.id.desc)
    TextView mTvDesc;
    @BindView(R.id.btn_start)
    TextView mBtnStart;
    @BindView(R.id.ll_progress)
    LinearLayout mProgress;

    private ImageView[] indicatorViews;
    private int currentPage;
    private GuideData guideData;
    private void setupAgreement() {
        String agreementUrl = "file:///android_asset/agreement.html";
        String agreement="《Example用户协议》";
        String str = "系统将发送一条安全认证短信，所产生的费用将由运营商收取。立即体验代表已同意"+agreement;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        int realLength = str.length();
        // The span runs from the last '《' to the end of the text, so only the agreement title is
        // clickable.
        int agreementStart = str.lastIndexOf('《');
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FullScreenWebActivity.start(CoreActivity.getTopActivity(), agreementUrl, "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#228fff"));
            }

        };
        spannableString.setSpan(span, agreementStart, realLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan never receives taps.
        mTvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        mTvDesc.setText(spannableString);
    }

    /**
     * size must equal the page count, and the dot at defaultIndex starts highlighted. Each dot
     * takes 7dp plus 5dp of margin on each side, 17dp in all.
     */
    private void setupIndicators(int size,int defaultIndex){
        indicatorViews = new ImageView[size];
        int dotMargin= UiUtils.dp2px(5);
        int dotSize = UiUtils.dp2px(7);
        for (int i = 0; i < indicatorViews.length; i++) {
            indicatorViews[i] = new ImageView(SubscriptionUtils.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            layoutParams.setMargins(dotMargin,0,dotMargin,0);
            indicatorViews[i].setLayoutParams(layoutParams);
            indicatorViews[i].setImageResource(i==defaultIndex?R.drawable.viewpager_indicator_selected:R.drawable.viewpager_indicator);
            mLlSliderIndicator.addView(indicatorViews[i]);
        }
    }
    /**
     * Each attempt waits 250 ms. Counting the first attempt from nextStep, this allows 17 requests
     * (retryCount 1 to 17), about 4.25 s of delay.
     */
    private final int maxRetries = 16;
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        // The "data" extra is required, because the pager and the indicators both read pageIds.
        guideData = (GuideData) getIntent().getSerializableExtra("data");
        // Views are bound before the setup methods below use them.
        ButterKnife.bind(this);
        setupAgreement();
        setupGuidePager();
        setupIndicators(guideData.pageIds.length,0);
    }

    private void goToMain() {
        ActivityUtils.startActivity(this, MainActivity.class);
        finish();
    }

    private void retryOrGoMain() {
        // With <= the request still goes ahead when retryCount equals maxRetries; only at 17 does
        // it give up and go to main.
        if (retryCount <= maxRetries)
            delayAndRetry();
        else
            goToMain();
    }
    private void requestLogin() {
        addSubscription(ApiClients.userApi.getMobToken(UuidUtils.getUuid()).observeOn(ApiClients.mainThread())
                .subscribe(new DialogCallback<GetMobTokenResponse>() {
                    @Override
                    public void onNext(GetMobTokenResponse result) {
                        // Any result other than "success" counts as a failure and is retried.
                        if (TextUtils.equals(result.result, "success")) {
                            SharedPrefsStore.getInstance().saveLoginInfo(SubscriptionUtils.context,
                                    result.mobile, result.token, result.uid);
                            // Stores true under a key equal to the saved phone number.
                            SharedPrefsStore.getInstance().putBoolean(SubscriptionUtils.context, SharedPrefsStore.getInstance().getPhoneNumber(SubscriptionUtils.context), true);
                            goToMain();
                        }
                        else {
                            retryOrGoMain();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        retryOrGoMain();
                    }
                }));
    }

    private void delayAndRetry() {
        // retryCount goes up before each request, so the first request runs with a count of 1.
        Observable.timer(250L, TimeUnit.MILLISECONDS).observeOn(ApiClients.ioThread()).subscribe(new DialogCallback<Long>() {
            @Override
            public void onNext(Long aLong) {
                retryCount++;
                requestLogin();
            }
        });
    }
    @OnClick(R.id.btn_start) protected void nextStep() {
        // Hiding and disabling the button stops a second tap from starting another SMS and poll
        // chain.
        mBtnStart.setEnabled(false);
        mBtnStart.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        try {
            // A failed send is only printed; polling still starts.
            DeviceUtils.sendSms("106900000000", UuidUtils.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        delayAndRetry();
    }
    public void setupGuidePager() {
        mPager.setAdapter(new ViewPagerAdapter() {
            @Override
            protected View createItemView(ViewGroup container, int position) {
                View view = SubscriptionUtils.layoutInflater.inflate(R.layout.guide_view_item, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                imageView.setImageResource(guideData.pageIds[position]);
                return view;
            }

            @Override
            public int getCount() {
                return guideData.pageIds.length;
            }
        });
        // Keeps the dots in step with the page. Reaching the last page calls nextStep as if Start
        // were tapped, unless Start has already run.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                for (int i = 0; i < indicatorViews.length; i++) {
                    indicatorViews[i].setImageResource(position==i ?
                            R.drawable.viewpager_indicator_selected :
                            R.drawable.viewpager_indicator);
                }
                if (position==indicatorViews.length-1&&mBtnStart.isEnabled()){
                    nextStep();
                }
            }
        });
    }

    /**
     * pageIds holds one image resource per guide page. It is Serializable so it can travel as an
     * intent extra.
     */
    public static class GuideData implements Serializable {
        public int[] pageIds;

        public GuideData(int[] pageIds) {
            this.pageIds = pageIds;
        }
    }
}
