/*
 * Shared fixture for the Wi-Fi tests: it restarts the test server, clears the app's static login
 * and Wi-Fi list state, hosts the main activity, and places scan results, connection info and
 * configured networks on Robolectric's WifiManager shadow. broadcast sends to the application and
 * then idles the main looper, so receivers have run when it returns. Tests call reset before and
 * tearDown after each case; startWifiTab keeps the activity controller in a static field that
 * tearDown releases.
 */
package com.belmelix.colourmedia.ui.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.server.AppServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Wi-Fi tests' device and server: scan results and connection info on the WifiManager shadow,
 * broadcasts as Android sends them, and logins on the server stand-in.
 */
final class WifiTestSupport {
    /**
     * BSSIDs shared by scans, connections and configured networks, so tests compare against the
     * same strings.
     */
    static final String SKYLANE = "8c:a6:df:11:5a:01";
    static final String AIRLANE = "8c:a6:df:11:5b:01";
    static final String AIRLANE_UNSAFE = "8c:a6:df:11:5b:07";
    static final String HOME = "02:00:00:00:00:0a";
    static final String CAFE = "02:00:00:00:00:0b";

    /**
     * Set by startWifiTab and cleared by tearDown.
     */
    private static ActivityController<MainActivity> host;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() throws Exception {
        AppServer.start();
        // Clears LocationHelper's singleton through reflection so each test gets a new helper
        // instead of one left by an earlier test.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        // Empties the login fields, unpauses the list refresh, zeroes the scan count and empties
        // both Wi-Fi lists.
        AppConfig.token = "";
        AppConfig.uid = "";
        AppConfig.mobile = "";
        AppApplication.pauseWifiListRefresh = false;
        AppApplication.scanResultCount = 0;
        AppApplication.newWifiList.clear();
        AppApplication.scannedWifiList.clear();
    }

    static void tearDown() {
        if (host != null) {
            // Walks the activity through pause, stop and destroy in that order.
            host.pause().stop().destroy();
            host = null;
        }
    }

    /**
     * The main screen, on its first page: the Wi-Fi tab.
     */
    static ConnectWifiFragment startWifiTab() {
        // setup creates, starts, resumes and shows the activity; idle then runs posted main-looper
        // work before the tab is returned.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Page 0 of the view pager's adapter is taken as the Wi-Fi tab.
        return (ConnectWifiFragment) ((FragmentPagerAdapter) host.get().viewpager.getAdapter()).getItem(0);
    }

    static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        // Every result reports 2437 MHz, in the 2.4 GHz band.
        result.frequency = 2437;
        return result;
    }

    static void setScanResults(ScanResult... results) {
        // The varargs are copied into a mutable ArrayList before being handed to the shadow.
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    static void connectTo(String ssid, String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        // Signal strength is fixed at -55 dBm for every connection.
        shadowOf(info).setRssi(-55);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Idling after the send lets delivery and the receivers' main-looper work finish before
        // the caller checks anything.
        idle();
    }

    static Intent connected() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    /**
     * The configured network of that SSID (quoted, as Android keeps it), or null.
     */
    static WifiConfiguration configured(String quotedSsid) {
        // Returns the first match; comparison is exact, so the argument must include the
        // surrounding quotes.
        for (WifiConfiguration config : wifiManager().getConfiguredNetworks()) {
            if (quotedSsid.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
