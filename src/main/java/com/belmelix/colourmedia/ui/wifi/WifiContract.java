package com.belmelix.colourmedia.ui.wifi;

import android.net.wifi.WifiInfo;

import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.data.local.WifiModel;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.colourmedia.ui.base.Callback;
import com.belmelix.colourmedia.ui.base.ResultCallback;

import java.util.List;

public interface WifiContract {

    interface WifiView extends Callback {

        void refreshWifiList();

        void clearWifiList();

        void showWifiDialog(String wifiBssid, String wifiSsid);

        void hideDialog();

        void showError(String msg);

        void showMessage(String msg);

        void finishView();

        void showNetworkInfo();

        void onConnectSuccess();

        void showSafeLevel(int safeLevel);

        void showSignalLevel(int level);

        int getSpeedValue();

        WifiHelper getWifiConfig();

    }

    interface WifiPresenter extends ResultCallback<WifiView> {

        void loadWifiList();

        void refreshData();

        void handleWifiLevel(int level);

        void queryWifiSafety(String BSSID);

        void checkWifiSafety(WifiInfo wifiInfo);

        void requestPassword(String wifiId);

        void handleOnlineInfo(UserOnlineNetworkInfo onlineInfo);

        void uploadWifiInfo(String uploadRoute, String wifiSsid, String wifiPassWord);

        void showWifiModels(List<WifiModel> wifiModels);

        void releaseResources();

        void setWifiSwitch(int frequence, boolean avaible);

        void startScan();

        void stopScan();

        void submitWifiRecord(String phoneNumber, String token, String BSSID, String level, String capabilities);

        void cacheWifiModels(List<WifiModel> wifiModels);

    }

}
