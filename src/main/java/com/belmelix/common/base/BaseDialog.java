package com.belmelix.common.base;

import android.app.Dialog;
import android.os.Bundle;

import com.belmelix.common.utils.SubscriptionUtils;

import java.util.List;

public class BaseDialog extends Dialog {

    private List<rx.Subscription> subscriptions;

    protected BaseDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SubscriptionUtils.unsubscribeAll(subscriptions);
    }

    public void addSubscription(rx.Subscription subscription){
        subscriptions.add(subscription);
    }

}
