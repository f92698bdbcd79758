/*
 * Wraps the system WifiManager, taken from SubscriptionUtils.context, to turn Wi-Fi on, scan, add
 * and enable saved network configurations, and read the current connection. loadConfiguredNetworks
 * refreshes configuredNetworks, and findNetworkId and enableNetwork call it before using that
 * list. connectionInfo keeps the latest connection lookup. The network id from addOpenNetwork,
 * addWpaNetwork or findNetworkId is the value enableNetwork takes.
 */
package com.belmelix.colourmedia.common.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belmelix.common.utils.SubscriptionUtils;

import java.util.List;

public class WifiHelper {
    private WifiManager wifiManager;
    private WifiInfo connectionInfo;
    private List<WifiConfiguration> configuredNetworks;

    public WifiHelper() {
        wifiManager = (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public String getSignalLevelText() {
        WifiInfo winfo = wifiManager.getConnectionInfo();
        int sig = winfo.getRssi();
        // With 4 levels the RSSI maps to 0..3, and each level picks one of four labels in rising
        // order of strength.
        int level = WifiManager.calculateSignalLevel(sig, 4);
        String stringLevel = "";
        switch (level) {
            case 0:
                stringLevel = "一般";
                break;
            case 1:
                stringLevel = "好";
                break;
            case 2:
                stringLevel = "很好";
                break;
            case 3:
                stringLevel = "非常好";
                break;
        }
        return stringLevel;
    }


    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> list= wifiManager.getScanResults();
        // Drops entries whose SSID is null or empty. i steps back after each removal so the entry
        // shifted into that slot is still checked, e.g. in [A, "", B], B is tested. A null list is
        // returned as it is.
        if(list!=null&&list.size()!=0){
           for(int i=0;i<list.size();i++){
               if(list.get(i).SSID==null||TextUtils.isEmpty(list.get(i).SSID)){
                   list.remove(i);
                   i--;
               }
           }
        }
        return list;
    }

    public void loadConfiguredNetworks() {
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }

    /**
     * Compares by BSSID and returns the first match's networkId, or -1 when none matches; a null
     * list or a null bssid throws inside the try and also gives -1.
     */
    public int findNetworkId(String bssid) {
        int networkId = -1;
        loadConfiguredNetworks();
        try {
            for (int i = 0; i < configuredNetworks.size(); i++) {
                boolean isMatch = bssid.equals(configuredNetworks.get(i).BSSID);
                if (isMatch) {
                    networkId = configuredNetworks.get(i).networkId;
                    return networkId;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return networkId;
    }


    public int addOpenNetwork(String ssid, String bssid, String pass) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID in double quotes, e.g. Home becomes "Home".
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = null;
        config.hiddenSSID = false;
        config.BSSID = bssid;
        config.status = WifiConfiguration.Status.ENABLED;

        config.wepKeys[0] = "\"\"";
        config.wepTxKeyIndex = 0;
        // KeyMgmt.NONE marks the network as having no WPA key, so it is joined without a password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedAuthAlgorithms.clear();
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        // addNetwork returns the new network id, or -1 when the system rejects the configuration.
        return wifiManager.addNetwork(config);
    }

    public int addWpaNetwork(List list, String ssid, String pass) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // Like the SSID, the passphrase is quoted so it is read as ASCII text and not as a hex
        // key.
        config.preSharedKey = "\"" + pass + "\"";
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        return wifiManager.addNetwork(config);
    }

    public boolean enableNetwork(int netId) {
        boolean ret = false;
        loadConfiguredNetworks();
        // The true argument also disables the other configured networks, so the system tries to
        // connect to this one.
        ret = wifiManager.enableNetwork(netId, true);
        if (configuredNetworks != null) {
        }

        return ret;
    }

    public WifiInfo getConnectionInfo() {
        connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo;
    }

    public String getSsid() {
        String ssid = "";
        connectionInfo = wifiManager.getConnectionInfo();
        ssid = connectionInfo == null ? "" : connectionInfo.getSSID();
        // The system reports the SSID in quotes, which are removed here, e.g. "Home" becomes Home;
        // with no connection info the result is "".
        return ssid.replace("\"", "");
    }

    public String getBssid() {
        String bssid = "";
        connectionInfo = wifiManager.getConnectionInfo();
        String rawBssid = connectionInfo.getBSSID();
        // Gives "" when the system reports no BSSID.
        if (rawBssid != null) {
            bssid = rawBssid.replace("\"", "");
        }
        bssid = connectionInfo == null ? "" : bssid;
        return bssid;
    }

}
