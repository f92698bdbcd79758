package com.belmelix.colourmedia;

import android.content.pm.PackageManager;

import com.belmelix.colourmedia.data.local.WifiModel2Service;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends BaseApplication {
    /**
     * True while a login or password dialog is showing, and from the first tapped Wi-Fi row on:
     * the Wi-Fi tab then skips refreshing its list on scan results.
     */
    public static boolean pauseWifiListRefresh;
    /**
     * Counts the scan results WifiBroadcastReceiver has handled.
     */
    public static int scanResultCount;
    public static int operatorBand;
    public static int operatorNetworkId;
    public static String operatorBssid;
    public static List<WifiModel2Service> newWifiList = new ArrayList<>();
    public static List<WifiModel2Service> scannedWifiList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.versionName = "";
        }
        // The API base URL: the system property colourmedia.server, else the server_url setting.
        AppConfig.baseUrl = System.getProperty("colourmedia.server", getString(R.string.server_url));
    }
}
