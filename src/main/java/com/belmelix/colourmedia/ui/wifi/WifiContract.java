package com.belmelix.colourmedia.ui.wifi;

import android.net.wifi.WifiInfo;

import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.data.local.WifiModel;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.colourmedia.ui.base.Callback;
import com.belmelix.colourmedia.ui.base.ResultCallback;

import java.util.List;

public interface WifiContract {

    interface WifiPresenter extends Callback {

        void updateScanResults();

        void clearWifiList();

        void login(String phone, String token);

        void hideDialog();

        void checkSmsCode(String code);

        void requestSmsCode(String phoneNumber);

        void resetConnectState();

        void showNetworkInfo();

        void loadOnlineInfo();

        void checkRowSafety(int index);

        void connectToRow(int index);

        int getConnectingIndex();

        WifiHelper getWifiHelper();

    }

    interface WifiView extends ResultCallback<WifiPresenter> {

        void showPermissionHint();

        void dismissLoginDialog();

        void setConnectStep(int step);

        void showCurrentWifi(String ssid);

        void setCurrentWifiInfo(WifiInfo wifiInfo);

        void showVerifyStep(String phoneNumber);

        void handleOnlineInfo(UserOnlineNetworkInfo onlineInfo);

        void setBusLine(String busLineId, String busLineName, String stationName);

        void showWifiModels(List<WifiModel> wifiModels);

        void showOpenWifi();

        void setCovered(int covered, boolean restart);

        void showLoginDialog();

        void hidePermissionHint();

        void setBusDetail(String rightStop, String currentStop, String leftStop, String busLineName, String arriveMinutes);

        void cacheWifiModels(List<WifiModel> wifiModels);

    }

}
