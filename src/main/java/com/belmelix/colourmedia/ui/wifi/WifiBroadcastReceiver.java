package com.belmelix.colourmedia.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.data.local.WifiModel2Service;
import com.belmelix.colourmedia.data.response.EmptyInfo;
import com.belmelix.colourmedia.data.response.RequestApEntity;
import com.belmelix.colourmedia.data.response.WifiSafeInfo;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.CryptoUtils;
import com.belmelix.common.utils.SubscriptionUtils;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 监听WIFI连接状态的广播接收者
 *
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {
    private WifiManager wifiManager;

    public WifiBroadcastReceiver() {
        wifiManager = (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
    }

    private void uploadApInfo(String phone, String deviceInfo, String token, String locationStr) {
        ApiClients.wifiApi.requestAp(phone, deviceInfo, token, locationStr).compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<RequestApEntity>() {

            @Override
            public void onNext(RequestApEntity requestApEntity) {

            }

        });

    }

    private void handleUnsafeWifi(WifiInfo connectionInfo, WifiManager wifiManager, String band) {
        ApiClients.wifiApi.checkWifiSafe("wifi/safe?", connectionInfo.getBSSID(), band).compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<WifiSafeInfo>() {

            @Override
            public void onNext(WifiSafeInfo wifiSafeInfo) {
                if ("fail".equals(wifiSafeInfo.getStatus())) {
                    try {
                        Class<?> wifiManagerClazz = Class.forName("android.net.wifi.WifiManager");
                        Method[] wifiMethods = wifiManagerClazz.getDeclaredMethods();
                        for (int i = 0; i < wifiMethods.length; i++) {
                            if (wifiMethods[i].getName().equals("forget")) {
                                wifiMethods[i].invoke(wifiManager, connectionInfo.getNetworkId(), null);
                            }
                        }
                        Toast.makeText(SubscriptionUtils.context, "你连接了欺骗性的wifi，已自动帮您断开连接", Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // The hidden forget is refused or fails: the public call drops the network,
                        // else the user is told.
                        boolean removed = wifiManager.removeNetwork(connectionInfo.getNetworkId());
                        Toast.makeText(SubscriptionUtils.context, removed ? "你连接了欺骗性的wifi，已自动帮您断开连接" : "你连接了欺骗性的wifi，请手动断开连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                //连接wifi成功后要进行的工作
                final WifiManager wifiManager = (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if ((connectionInfo.getSSID().toLowerCase().contains("airlane") || connectionInfo.getSSID().toLowerCase().contains("skylane")) && !SharedPrefsStore.getInstance().getPhoneNumber(context).isEmpty()) {
                    uploadApInfo(SharedPrefsStore.getInstance().getPhoneNumber(context), DeviceUtils.getDeviceInfo(), SharedPrefsStore.getInstance().getToken(context), "" + LocationHelper.getInstance().getLatitudeText() + "," + LocationHelper.getInstance().getLongitudeText());
                }

                //检查wifi安全性
                if (connectionInfo.getSSID().toLowerCase().contains("airlane") || connectionInfo.getSSID().toLowerCase().contains("skylane")) {
                    int bandNumber = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (connectionInfo.getFrequency() > 3000) {
                            bandNumber = 2;
                        }
                    }
                    final String band = "" + bandNumber;
                    ApiClients.wifiApi.checkWifiSafe("wifi/safe?", connectionInfo.getBSSID(), band).compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<WifiSafeInfo>() {
                        @Override
                        public void onNext(WifiSafeInfo wifiSafeInfo) {
                            if ("fail".equals(wifiSafeInfo.getStatus())) {
                                handleUnsafeWifi(connectionInfo, wifiManager, band);
                            } else {
                                Toast.makeText(context, "已安全连接Skylane", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
        //wifi扫描结果变化的action
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            /* 获取扫描结果 */
            List<ScanResult> scanResults = wifiManager.getScanResults();

            if (scanResults == null || scanResults.size() == 0) { //空指针判断
                return;
            }

            if (wifiManager.isWifiEnabled() && AppApplication.scanResultCount%2==0) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo.getNetworkId() == -1 || connectionInfo.getSSID().isEmpty()) {
                    for (ScanResult result : scanResults) {
                        if (result.SSID.toLowerCase().contains("airlane") || result.SSID.toLowerCase().contains("skylane")) {
                            AppApplication.operatorBssid = result.BSSID;
                            int bandNumber = 1;
                            if (result.frequency > 3000) {
                                bandNumber = 2;
                            }
                            if (result.level >= -80) {
                                AppApplication.operatorBand=bandNumber;
                                WifiHelper wifiHelper = new WifiHelper();
                                AppApplication.operatorNetworkId = wifiHelper.addOpenNetwork(result.SSID, result.BSSID, null);
                                wifiHelper.enableNetwork(AppApplication.operatorNetworkId);
                                break;
                            }
                        }
                    }
                }
            }

            if (AppApplication.scanResultCount%10==0)
            {
                AppApplication.newWifiList.clear();
                for (int i = 0; i < scanResults.size(); i++) {
                    boolean alreadySeen=false;
                    ScanResult scanResult = scanResults.get(i);
                    for(int j=0;j<AppApplication.scannedWifiList.size();j++)
                    {
                        if(AppApplication.scannedWifiList.get(j).BSSID.equals(scanResult.BSSID))
                        {
                            alreadySeen=true;
                            break;
                        }
                    }
                    if(!alreadySeen)
                    {
                        WifiModel2Service model = new WifiModel2Service();
                        model.BSSID = scanResult.BSSID;
                        model.SSID = scanResult.SSID;
                        model.frequency = scanResult.frequency;
                        model.level = scanResult.level + "";
                        model.capabilities = scanResult.capabilities;
                        model.latitude= LocationHelper.getInstance().getLatitudeText();
                        model.longitude= LocationHelper.getInstance().getLongitudeText();
                        AppApplication.newWifiList.add(model);
                        AppApplication.scannedWifiList.add(model);
                    }
                }

                if(AppApplication.scannedWifiList.size()>=40)
                {
                    AppApplication.scannedWifiList.clear();
                }

                Gson gson = new Gson();
                String json = gson.toJson(AppApplication.newWifiList);
                String encryptedRecords = CryptoUtils.encrypt(json, "REPLACE_WITH_KEY", "REPLACE_WITH_IV");
                String url = CryptoUtils.encrypt("wifi/record", "REPLACE_WITH_KEY", "REPLACE_WITH_IV");

                ApiClients.wifiApi.uploadWifiRecord(url, encryptedRecords).compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<EmptyInfo>() {
                });
            }
            AppApplication.scanResultCount++;

        }

    }
}
