/*
 * Registers one WifiBroadcastReceiver in onCreate for network-state changes and scan results and
 * unregisters it in onDestroy, so the receiver hears them exactly while the service lives.
 * START_STICKY asks the system to recreate the service after killing it, which registers the
 * receiver again; binding is not offered, so onBind gives null.
 */
package com.belmelix.colourmedia.common.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.belmelix.colourmedia.ui.wifi.WifiBroadcastReceiver;

/**
 * Started with the app: while it runs, WifiBroadcastReceiver hears Wi-Fi network-state changes and
 * new scan results.
 */
public class ProtectService extends Service {
    private WifiBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
