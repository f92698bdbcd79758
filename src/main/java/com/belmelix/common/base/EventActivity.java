/*
 * Activity base that stays registered on the event bus from create to destroy and finishes itself
 * when a posted KillRule's policy covers it. It also cancels AppConfig.exitSubscription on every
 * touch, switches LocationHelper to slow mode when no activity remains started, and unsubscribes
 * everything added through addSubscription on destroy.
 */
package com.belmelix.common.base;

import android.os.Bundle;
import android.view.MotionEvent;

import com.belmelix.common.killpolicy.KillRule;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventActivity extends CoreActivity {

    private List<rx.Subscription> subscriptions;

    public EventActivity() {
        subscriptions = new ArrayList<>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SubscriptionUtils.unsubscribe(AppConfig.exitSubscription);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BusUtil.registerSafely(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // super.onStop has already dispatched the lifecycle callback that raises the stopped
        // count, so when the last started activity stops, the two counts are equal and slow mode
        // is applied.
        if (!ActivityTracker.isForeground()) {
            LocationHelper.getInstance().useSlowMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusUtil.unregister(this);
        SubscriptionUtils.unsubscribeAll(subscriptions);
    }

    public void addSubscription(rx.Subscription subscription){
        subscriptions.add(subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOver(KillRule killRule) {
        switch (killRule.policy) {
            case ALL:
                finish();
                break;
            case RESUMED:
                if (isActivityResumed()) {
                    finish();
                }
                break;
            case DEATH_POOL:
                // Compares class names against the pool stored on the DEATH_POOL constant itself,
                // so addToDeathPool must be called before such a rule is posted.
                if (killRule.policy.isInDeathPool(this.getClass())) {
                    finish();
                }
                break;
            case HOME_SURVIVE:
                if (!(this instanceof HomeMarker)) {
                    finish();
                }
                break;
            case LOGIN_SURVIVE:
                if (!(this instanceof LoginMarker)) {
                    finish();
                }
                break;
            case WEB_HOME_LOGIN_SURVIVE:
                boolean isNotWebHomeLogin = !(this instanceof WebMarker)
                        && !(this instanceof HomeMarker)
                        && !(this instanceof LoginMarker);
                if (isNotWebHomeLogin) {
                    finish();
                }
                break;
        }
    }
}
