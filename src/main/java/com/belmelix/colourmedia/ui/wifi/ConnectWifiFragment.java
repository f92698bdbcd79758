/*
 * Runs the Wi‑Fi tab: a list of nearby networks with live connection progress, a header with the
 * current network and signal, saved time and traffic figures, a pulsing button that opens a speed
 * test, and bus stop details with a moving bus marker. A WifiContract.WifiPresenter, handed in
 * through onResult, pushes data in through the WifiView methods (showWifiModels, setBusDetail,
 * setCovered, handleOnlineInfo and the login dialog calls). System Wi‑Fi broadcasts reach
 * wifiReceiver, which turns supplicant and network states into text messages for uiHandler.
 * uiHandler then updates the connecting row and the header, and after a connect it starts a login.
 * The receiver lives from onStart to onStop, and the EventBus registration lives from
 * onActivityCreated to onDestroy.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.AppApplication;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.WifiListAdapter;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.common.view.BusPopupWindow;
import com.belmelix.colourmedia.common.view.CustomDialog;
import com.belmelix.colourmedia.data.event.EventMyDegree;
import com.belmelix.colourmedia.data.event.EventUnLogin;
import com.belmelix.colourmedia.data.local.WifiModel;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.data.response.UserOnlineNetworkInfo;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.LogUtils;
import com.belmelix.common.utils.SubscriptionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the submit listener of the relogin dialog, which hands it
 * the entered phone number and verification code.
 */
public class ConnectWifiFragment extends BaseFragment implements CustomDialog.OnSubmitListener, WifiContract.WifiView {
    @BindView(R.id.animation_bg)
    ImageView animation_bg;
    @BindView(R.id.top_center_circle)
    ImageView topCenterCircle;
    @BindView(R.id.animation_bg_first)
    ImageView animationBgFirst;
    @BindView(R.id.animation_bg_second)
    ImageView animationBgSecond;
    @BindView(R.id.tv_save_MB)
    TextView tv_save_MB;
    @BindView(R.id.tv_save_hour)
    TextView tv_save_hour;
    @BindView(R.id.tipMb)
    TextView tipMb;
    @BindView(R.id.tipText1)
    TextView tipText1;
    @BindView(R.id.tipRMb)
    TextView tipRMb;
    @BindView(R.id.openwifi_iv)
    ImageView openwifi_iv;
    @BindView(R.id.openwifi_rl)
    RelativeLayout openwifiRl;
    @BindView(R.id.arrive_stop_minutes)
    TextView arriveStopMinutes;
    @BindView(R.id.bus)
    ImageView bus;
    @BindView(R.id.left_bus_stop)
    TextView leftBusStop;
    @BindView(R.id.current_bus_stop)
    TextView currentBusStop;
    @BindView(R.id.right_bus_stop)
    TextView rightBusStop;
    @BindView(R.id.bus_plate)
    ImageView busPlate;
    @BindView(R.id.bus_move_lay)
    RelativeLayout busMoveLay;
    @BindView(R.id.bus_identity)
    TextView busIdentity;
    @BindView(R.id.tipMbSTv)
    TextView tipMbSTv;
    @BindView(R.id.current_wifi_name)
    TextView currentWifiName;
    @BindView(R.id.is_connect_tip)
    TextView isConnectTip;
    @BindView(R.id.wifi_listview)
    public ListView wifiListview;
    @BindView(R.id.rl_free_connected)
    RelativeLayout rl_free_connected;
    @BindView(R.id.ll_ontime_bus)
    LinearLayout ll_ontime_bus;
    @BindView(R.id.rl_save)
    RelativeLayout rl_save;
    @BindView(R.id.ll_bus_route)
    LinearLayout ll_bus_route;
    @BindView(R.id.ll_open_permission)
    LinearLayout ll_open_permission;

    @BindView(R.id.rl_signal_test)
    RelativeLayout rl_signal_test;
    @BindView(R.id.iv_jump_to_scan)
    ImageView iv_jump_to_scan;
    @BindView(R.id.tv_arrive_time)
    TextView tv_arrive_time;
    @BindView(R.id.tv_bus_location)
    TextView tv_bus_location;
    private String busLineId;
    private String busLineName;
    /**
     * Rebuilt on each tap of the line name; loadNearBusList pushes fresh lines into it once its
     * adapter exists.
     */
    BusPopupWindow busRoutePopup;
    /**
     * Null until showLoginDialog first runs while the page is visible; its phoneSubmitted flag
     * decides whether a later call replaces it or leaves it alone.
     */
    private CustomDialog reloginDialog;
    /**
     * First comma-separated part of the station string given to setBusLine.
     */
    private String firstStation;
    /**
     * Target offset in pixels computed by the latest setCovered call.
     */
    private int busOffset;

    /**
     * Supplied by setViewPager; the bus row and route row switch it to page 1, so it must be set
     * before those can be tapped.
     */
    private ViewPager viewPager;

    public ConnectWifiFragment() {
        // Required empty public constructor
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Returns a plain fragment; the pager still has to be passed in through setViewPager.
     */
    public static ConnectWifiFragment newInstance(String param) {
        return new ConnectWifiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_connect_wifi, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * EventBus calls this on the main thread; the two overloads are told apart by event type, and
     * priority 100 orders them against other subscribers of the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(EventUnLogin ev) {
        showLoginDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(EventMyDegree ev) {
        openMyDegree();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animators must exist before any click listener can call toggleBusAnimation.
        initPulseAnimators();
        EventBus.getDefault().register(this);
        setClickListeners();
        // presenter must already have been set through onResult, because these calls dereference
        // it directly.
        presenter.resetConnectState();
        updateOpenWifiVisibility();
        bindOpenWifiClick();
        // Assigned here, so that onResume and showBusPopup, which run later, can read the
        // location.
        locationHelper = LocationHelper.getInstance();
        presenter.loadOnlineInfo();
        presenter.execute();
        presenter.clearWifiList();
        // When getNetworkType returns 2, the header gets the fixed label and connected text in
        // place of a Wi‑Fi name.
        if (DeviceUtils.getNetworkType(getActivity()) == 2) {
            currentWifiName.setText("蜂窝网络");
            isConnectTip.setText("已连接");
        }
    }

    private void setClickListeners(){
        rl_free_connected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                openMyDegree();
            }
        });
        ll_ontime_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        rl_signal_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NetSpeedActivity.class);
                intent.putExtra("opensecond",true);
                startActivity(intent);
            }
        });
        animationBgFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the pulse if it is stopped; message 5 arrives 600 ms later, one pulse
                // duration, stops it again and opens the speed test.
                toggleBusAnimation();
                uiHandler.sendEmptyMessageDelayed(5, 600);
            }
        });
        rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tipMb holds the total time written by handleOnlineInfo and tv_save_hour its
                // unit; the time is parsed to a float extra as in openMyDegree.
                String totalHour =  tipMb.getText().toString();
                String HOURUNIT =  tv_save_hour.getText().toString();
                Intent intent = new Intent(getActivity(),MyDegreeActivity.class);
                intent.putExtra("totalHour", DeviceUtils.safeParseFloat(totalHour));
                intent.putExtra("HOURUNIT",HOURUNIT);
                startActivity(intent);
            }
        });
        busIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusPopup();
            }
        });
        ll_bus_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // busLineId and busLineName are only set by setBusLine, so the route row does
                // nothing until that has run with a non-empty line.
                if(busLineName!=null&&!busLineName.isEmpty()&&busLineId!=null&&!busLineId.isEmpty()) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Lists the lines near the user; before the first answer the list is empty and fills in when
     * loadNearBusList succeeds.
     */
    private void showBusPopup() {
        busRoutePopup = new BusPopupWindow(getActivity(), this);
        busRoutePopup.busLines = nearBusList != null ? nearBusList : new ArrayList<NearBusEntity.NearBusBean>();
        busRoutePopup.show();
        if (nearBusList == null) {
            // A request is made only when no answer has arrived yet; with an existing list the
            // popup shows it as is.
            loadNearBusList(locationHelper.getLatitudeText(), locationHelper.getLongitudeText());
        }
    }

    /**
     * Used both by the EventMyDegree event and by the free-connection row; it reads the same two
     * texts as the savings row.
     */
    private void openMyDegree() {
        String totalHour = tipMb.getText().toString();
        String HOURUNIT = tv_save_hour.getText().toString();
        Intent intent = new Intent(getActivity(), MyDegreeActivity.class);
        intent.putExtra("totalHour", DeviceUtils.safeParseFloat(totalHour));
        intent.putExtra("HOURUNIT", HOURUNIT);
        startActivity(intent);
    }

    private void bindOpenWifiClick(){
        openwifi_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is made on each tap; the prompt is hidden later by the
                // WIFI_STATE_CHANGED branch of wifiReceiver, not here.
                new  WifiHelper().enableWifi();
            }
        });
    }
    /**
     * isWifiEnabled is false only for the disabled state, so the prompt stays hidden while Wi‑Fi
     * is enabling, disabling or unknown; INVISIBLE keeps its layout space.
     */
    private void updateOpenWifiVisibility(){
        if(!isWifiEnabled()){
            openwifiRl.setVisibility(View.VISIBLE);
        }else{
            openwifiRl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting 10 makes the next scan result pass the every-tenth check, so the list refreshes
        // at once; that scan then moves the counter to 11.
        scanCounter=10;
        loadNearBusList(locationHelper.getLatitudeText()+"",locationHelper.getLongitudeText()+"");
    }

    LocationHelper locationHelper;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            scanCounter = 10;
            presenter.hideDialog();
                if (DeviceUtils.isConnectedToOperatorWifi()) {
                    presenter.clearWifiList();
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so broadcasts are handled only while the fragment is started;
        // unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // two calls must stay balanced.
        registerWifiReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterWifiReceiver();
        presenter.showNetworkInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages (3, 5, 6, 10 and status updates) so they never run
        // against a destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null until the first successful answer, then replaced by each answer's buslist, which may
     * itself be null.
     */
    private ArrayList<NearBusEntity.NearBusBean> nearBusList;

    /**
     * Each call sends one request, whose subscription is handed to addSubscription. onNext stores
     * the list and pushes it into an open popup that has its adapter. onError makes the line name
     * clickable again.
     */
    public void loadNearBusList(String latitude,String longitude){
        addSubscription(ApiClients.busApi.getBusList("getBusListByLocation").compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<NearBusEntity>() {
                    @Override
                    public void onNext(NearBusEntity entity) {
                        super.onNext(entity);
                        nearBusList=entity.buslist;
                        // A failed answer (no location yet) has no list: the popup asks again.
                        if(busRoutePopup!=null&& busRoutePopup.adapter!=null&& nearBusList!=null){
                            busRoutePopup.busLines = nearBusList;
                            busRoutePopup.refreshBusList();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Lets the user tap the line name again to retry after a failed request.
                        busIdentity.setClickable(true);
                    }
                }));
    }
    /**
     * Last WifiInfo handed over by the presenter through setCurrentWifiInfo.
     */
    private WifiInfo currentWifiInfo;

    @Override
    public void onResult(WifiContract.WifiPresenter wifiPresenter) {
        presenter = wifiPresenter;
    }

    /**
     * Set by the presenter through setConnectStep and sent as arg1 of every status message;
     * message 1 falls back to it as a row index.
     */
    int connectStep;
    private WifiContract.WifiPresenter presenter;


    private ObjectAnimator firstPulseAnimator;
    private ObjectAnimator secondPulseAnimator;

    /**
     * Both rings grow from scale 1 to 2.3 while fading from alpha 1 to 0.1 over 600 ms and repeat
     * forever; the second starts 300 ms later, so the rings run half a cycle apart.
     */
    private void initPulseAnimators() {
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 2.3f);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 2.3f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, .1f);

        firstPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(animationBgFirst, propertyValuesHolderX, propertyValuesHolderY, alpha) .setDuration(600);
        secondPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(animationBgSecond, propertyValuesHolderX, propertyValuesHolderY, alpha).setDuration(600);
        firstPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondPulseAnimator.setStartDelay(300);
        // These arrays are read by setCovered; until filled they still hold their initial
        // zeros.
        DeviceUtils.observeViewSize(busPlate,busPlateLocation);
        DeviceUtils.observeViewSize(busMoveLay,busMoveLocation);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void toggleBusAnimation() {
        // The state of the first animator decides for both. end() leaves the views at the end
        // values (scale 2.3, alpha 0.1), which message 6 later resets.
        if (firstPulseAnimator.isStarted()) {
            firstPulseAnimator.end();
            secondPulseAnimator.end();
        } else {
            firstPulseAnimator.start();
            secondPulseAnimator.start();
        }
    }

    @Override
    public void showPermissionHint(){
        ll_open_permission.setVisibility(View.VISIBLE);
        iv_jump_to_scan.setVisibility(View.INVISIBLE);

        ll_open_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionSettings();
            }
        });
    }

    @Override
    public void hidePermissionHint() {
        ll_open_permission.setVisibility(View.INVISIBLE);
        iv_jump_to_scan.setVisibility(View.INVISIBLE);
    }

    /**
     * First tries a vendor-specific permission editor for this package; when no activity handles
     * that intent, startActivity throws ActivityNotFoundException and the standard app-details
     * screen is opened instead.
     */
    private void openPermissionSettings(){
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getActivity().getPackageName());
            startActivity(intent);

        }catch (ActivityNotFoundException e)
        {
            openAppSettings();
        }
    }


    /**
     * Opens the system app-details settings page for this package; if that fails, the stack trace
     * is printed and nothing is shown.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        try
        {
            startActivity(intent);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showWifiModels(List<WifiModel> models){

        this.wifiModels =models;
        if(primaryAdapter!=null) {
            primaryAdapter.replaceData(models);
            for (int i = 0; i < models.size(); i++) {
                if(models.get(i).getState().contains("已连接")) {
                    selectedWifiIndex=i;
                    primaryAdapter.selectedPosition =i;
                    presenter.checkRowSafety(i);
                    break;
                }
            }
            primaryAdapter.notifyDataSetChanged();
        }
        else {
            primaryAdapter = new WifiListAdapter(models);
            wifiListview.setAdapter(primaryAdapter);
            wifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a new row sets the global pauseWifiListRefresh flag, which stops the
                    // scan branch of wifiReceiver from refreshing the list; tapping the selected
                    // row again only retries the connect.
                    if (selectedWifiIndex != i) {
                        AppApplication.pauseWifiListRefresh = true;
                        primaryAdapter.setSelectedPosition(i);
                        primaryAdapter.notifyDataSetChanged();
                        selectedWifiIndex = i;
                    }
                    // Any exception from connectToRow is swallowed so a tap never crashes the
                    // list.
                    try {
                        presenter.connectToRow(i);
                    }catch (Exception e)
                    {}
                }
            });
        }
    }

    @Override
    public  void cacheWifiModels(List<WifiModel> models){
        if(secondaryAdapter!=null) {
            secondaryAdapter.replaceData(models);
            for (int i = 0; i < models.size(); i++) {
                if(models.get(i).getState().contains("已连接")) {
                    selectedWifiIndex=i;
                    secondaryAdapter.selectedPosition =i;
                    presenter.checkRowSafety(i);
                    break;
                }
            }

            secondaryAdapter.notifyDataSetChanged();
        }
        else {
            secondaryAdapter = new WifiListAdapter(models);
            wifiListview.setAdapter(secondaryAdapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showCurrentWifi(String ssid) {
        String wifiName = new  WifiHelper().getConnectionInfo().getSSID();
        wifiName = wifiName.replace("\"", " ");
        currentWifiName.setText(wifiName);
        if(TextUtils.isEmpty(wifiName) || wifiName.contains("unknown")){
            isConnectTip.setText(getActivity().getString(R.string.unconnected));
        }else{
            isConnectTip.setText(getActivity().getString(R.string.connected));
        }
    }

    @Override
    public void setBusLine(String busLineId, String busLineName,String stationName) {
            // stationName must not be null; with no comma the whole string becomes firstStation, e.g.
            // "12,34" gives "12".
            String[] parts = stationName.split(",");
            this.busLineId=busLineId;
            this.busLineName=busLineName;
            firstStation= parts[0];
    }

    @Override
    public void setBusDetail(String rightStop, String currentStop, String leftStop,String busLineName,String arriveMinutes) {
        // The left and right stop texts are set directly, and the line name also goes to
        // busIdentity, the popup trigger.
        rightBusStop.setText(rightStop);
        leftBusStop.setText(leftStop);
        currentBusStop.setText(currentStop);
        busIdentity.setText(busLineName);
        // Keeps only digits and the minus of -1 (no bus), e.g. "5分钟" becomes "5".
        arriveMinutes= arriveMinutes.replaceAll("[^\\d-]","");
        tv_arrive_time.setText(arriveMinutes+" ");

        // The check sees the stripped text, e.g. "-1分钟" becomes "-1" and hides the time; any other
        // value, even an empty string, shows it.
        if(arriveMinutes.equals("-1"))
        {
            currentBusStop.setText(currentStop);
            tv_arrive_time.setVisibility(View.GONE);
        }
        else
        {
            tv_arrive_time.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Translation where the latest bus animation ends; the next setCovered animates from here.
     */
    private float busProgress = 1.0f;
    @Override
    public void setCovered(int covered, boolean restart) {
        busMoveLay.clearAnimation();
        // restart starts the bus again from translation 1.0 instead of from where the last call left
        // it.
        if(restart){
            busProgress = 1.0f;
        }
        int busCenter = busPlateLocation[0];
        int busMoveCenter = (busMoveLocation[0]);
        busOffset = (DeviceUtils.getScreenWidth(getActivity())/2 - busCenter/2) - busMoveCenter;
        // busOffset*covered/100 is integer division before the float cast: offset 300 at 50
        // gives 150, and at 33 it gives 9900/100 = 99.
        ObjectAnimator anim = ObjectAnimator.ofFloat(busMoveLay, "translationX",busProgress, (float) (busOffset*covered/100));
        anim.setDuration(4000).start();
        busProgress = (float) (busOffset*covered/100);
    }

    @Override
    public void showLoginDialog() {
        // Only runs while the page is visible. A dialog still waiting for a phone number is
        // dismissed and rebuilt, while one that already sent its number is kept so the
        // verification step is not lost. The title changes only when a phone number is stored.
        if(getUserVisibleHint()){
            if(reloginDialog!=null&&!reloginDialog.phoneSubmitted){
                reloginDialog.dismiss();
            }else if(reloginDialog!=null&&reloginDialog.phoneSubmitted){
                return;
            }
            reloginDialog = new CustomDialog(getActivity(),this);
            if(!reloginDialog.isShowing()) {
                reloginDialog.show();
                if(!SharedPrefsStore.getInstance().getPhoneNumber(getActivity()).isEmpty()) {
                    reloginDialog.setTitle("请重新登录");
                }
                reloginDialog.fillPhoneNumber();
            }
        }
    }

    @Override
    public void showVerifyStep(String mobile) {
        // reloginDialog must already exist, which needs an earlier showLoginDialog while visible.
        reloginDialog.showVerifyStep(mobile);
    }

    /**
     * Last list from showWifiModels; the receiver and uiHandler index it with selectedWifiIndex,
     * the presenter's connecting index or arg1.
     */
    private List<WifiModel> wifiModels;
    /**
     * -1 means no row is selected; the auth-failure branch resets it to -1 after forgetting the
     * network.
     */
    public int selectedWifiIndex=-1;


    @Override
    public void dismissLoginDialog() {
        // Same precondition as showVerifyStep: reloginDialog must have been created by showLoginDialog.
        reloginDialog.dismiss();
    }

    @Override
    public void setConnectStep(int step) {
        this.connectStep =step;
    }

    @Override
    public void showOpenWifi() {
        openwifiRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCurrentWifiInfo(WifiInfo wifiInfo) {
        currentWifiInfo= wifiInfo;
    }

    @Override
    public void handleOnlineInfo(UserOnlineNetworkInfo onlineNetworkInfo) {
        tipMb.setText(onlineNetworkInfo.getNetworkinfo().getWifitotaltime());
        tipRMb.setText(onlineNetworkInfo.getNetworkinfo().getWifitotaltraffic());
        tv_save_hour.setText(onlineNetworkInfo.getNetworkinfo().getWifitotaltimeunit());
        tv_save_MB.setText(onlineNetworkInfo.getNetworkinfo().getWifitotaltrafficunit());
       if(DeviceUtils.safeParseFloat(onlineNetworkInfo.getNetworkinfo().getWifitotaltime())<=2) {
           tipText1.setText("累计免费上网");
       }
    }

    /**
     * Called after a CONNECTED state. The quotes are removed entirely here ("\"Home\"" becomes
     * "Home"), unlike showCurrentWifi. Any exception while reading the name leaves the header as
     * it was, and the signal text is written either way.
     */
    public void refreshWifiInfo(){
        WifiHelper wifiHelper = new WifiHelper();
        String signalStr = wifiHelper.getSignalLevelText();
        try{
            String wifiName = wifiHelper.getConnectionInfo().getSSID();
            wifiName = wifiName.replace("\"", "");
            if(wifiName!=null) {
                currentWifiName.setText(wifiName);
            }
        }catch (Exception e){
        }
        tipMbSTv.setText(signalStr);
    }

    /**
     * Filled by DeviceUtils.observeViewSize from initPulseAnimators; setCovered reads element 0 of
     * each.
     */
    int[]busPlateLocation= new int[2];
    int[] busMoveLocation= new int[2];

    void sendWifiMessage(Message message, String state, int delay, int step) {
        // Every status update uses what 1, so uiHandler handles all of them in one case; every
        // caller shown passes a delay of 0.
        message.what = 1;
        message.obj = state;
        message.arg1 = step;
        uiHandler.sendMessageDelayed(message, delay);
    }

    /**
     * True for every state except WIFI_STATE_DISABLED, including disabling, enabling and unknown.
     */
    public boolean isWifiEnabled() {
        WifiManager wifiManager =  (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        return wifiState!=WifiManager.WIFI_STATE_DISABLED;
    }

    /**
     * Lets the first qualifying scan refresh the list even while the relogin dialog is showing or
     * refresh is paused.
     */
    private boolean firstScanPending = true;

    public void registerWifiReceiver() {
        // Six actions are listed, but the network-ids and RSSI cases do nothing. registerReceiver
        // without a Handler delivers onReceive on the main thread, which is why the receiver can
        // touch views directly.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        getActivity().unregisterReceiver(wifiReceiver);
    }

    /**
     * Counts scan-result broadcasts; the list refreshes only when the count is a multiple of 10.
     * It starts at 0, so the very first scan after construction qualifies.
     */
    int scanCounter = 0;

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("----onReceive----  action = "+intent.getAction(),"onReceive");
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    animation_bg.setImageResource(R.mipmap.wifi_icon2);
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // Wi‑Fi off hides the list and shows the open prompt, and 1200 ms later
                    // message 10 writes the fixed label and connected text. Any other state
                    // realigns the counter so the next scan refreshes, e.g. 13 becomes 10 while 20
                    // is kept.
                    if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        wifiListview.setVisibility(View.INVISIBLE);
                        openwifiRl.setVisibility(View.VISIBLE);
                        uiHandler.sendEmptyMessageDelayed(10, 1200);
                    } else {
                        if(scanCounter%10!=0){
                            scanCounter = 10;
                        }
                        openwifiRl.setVisibility(View.INVISIBLE);
                        wifiListview.setVisibility(View.VISIBLE);
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    WifiManager wifiManager = (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.getScanResults();
                    // the list is refreshed only on every tenth scan result
                    if(scanCounter% 10==0 ) {
                        if (firstScanPending) {
                            presenter.updateScanResults();
                            firstScanPending = false;
                        } else {
                            // Later refreshes are skipped while the relogin dialog shows or
                            // refresh is paused; skipped scans still advance the counter, so the
                            // next try comes ten scans later.
                            if ((reloginDialog == null || !reloginDialog.isShowing()) && !AppApplication.pauseWifiListRefresh) {
                                presenter.updateScanResults();
                            }
                        }
                    }
                    scanCounter++;
                    break;
                case WifiManager.NETWORK_IDS_CHANGED_ACTION:
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    SupplicantState supl_state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Three supplicant states post a progress text for the connecting row;
                    // COMPLETED posts nothing, because the NETWORK_STATE branch reports the
                    // connection.
                    if (supl_state == SupplicantState.ASSOCIATED) {
                        sendWifiMessage(uiHandler.obtainMessage(),"正在连接",0,connectStep);
                    } else if (supl_state == SupplicantState.AUTHENTICATING) {
                        sendWifiMessage(uiHandler.obtainMessage(),"正在验证密码",0,connectStep);
                    } else if (supl_state == SupplicantState.ASSOCIATING) {
                        sendWifiMessage(uiHandler.obtainMessage(),"正在获取IP",0,connectStep);
                    } else if (supl_state == SupplicantState.COMPLETED) {
                    }
                    // The default of -1 means the check below passes only when the broadcast
                    // really carries ERROR_AUTHENTICATING.
                    int supl_error = intent
                            .getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                        NetworkInfo networkInfo = intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Log.e("5555", "WIFI验证失败！");
                        updateConnectionState(NetworkInfo.DetailedState.FAILED);
                        WifiManager manager = (WifiManager) SubscriptionUtils.context.getSystemService(Context.WIFI_SERVICE);
                        // Needs a list and a selected row. The selected row's BSSID is looked up
                        // as a network id, and the selection is cleared before forgetting, so
                        // tapping the row again counts as a new choice.
                        if(wifiModels!=null&&selectedWifiIndex != -1) {
                            int networkId = presenter.getWifiHelper().findNetworkId(wifiModels.get(selectedWifiIndex).getBSSID());
                            selectedWifiIndex = -1;
                            // forget the failed network through the hidden WifiManager.forget method
                            try {
                                Class<?> loadClass = Class
                                        .forName("android.net.wifi.WifiManager");
                                Method[] methods = loadClass.getDeclaredMethods();
                                for (int i = 0; i <methods.length ; i++) {
                                    if(methods[i].getName().equals("forget")){
                                        Method forget = methods[i];
                                        // Each declared method named forget is called with the id
                                        // and a null listener; a variant whose parameters don't
                                        // fit throws, and the catch below only prints it.
                                        forget.invoke(manager, networkId,null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtils.debug("----onReceive----  SUPPLICANT_STATE_CHANGED_ACTION = "+supl_state,"onReceive");
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo wifi = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    LogUtils.error("----onReceive----  wifi = "+wifi.getDetailedState(),"wifiState");
                    // The detailed state is mapped to row text and header; afterwards a network
                    // type of 2 overrides the header with the fixed label.
                    updateConnectionState(wifi.getDetailedState());
                    WifiInfo wifiinfo = new WifiHelper().getConnectionInfo();
                    wifiinfo.getSSID();
                    if(DeviceUtils.getNetworkType(SubscriptionUtils.context) == 2){
                        currentWifiName.setText("蜂窝网络");
                        isConnectTip.setText("已连接");
                    }
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    break;
                default:
                    break;
            }
        }
    };
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateConnectionState(NetworkInfo.DetailedState state) {
        // CONNECTED posts the not-logged-in text when no phone is stored or the flag stored under
        // that phone is false, and the connected text otherwise. Both schedule message 3 one
        // second later to log in and refresh the header. DISCONNECTED clears the header without a
        // row update. States not listed here, such as CONNECTING, change nothing.
        switch (state) {
            case CONNECTED:
                if(SharedPrefsStore.getInstance().getPhoneNumber(getActivity()).isEmpty()||!SharedPrefsStore.getInstance().
                        getBoolean(getActivity(),SharedPrefsStore.getInstance().getPhoneNumber(getActivity()))){
                    sendWifiMessage(uiHandler.obtainMessage(),getString(R.string.con_ap_connected_unlogin),0,connectStep);
                    Message msg  = uiHandler.obtainMessage();
                    msg.what=3;
                    animation_bg.setImageResource(R.mipmap.wifi_icon);
                    uiHandler.sendMessageDelayed(msg,1000);
                }
                else {
                    sendWifiMessage(uiHandler.obtainMessage(),getString(R.string.con_ap_connected),0,connectStep);
                    Message msg  = uiHandler.obtainMessage();
                    msg.what=3;
                    animation_bg.setImageResource(R.mipmap.wifi_icon);
                    uiHandler.sendMessageDelayed(msg,1000);
                }
                refreshWifiInfo();
                break;
            case FAILED:
                sendWifiMessage(uiHandler.obtainMessage(),"连接失败",0,connectStep);
                animation_bg.setImageResource(R.mipmap.wifi_icon2);
                break;
            case DISCONNECTED:
                animation_bg.setImageResource(R.mipmap.wifi_icon2);
                currentWifiName.setText("");
                isConnectTip.setText("未连接");
                tipMbSTv.setText("-");
                break;
            case OBTAINING_IPADDR:
                sendWifiMessage(uiHandler.obtainMessage(),getString(R.string.con_ap_getip),0,connectStep);
                animation_bg.setImageResource(R.mipmap.wifi_icon2);
                break;
            case VERIFYING_POOR_LINK:
                sendWifiMessage(uiHandler.obtainMessage(),getString(R.string.con_ap_veri),0,connectStep);
                animation_bg.setImageResource(R.mipmap.wifi_icon2);
                break;
            case CAPTIVE_PORTAL_CHECK:
                sendWifiMessage(uiHandler.obtainMessage(),getString(R.string.con_ap_trycon),0,connectStep);
                animation_bg.setImageResource(R.mipmap.wifi_icon2);
                break;
        }
    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber) {
        presenter.requestSmsCode(phoneNumber);
    }

    @Override
    public void onVerifyCodeSubmitted(String verifyCode) {
        presenter.checkSmsCode(verifyCode);
    }



    /**
     * Built with no Looper, so it runs on the thread that creates the fragment. Codes: 1 status
     * text, 3 login, 4 start the Intent in obj, 5 stop pulse and open speed test, 6 reset rings,
     * 10 fixed header label.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A status can arrive before the first list is shown, so the adapter update is
                    // skipped until then.
                    if(wifiListview!=null&&primaryAdapter!=null) {
                        int index = presenter.getConnectingIndex();
                        // The adapter row comes from getConnectingIndex, not from arg1.
                        primaryAdapter.updateConnectState(index,(String)msg.obj, wifiListview);
                    }
                    // Only the "connected" text goes on to update the header via showCurrentWifi.
                    if(((String)msg.obj).contains(getActivity().getBaseContext().getString(R.string.con_ap_connected))) {
                        if (wifiModels != null && wifiModels.size() > 0) {
                            int index = presenter.getConnectingIndex();
                            // With no index from getConnectingIndex, arg1 (the connect step) is used as
                            // the row index, so it must lie within wifiModels.
                            if(index==-1) {
                                showCurrentWifi(wifiModels.get(msg.arg1).getName());
                            }
                            else {
                                // The name is compared with the header case-insensitively; both
                                // branches update the row and the header, and only their order
                                // differs.
                                if (!wifiModels.get(index).getName().equalsIgnoreCase(currentWifiName.getText().toString())) {
                                    primaryAdapter.updateConnectState(index, (String) msg.obj, wifiListview);
                                    showCurrentWifi(wifiModels.get(index).getName());
                                } else {
                                    showCurrentWifi(wifiModels.get(index).getName());
                                    primaryAdapter.updateConnectState(index, (String) msg.obj, wifiListview);
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // Runs one second after CONNECTED, with the phone number and token from
                    // SharedPrefsStore.
                    presenter.login(SharedPrefsStore.getInstance().getPhoneNumber(getActivity()),SharedPrefsStore.getInstance().getToken(getActivity()));
                    break;
                case 4:
                    // obj must be an Intent, or the cast throws ClassCastException.
                    startActivity((Intent) msg.obj);
                    break;
                case 5:
                    // Stops the pulse started by the tap, then opens the speed test without the
                    // opensecond extra that rl_signal_test adds.
                    toggleBusAnimation();
                    startActivity(new Intent(getActivity(),NetSpeedActivity.class));
                    uiHandler.sendEmptyMessageDelayed(6,1000);
                    break;
                case 6:
                    // Undoes the end values left by end(): scale 2.3 back to 1 and alpha 0.1 back
                    // to 1 on both rings.
                    animationBgFirst.setAlpha(1.0f);
                    animationBgFirst.setScaleX(1);
                    animationBgFirst.setScaleY(1);
                    animationBgSecond.setAlpha(1.0f);
                    animationBgSecond.setScaleX(1);
                    animationBgSecond.setScaleY(1);
                    break;
                case 10:
                    currentWifiName.setText("蜂窝网络");
                    isConnectTip.setText("已连接");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static boolean sConnecting = false;
    /**
     * primaryAdapter is created by showWifiModels and secondaryAdapter by cacheWifiModels;
     * uiHandler writes row statuses only to primaryAdapter.
     */
    public WifiListAdapter primaryAdapter, secondaryAdapter;

}
