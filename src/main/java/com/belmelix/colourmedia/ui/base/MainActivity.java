package com.belmelix.colourmedia.ui.base;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.services.UpdateService;
import com.belmelix.colourmedia.common.view.ChangeColorIconWithText;
import com.belmelix.colourmedia.common.view.UnScrollViewPager;
import com.belmelix.colourmedia.ui.bus.BusRouteMapFragment;
import com.belmelix.colourmedia.ui.my.MyFragment;
import com.belmelix.colourmedia.ui.my.UserInfoPresenterImpl;
import com.belmelix.colourmedia.ui.wifi.ConnectWifiFragment;
import com.belmelix.colourmedia.ui.wifi.QRCodeActivity;
import com.belmelix.colourmedia.ui.wifi.WifiConnectPresenter;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.base.HomeMarker;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.LogUtils;
import com.belmelix.common.utils.PreferenceUtils;
import com.belmelix.common.utils.SubscriptionUtils;
import com.belmelix.common.utils.UiUtils;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the three main pages. A link opened with ACTION_VIEW is handed to the QR code screen, and
 * the app is sent to the background 20 s later.
 */
public class MainActivity extends EventActivity implements ViewPager.OnPageChangeListener, HomeMarker {
  @BindView(R.id.wifi_tab) ChangeColorIconWithText wifiTab;
  @BindView(R.id.bus_tab) ChangeColorIconWithText busTab;
  @BindView(R.id.my_tab) ChangeColorIconWithText myTab;
  @BindView(R.id.viewpager) public UnScrollViewPager viewpager;
  /**
   * Page order is set in initTabs; tabIcons index i is the icon for pager position i.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private List<ChangeColorIconWithText> tabIcons = new ArrayList<>();
  private ConnectWifiFragment wifiFragment;
  private MyFragment myFragment;
  private FragmentPagerAdapter pagerAdapter;
  private WifiConnectPresenter wifiPresenter;
  private UserInfoPresenterImpl myPresenter;

  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    setContentView(R.layout.activity_main);
    UiUtils.setTranslucentStatusBar(getWindow());
    ButterKnife.bind(this);

    initTabs();
    // Extra "data" is 0 here; the delayed updateCheckTask sends 2.
    startUpdateService(0);
    // Only ACTION_VIEW launches load the link and start the move-to-back countdown; a normal
    // launcher start does neither.
    boolean viewIntent = isViewIntent(intent);
    if (viewIntent) {
      scheduleSchemeLoad(getSchemeData(intent));
    }

    if (viewIntent) {
      scheduleMoveToBack();
    }
  }

  /**
   * Saves non-empty link data under "SCHEME_DATA" so onNewIntent can reuse it when a later intent
   * has none. Returns "" for a null intent or missing data.
   */
  private String getSchemeData(Intent intent) {
    if (intent != null) {

      String data = intent.getDataString();
      if (!TextUtils.isEmpty(data)) {
        PreferenceUtils.putValue("SCHEME_DATA", data);
        return data;
      }
    }
    return "";
  }

  private boolean isViewIntent(Intent intent) {
    return (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW));
  }

  private void scheduleSchemeLoad(String data) {
    // Emits one Runnable, or null, on the main thread. A null result or any error only gets
    // logged, so the link is not opened.
    Observable.create(SchemeLoadAction.create(this, data))
        .delay(1L, TimeUnit.SECONDS).observeOn(ApiClients.mainThread())
        .subscribe(new DialogCallback<Runnable>() {

          @Override public void onNext(Runnable r) {
            LogUtils.error("is runnable null:" + (r == null));
            if (r != null) {
              SubscriptionUtils.mainHandler.post(r);
            }
          }

          @Override public void onError(Throwable e) {
            LogUtils.error("myTimeOUt" + e.toString());
          }
        });
  }

  /**
   * The QR task is emitted only with network, non-empty data and a "url=" parameter; otherwise
   * null is emitted. The stream always completes after one value.
   */
  void dispatchScheme(String data, Subscriber subscriber) {
    final Runnable task = QRCodeOpenTask.create(this, data);

    if (DeviceUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(data) && data.contains("url=")) {
      subscriber.onNext(task);
    } else {
      subscriber.onNext(null);
    }
    subscriber.onCompleted();
  }

  void openQRCode(String data) {

    Intent intent = new Intent(this, QRCodeActivity.class);
    intent.putExtra("isWebStart", true);
    intent.putExtra("shcreme", data);
    startActivity(intent);
  }

  // Sends the app to the background 20 seconds after it was opened from a link
  private void scheduleMoveToBack() {

    // Cancels any earlier countdown so only one is pending. Each new link restarts the full 20 s.
    SubscriptionUtils.unsubscribe(AppConfig.exitSubscription);
    AppConfig.exitSubscription = Observable.timer(20L, TimeUnit.SECONDS)
        .subscribe(new DialogCallback<Long>() {
          @Override public void onNext(Long aLong) {

            moveTaskToBack(true);
          }
        });
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Unlike onCreate, this runs for any incoming intent and falls back to the last stored link.
    String data = getSchemeData(intent);
    if (TextUtils.isEmpty(data)) {
      data = PreferenceUtils.getString("SCHEME_DATA", "");
    }
    scheduleSchemeLoad(data);
    scheduleMoveToBack();
  }

  private void initTabs() {
    tabIcons.add(wifiTab);
    tabIcons.add(busTab);
    tabIcons.add(myTab);
    wifiTab.setIconAlpha(1f);

    // These byte counts are only logged.
    long totalRxBytes = TrafficStats.getTotalRxBytes();
    long mobileTxBytes = TrafficStats.getMobileTxBytes();

    LogUtils.error(totalRxBytes + "", "mobileRxBytes");
    LogUtils.error(mobileTxBytes + "", "getMobileRxBytes");
    // 初始化viewpager
    wifiFragment = ConnectWifiFragment.newInstance("");
    wifiFragment.setViewPager(viewpager);
    myFragment = new MyFragment();

    // Pages are fragments 0, 1 and 2, and the adapter returns them by index. Adding a page also
    // needs a tab icon, or onPageScrolled indexes past tabIcons.
    fragments.add(wifiFragment);
    fragments.add(new BusRouteMapFragment());
    fragments.add(myFragment);
    pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override public int getCount() {
        return fragments.size();
      }
    };

    viewpager.addOnPageChangeListener(this);
    // 7 is more than the 3 pages, so no page is ever destroyed while off screen.
    viewpager.setOffscreenPageLimit(7);
    viewpager.setAdapter(pagerAdapter);
    // Presenters are created after the fragments they wrap.
    wifiPresenter = new WifiConnectPresenter(wifiFragment, this);
    myPresenter = new UserInfoPresenterImpl(myFragment, this);

    // Posting to the decor view waits until the window is attached. The update task then runs
    // once, 180000 ms = 3 minutes later.
    getWindow().getDecorView().post(new Runnable() {

      @Override public void run() {
        handler.postDelayed(updateCheckTask, 180000L);
      }
    });
  }

  // Fragment state is deliberately not saved so the pages are rebuilt from scratch
  @Override protected void onSaveInstanceState(Bundle outState) {

    if (outState != null) {
      outState.remove("android:support:fragments");
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Removes the pending update task so it cannot start the service after the activity is gone.
    if (handler != null) {
      handler.removeCallbacks(updateCheckTask);
    }
  }

  @OnClick({ R.id.wifi_tab, R.id.bus_tab, R.id.my_tab }) public void onClick(View view) {

    // Dims every icon first, so exactly one is lit afterwards.
    resetTabIcons();
    switch (view.getId()) {
      case R.id.wifi_tab:
        tabIcons.get(0).setIconAlpha(1f);
        // 点击的时候切换底部图标
        viewpager.setCurrentItem(0, false);
        break;
      case R.id.bus_tab:
        tabIcons.get(1).setIconAlpha(1f);

        // false jumps straight to the page with no scroll animation.
        viewpager.setCurrentItem(1, false);
        LocationHelper.getInstance().useFastMode();
        break;
      case R.id.my_tab:
        tabIcons.get(2).setIconAlpha(1f);
        viewpager.setCurrentItem(2, false);
        break;
      default:
        break;
    }
  }

  private void resetTabIcons() {

    for (int i = 0; i < tabIcons.size(); i++) {
      tabIcons.get(i).setIconAlpha(0);
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // 视图渐变
    if (positionOffset > 0f) {
      ChangeColorIconWithText left = tabIcons.get(position);
      ChangeColorIconWithText right = tabIcons.get(position + 1);
      left.setIconAlpha(1 - positionOffset);
      right.setIconAlpha(positionOffset);
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onPageSelected(int position) {

  }

  private void startUpdateService(int mode) {

    Intent i = new Intent(this, UpdateService.class);

    i.putExtra("data", mode);
    startService(i);
  }

  Runnable updateCheckTask = new Runnable() {

    @Override public void run() {
      startUpdateService(2);
    }
  };

  @Override public void onBackPressed() {

    super.onBackPressed();
  }

  /**
   * On the "EXITLOGIN" event, returns to the first page and lights its icon. Priority 100 lets
   * this subscriber run before lower-priority ones.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, priority = 100) public void onDataSynEvent(String obj) {
    if (obj.equals("EXITLOGIN")) {

      resetTabIcons();
      tabIcons.get(0).setIconAlpha(1f);
      viewpager.setCurrentItem(0);
    }
  }
}
