/*
 * Dialog base that collects Rx subscriptions added during its life and unsubscribes them all when
 * its window detaches, so pending work stops delivering to a dialog that is gone.
 */
package com.belmelix.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends Dialog {

    private List<rx.Subscription> subscriptions = new ArrayList<>();

    protected BaseDialog(Context context) {
        super(context);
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

    /**
     * Callers register here each subscription that should end with this dialog's window.
     */
    public void addSubscription(rx.Subscription subscription){
        subscriptions.add(subscription);
    }

}
