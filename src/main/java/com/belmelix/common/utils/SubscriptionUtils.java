/*
 * Holds process-wide Android handles (resources, inflater, context) that other classes read
 * statically, plus a handler on the main looper, and helpers that end RxJava subscriptions. The
 * static fields stay null until something assigns them, so every reader depends on that happening
 * first.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import java.util.List;

public class SubscriptionUtils {
    public static Resources resources;
    public static LayoutInflater layoutInflater;
    public static Context context;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void unsubscribeAll(List<rx.Subscription> subscriptions) {
        if (subscriptions != null) {
            for (rx.Subscription s : subscriptions) {
                unsubscribe(s);
            }
            // Clearing afterwards leaves the caller's list empty and reusable; a null list is
            // ignored.
            subscriptions.clear();
        }
    }

    public static void unsubscribe(rx.Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }
}
