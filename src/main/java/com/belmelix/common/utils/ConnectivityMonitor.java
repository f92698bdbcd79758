/*
 * Names the type of the active network for logging, using the connectivity service reached through
 * SubscriptionUtils.context.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMonitor {

    /**
     * "WIFI", "MOBILE" and so on for the active network, "NONE" without one.
     */
    public static String getNetworkTypeName() {
        ConnectivityManager manager = (ConnectivityManager) SubscriptionUtils.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that has not finished connecting is also reported as "NONE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static void logState() {
        LogUtils.info("network: " + getNetworkTypeName(), "ConnectivityMonitor");
    }
}
