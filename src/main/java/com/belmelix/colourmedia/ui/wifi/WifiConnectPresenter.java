package com.belmelix.colourmedia.ui.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.widget.Toast;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.WifiListAdapter;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.common.view.WifiPasswordDialog;
import com.belmelix.colourmedia.data.local.WifiModel;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.colourmedia.data.response.WifiSafeInfo;
import com.belmelix.common.callback.DialogCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi tab's work behind ConnectWifiFragment: the network list from the scan results, joining
 * a tapped network, the operator login by phone number and SMS code, and the online totals.
 */
public class WifiConnectPresenter implements WifiContract.WifiPresenter {
    private Context context;
    private ConnectWifiFragment fragment;
    private WifiHelper wifiHelper = new WifiHelper();
    /**
     * The rows last built, whose safety verdicts carry over to the next list.
     */
    private List<WifiModel> wifiModels = new ArrayList<>();
    /**
     * The network being joined from a tapped row; null when none.
     */
    private String connectingBssid;
    private boolean scanStarted;
    private WifiPasswordDialog passwordDialog;
    /**
     * The number the last code was sent to, digits only.
     */
    private String codePhone = "";

    /**
     * Hands itself to the fragment at once, like UserInfoPresenterImpl.
     */
    public WifiConnectPresenter(ConnectWifiFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.fragment.onResult(this);
    }

    @Override
    public void execute() {
        if (!scanStarted) {
            scanStarted = wifiHelper.isWifiEnabled();
            wifiHelper.startScan();
        }
        updateScanResults();
    }

    /**
     * Operator networks first (see WifiModel.compareTo); the connected one says so. No network
     * while Wi-Fi is on means the app may not read them, so the permission hint shows.
     */
    @Override
    public void updateScanResults() {
        List<WifiModel> models = new ArrayList<>();
        List<ScanResult> results = wifiHelper.getScanResults();
        String connectedBssid = wifiHelper.getBssid();
        for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
            WifiModel model = new WifiModel();
            model.setName(result.SSID);
            model.setBSSID(result.BSSID);
            model.setLevel(result.level);
            model.setCapabilities(result.capabilities);
            model.setFrequency(result.frequency);
            model.setState(connectedBssid.equalsIgnoreCase(result.BSSID) ? context.getString(R.string.connected) : "");
            model.setWifiSafeState(safeStateOf(result.BSSID));
            models.add(model);
        }
        Collections.sort(models);
        wifiModels = models;
        if (models.isEmpty() && wifiHelper.isWifiEnabled()) {
            fragment.showPermissionHint();
        } else {
            fragment.hidePermissionHint();
        }
        fragment.showWifiModels(new ArrayList<>(models));
    }

    private int safeStateOf(String bssid) {
        for (WifiModel model : wifiModels) {
            if (model.getBSSID().equals(bssid)) {
                return model.getWifiSafeState();
            }
        }
        return 0;
    }

    private WifiModel row(int index) {
        return (WifiModel) fragment.wifiListview.getItemAtPosition(index);
    }

    @Override
    public void clearWifiList() {
        wifiModels.clear();
    }

    /**
     * Joins the tapped row's network: a configured one is enabled, an open one is added first, a
     * secured one after its password is typed.
     */
    @Override
    public void connectToRow(int index) {
        final WifiModel model = row(index);
        connectingBssid = model.getBSSID();
        int networkId = wifiHelper.findNetworkId(model.getBSSID());
        if (networkId != -1) {
            wifiHelper.enableNetwork(networkId);
        } else if (!WifiListAdapter.isSecured(model)) {
            wifiHelper.enableNetwork(wifiHelper.addOpenNetwork(model.getName(), model.getBSSID(), null));
        } else {
            passwordDialog = new WifiPasswordDialog(context);
            passwordDialog.setHeading(model.getName());
            passwordDialog.setOnConnectListener(new WifiPasswordDialog.OnConnectListener() {
                @Override
                public void onConnect() {
                    wifiHelper.enableNetwork(wifiHelper.addWpaNetwork(null, model.getName(), passwordDialog.getPassword()));
                }
            });
            passwordDialog.show();
        }
    }

    /**
     * The row of the network being joined, so the fragment's state texts land on it; -1 when none.
     */
    @Override
    public int getConnectingIndex() {
        for (int i = 0; connectingBssid != null && i < fragment.wifiListview.getCount(); i++) {
            if (connectingBssid.equals(row(i).getBSSID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks the server whether the row's access point is safe (1) or not (2) on its band.
     */
    @Override
    public void checkRowSafety(int index) {
        final WifiModel model = row(index);
        fragment.addSubscription(ApiClients.wifiApi.checkWifiSafe("wifi/safe?", model.getBSSID(), model.getFrequency() > 3000 ? "2" : "1")
                .compose(ApiClients.ioMainTransformer()).subscribe(new DialogCallback<WifiSafeInfo>() {
                    @Override
                    public void onNext(WifiSafeInfo info) {
                        model.setWifiSafeState("fail".equals(info.getStatus()) ? 2 : 1);
                    }
                }));
    }

    /**
     * Logs in to the operator's network with the stored account; without one, or when the server
     * no longer knows it, the fragment asks for the phone number again.
     */
    @Override
    public void login(final String phone, String token) {
        if (!DeviceUtils.isConnectedToOperatorWifi()) {
            return;
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) {
            fragment.showLoginDialog();
            return;
        }
        fragment.addSubscription(ApiClients.wifiApi.loginWifi(phone, token).compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<GetMobTokenResponse>() {
                    @Override
                    public void onNext(GetMobTokenResponse response) {
                        boolean success = "success".equals(response.result);
                        SharedPrefsStore.getInstance().putBoolean(context, phone, success);
                        if (success) {
                            SharedPrefsStore.getInstance().saveTime(context, System.currentTimeMillis());
                            loadOnlineInfo();
                        } else {
                            fragment.showLoginDialog();
                        }
                    }
                }));
    }

    /**
     * A phone number was submitted: the server texts it a code, then the dialog asks for it.
     */
    @Override
    public void requestSmsCode(final String phoneNumber) {
        codePhone = phoneNumber.replace(" ", "");
        fragment.addSubscription(ApiClients.userApi.requestSmsCode(codePhone).compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<GetMobTokenResponse>() {
                    @Override
                    public void onNext(GetMobTokenResponse response) {
                        if ("success".equals(response.result)) {
                            fragment.showVerifyStep(phoneNumber);
                        } else {
                            Toast.makeText(context, response.detail, Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }

    /**
     * The code was typed: a right one saves the login, closes the dialog and logs in.
     */
    @Override
    public void checkSmsCode(String code) {
        fragment.addSubscription(ApiClients.userApi.checkSmsCode(codePhone, code).compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<GetMobTokenResponse>() {
                    @Override
                    public void onNext(GetMobTokenResponse response) {
                        if (!"success".equals(response.result)) {
                            Toast.makeText(context, "验证码错误，请重新输入", Toast.LENGTH_LONG).show();
                            return;
                        }
                        SharedPrefsStore.getInstance().saveLoginInfo(context, response.mobile, response.token, response.uid);
                        SharedPrefsStore.getInstance().putBoolean(context, response.mobile, true);
                        fragment.dismissLoginDialog();
                        login(response.mobile, response.token);
                    }
                }));
    }

    /**
     * The account's time and traffic online, from the server; nothing without an account.
     */
    @Override
    public void loadOnlineInfo() {
        String phone = SharedPrefsStore.getInstance().getPhoneNumber(context);
        if (phone.isEmpty()) {
            return;
        }
        fragment.addSubscription(ApiClients.wifiApi.getOnlineInfo(phone).compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<UserOnlineNetworkInfo>() {
                    @Override
                    public void onNext(UserOnlineNetworkInfo info) {
                        if (info.getNetworkinfo() != null) {
                            fragment.handleOnlineInfo(info);
                        }
                    }
                }));
    }

    @Override
    public void showNetworkInfo() {
        loadOnlineInfo();
    }

    @Override
    public void resetConnectState() {
        scanStarted = false;
        connectingBssid = null;
    }

    @Override
    public void hideDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public WifiHelper getWifiHelper() {
        return wifiHelper;
    }
}
