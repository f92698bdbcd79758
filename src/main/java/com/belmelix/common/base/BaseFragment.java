/*
 * Fragment base that ties event bus registration and Rx subscriptions to the view lifecycle. It
 * registers on the bus when the view is created; when the view is destroyed, it unregisters and
 * unsubscribes everything added through addSubscription.
 */
package com.belmelix.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    private List<rx.Subscription> subscriptions;

    public BaseFragment() {
        subscriptions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the fragment receives bus events only
        // while it has a view.
        BusUtil.registerSafely(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        BusUtil.unregister(this);
        SubscriptionUtils.unsubscribeAll(subscriptions);
        super.onDestroyView();
    }

   public void addSubscription(rx.Subscription subscription){
       subscriptions.add(subscription);
   }

}
