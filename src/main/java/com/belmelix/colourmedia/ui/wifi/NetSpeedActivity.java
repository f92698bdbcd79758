/*
 * Runs a network speed test and a nearby-Wi-Fi signal view on two ViewPager pages. On the speed
 * page, startTest starts a download on a background thread and a one-second Timer that samples the
 * tester, converts the reading to Mb/s, tracks the peak and sets a needle angle. The Timer thread
 * posts numbered messages to the main-thread handler, which updates text, rotates the arrow and
 * reveals the result panel. On the Wi-Fi page, a scan thread loops every seven seconds, feeding
 * scan results to SpeedShowView while the volatile flags scanning and scanReady, shared with the
 * lifecycle and page callbacks, keep it to a single live thread.
 */
package com.belmelix.colourmedia.ui.wifi;

import net.speedtest.client.SpeedError;
import net.speedtest.client.SpeedResult;
import net.speedtest.client.SpeedTestListener;
import net.speedtest.client.SpeedTester;
import net.speedtest.client.TestType;

import android.animation.ObjectAnimator;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.WifiHelper;
import com.belmelix.colourmedia.common.view.CustomLoadingTextView;
import com.belmelix.colourmedia.common.view.MySpringSwitchButton;
import com.belmelix.colourmedia.common.view.SpeedShowView;
import com.belmelix.colourmedia.data.local.NetInfo;
import com.belmelix.colourmedia.data.local.ChartWifiModel;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.utils.UiUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedActivity extends EventActivity implements View.OnClickListener {
    private TextView speedText;
    private CustomLoadingTextView startButton;
    private TextView restartButton;
    private NetInfo netInfo;
    private boolean isResumed;
    private LinearLayout exitButton;

    /**
     * Latest sample in Mb/s, written on the Timer thread and read by handler message 0.
     */
    float currentSpeed = 0F;
    /**
     * Sum of the samples taken after 10 s and up to 17 s; message 1 resets it to zero.
     */
    float accumulatedSpeed;
    /**
     * Highest sample of the current run; message 2 shows it, and message 1 resets it so the next
     * run starts from zero.
     */
    float maxSpeed;
    SpeedTester speedTester;

    ViewPager viewPager;
    View speedTestPage;
    View wifiStatePage;
    TextView netSpeedTab;
    TextView signalLevelTab;
    ArrayList<View> pages = new ArrayList<>();

    ImageView arrowImage;
    LinearLayout wifiInfoLayout;

    TextView wifiNameText;
    TextView frequencyText;

    /**
     * rotateArrow animates from currentAngle to targetAngle and then stores the target as current,
     * so each swing starts where the last one ended.
     */
    private float currentAngle = 0F;
    private float targetAngle = 0F;

    /**
     * Measured in onWindowFocusChanged and used as the slide distance of the result panel; it
     * stays 0 until the window first gains or loses focus.
     */
    int panelHeight;
    SpeedShowView speedShowView;
    MySpringSwitchButton frequencySwitch;
    TextView encodeText;

    /**
     * Loop condition of the scan thread; cleared by leaving page 1, onPause and onDestroy, so the
     * thread exits once its current sleep ends.
     */
    private volatile boolean scanning = false;
    /**
     * True while no scan thread is alive; startWifiScan clears it and the thread's finally block
     * sets it back.
     */
    private volatile boolean scanReady = true;

    Timer timer;
    TimerTask timerTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_speed);
        UiUtils.setTranslucentStatusBar(getWindow());
        netInfo = new NetInfo();
        initViews();


    }


    /**
     * Each run builds a fresh Timer and SpeedTester; the Timer samples the download while a
     * separate thread starts it.
     */
    private void startTest() {
        timer = new Timer();
        speedTester = new SpeedTester();
        // Set the test timeout (15s)
        speedTester.setTimeout(15000);

// Listen to speed test events
        speedTester.setListener(new SpeedTestListener() {
            @Override
            public void onError(SpeedError speedError, String errorMessage) {
                // Purge then cancel, so no further ticks run after an error. onCancel does the
                // same. Message 4 then lets the user start the test again.
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                }
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onStart(SpeedResult result) {

            }

            // Stops the ticks as onError does, but posts no message, so the start button is not
            // reset here.
            @Override
            public void onCancel(SpeedError error,String result) {
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                }
            }

            @Override
            public void onFinish(SpeedResult result) {

            }

            @Override
            public void onProgress(float percent, SpeedResult result) {

            }

            @Override
            public void onComplete() {

            }
        });
         // Samples the download once a second; speeds between 10 s and 17 s are summed, the test ends at 17 s
         timerTask = new TimerTask() {
            @Override
            public void run() {
                // While the tester reports UPLOAD, each tick calls startUpload; only DOWNLOAD
                // ticks sample a speed.
                if (speedTester.getType() == TestType.UPLOAD) {
                    speedTester.startUpload();
                } else if (speedTester.getType() == TestType.DOWNLOAD) {
                    try {
                        SpeedResult result = speedTester.getResult();
                        // Bytes are divided twice by 1024 and multiplied by 8, e.g. 1,310,720
                        // bytes gives 1.25 × 8 = 10.0 Mb/s, which speedToAngle maps to 168
                        // degrees.
                        currentSpeed = (float) result.getBytes().doubleValue() / 1024F / 1024F * 8;

                        if (currentSpeed > maxSpeed) {
                            maxSpeed = currentSpeed;
                        }
                        targetAngle = speedToAngle(currentSpeed);
                        // Elapsed seconds over 17 give the button's progress fraction, reaching
                        // 1.0 at 17 s.
                        startButton.setLoadingProgress((result.getCurrentTime() - result.getStartTime()) / 1000 / 17F);
                        if ((result.getCurrentTime() - result.getStartTime())/1000 > 10 && (result.getCurrentTime() - result.getStartTime())/1000 <= 17) {
                            accumulatedSpeed += currentSpeed;
                        }
                        // The window runs up to 22 s, so a tick that lands at 18 s still ends the
                        // test; past 22 s the ticks go on posting message 0.
                        if ((result.getCurrentTime() - result.getStartTime())/1000 >= 17 && (result.getCurrentTime() - result.getStartTime())/1000 <= 22 ) {
                            // Purge and cancel stop any further ticks before the result is shown.
                            timer.purge();
                            timer.cancel();
                            // The needle settles on the peak, not the last sample.
                            targetAngle = speedToAngle(maxSpeed);
                            handler.sendEmptyMessage(2);
                            // Message 1 waits one second, the length of the arrow animation
                            // started by message 2, before the panel slides in.
                            handler.sendEmptyMessageDelayed(1, 1000l);


                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {

                    }

                }
            }
        };
        // No initial delay, so the first tick runs before the download thread has finished its 500
        // ms sleep.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download is started off the main thread after half a second.
                SystemClock.sleep(500);
                speedTester.startDownloadTest("1.testdebit.info", 80, "/fichiers/100Mo.dat", 1000 * 20);
            }
        }).start();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_net_test);
        netSpeedTab = (TextView) findViewById(R.id.tv_net_speed);
        signalLevelTab = (TextView) findViewById(R.id.tv_signal_level);
        exitButton = (LinearLayout) findViewById(R.id.iv_exit);

        speedTestPage = View.inflate(this, R.layout.viewpager_netspeed_test, null);
        wifiStatePage = View.inflate(this, R.layout.viewpager_wifi_state, null);
        pages.add(speedTestPage);
        pages.add(wifiStatePage);
        // The adapter serves the two pre-inflated views: instantiateItem adds the view and returns
        // it as the key, so isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return (view == o);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        });

        arrowImage = (ImageView) speedTestPage.findViewById(R.id.iv_arrow);
        speedText = (TextView) speedTestPage.findViewById(R.id.tv_speed);
        wifiNameText = (TextView) speedTestPage.findViewById(R.id.tv_wifi_name);

        WifiHelper wifiHelper = new WifiHelper();
        String ssid = wifiHelper.getSsid();
        WifiInfo currentWifiInfo = wifiHelper.getConnectionInfo();
        int frequency = 0;
        // WifiInfo.getFrequency needs API 21; on older devices frequency stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frequency = currentWifiInfo.getFrequency();
        }
        if (frequency < 3000) {

        } else {

        }
        wifiNameText.setText(ssid);
        startButton = (CustomLoadingTextView) speedTestPage.findViewById(R.id.btn_start);
        restartButton = (TextView) speedTestPage.findViewById(R.id.btn_restart);
        wifiInfoLayout = (LinearLayout) speedTestPage.findViewById(R.id.ll_wifi_info);
        encodeText = (TextView) speedTestPage.findViewById(R.id.tv_encode);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 swaps the tab backgrounds, then starts a scan thread only when none is
                // alive; otherwise it sets scanning so the live thread keeps looping.
                if (position == 1) {
                    netSpeedTab.setBackgroundResource(R.drawable.bg_speed_test_left_unselect);
                    signalLevelTab.setBackgroundResource(R.drawable.bg_speed_test_right);

                    if (scanReady) {
                        startWifiScan();
                    } else {
                        scanning = true;
                    }


                }
                // Page 0 stops chart refresh and clears scanning, so the scan thread ends after
                // its current sleep.
                if (position == 0) {
                    netSpeedTab.setBackgroundResource(R.drawable.bg_speed_test_left);
                    signalLevelTab.setBackgroundResource(R.drawable.bg_speed_test_right_unselect);

                    speedShowView.stopRefresh();
                    scanning = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        speedShowView = (SpeedShowView) wifiStatePage.findViewById(R.id.ssv_show);
        frequencySwitch = (MySpringSwitchButton) wifiStatePage.findViewById(R.id.msb_change);
        frequencyText = (TextView) wifiStatePage.findViewById(R.id.tv_singnal_frequency);
        // The initial label matches the 2.4 GHz band; toggling on picks band24G and toggling off
        // picks band5G.
        frequencyText.setText("2.4GWiFi 信道");

        frequencySwitch.setOnToggleListener(new MySpringSwitchButton.OnToggleListener() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    speedShowView.setWifiFrequency(SpeedShowView.band24G);
                    frequencyText.setText("2.4GWiFi 信道");
                } else {
                    speedShowView.setWifiFrequency(SpeedShowView.band5G);
                    frequencyText.setText("5GWiFi 信道");
                }
            }
        });

        // The page listener is already registered and speedShowView is already looked up, so
        // selecting page 1 here goes through onPageSelected and starts scanning.
        if (getIntent().getBooleanExtra("opensecond", false)) {
            viewPager.setCurrentItem(1);
        }

        exitButton.setOnClickListener(this);
        netSpeedTab.setOnClickListener(this);
        signalLevelTab.setOnClickListener(this);
        startButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;

            case R.id.tv_net_speed:
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_signal_level:
                // The tab is ignored while scanning is set.
                if (!scanning) {
                    viewPager.setCurrentItem(1);
                }
                break;

            case R.id.btn_start:
                // Starts a test for any network type other than 2 and otherwise shows a toast; the
                // start button stays unclickable until message 4 resets it.
                if (DeviceUtils.getNetworkType(this) != 2) {
                    startTest();
                    startButton.setText("正在测速...");
                    startButton.setClickable(false);
                } else {
                    Toast.makeText(this, "土豪,请在wifi网络下测试", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_restart:
                if (DeviceUtils.getNetworkType(this) != 2) {
                    // The restart button stays unclickable until message 1 re-enables it after the
                    // next run; the panel slides out and the button fades out as the new test
                    // starts.
                    restartButton.setClickable(false);
                    slideOutPanel();
                    fadeOutRestart();
                    startTest();
                } else {
                    Toast.makeText(this, "土豪,请在wifi网络下测试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * At most one scan thread runs at a time. scanReady is false from the thread's start, through
     * its first sleep, and returns to true in finally. Callers that find it false only set
     * scanning again, so the live thread keeps looping instead of a second one starting.
     */
    public void startWifiScan() {
        scanning = true;
        scanReady = false;
        final WifiHelper wifiHelper = new WifiHelper();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits one second before the first scan.
                SystemClock.sleep(1 * 1000);
                try {
                    while (scanning) {
                        scanReady = false;
                        List<ScanResult> list = wifiHelper.getScanResults();
                        ArrayList<ChartWifiModel> models = new ArrayList<ChartWifiModel>();
                        // Each ScanResult is copied into a ChartWifiModel, with frequency and
                        // level stored as strings, e.g. level -55 becomes "-55".
                        for (ScanResult sc : list) {
                            ChartWifiModel model = new ChartWifiModel();
                            model.BSSID = sc.BSSID;
                            model.SSID = sc.SSID;
                            model.frequency = "" + sc.frequency;
                            model.level = "" + sc.level;
                            model.capabilities = sc.capabilities;
                            models.add(model);

                        }
                        speedShowView.updateWifiModels(models);
                        // A failure in markShownTargets is ignored, so the loop keeps scanning.
                        try {
                            speedShowView.markShownTargets();
                        } catch (Exception e) {

                        }

                        // Message 3 makes the main thread start or stop chart refresh according to
                        // scanning as it stands when the message is handled.
                        handler.sendEmptyMessage(3);

                        // scanning is checked only after this sleep, so clearing it stops the loop
                        // within about 7 s.
                        Thread.sleep(7 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Resetting here, even after an interrupt, lets the next caller start a new
                    // thread.
                    scanReady = true;
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        isResumed = false;
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan thread ends after its current sleep; onResume re-arms it if page 1 is still
        // showing.
        scanning = false;
        speedShowView.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanning = false;
        // speedTester is null until the first test runs; exceptions from stop are ignored.
        if (speedTester != null) {
            try {
                speedTester.stop();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();

        // If no scan thread is alive, a new one starts; if the old one is still sleeping, e.g.
        // after a pause and resume within 7 s, setting scanning keeps that thread looping instead.
        if (!scanning && viewPager.getCurrentItem() == 1 && scanReady) {
            startWifiScan();
        } else if (!scanning && viewPager.getCurrentItem() == 1) {
            scanning = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The measured height is known once the layout has been drawn, which is why it is read
        // here rather than in onCreate.
        panelHeight = wifiInfoLayout.getMeasuredHeight();
    }

    private void rotateArrow() {
        // The pivot lies at 95% of the arrow's width and 5% of its height; setFillAfter keeps the
        // arrow at the final angle after the one-second swing.
        RotateAnimation rotateAnimation = new RotateAnimation(currentAngle, targetAngle, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.05f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        arrowImage.startAnimation(rotateAnimation);

        currentAngle = targetAngle;
    }

    private void slideInPanel() {
        // Slides the panel up from panelHeight below its place to 0 over one second; slideOutPanel
        // runs the reverse.
        ObjectAnimator slide_in_panel = ObjectAnimator.ofFloat(wifiInfoLayout, "translationY", panelHeight, 0);
        slide_in_panel.setDuration(1000);
        slide_in_panel.start();
    }

    private void fadeInRestart() {
        // Fades the restart button from transparent to opaque over one second; fadeOutRestart runs
        // the reverse.
        ObjectAnimator fade_in = ObjectAnimator.ofFloat(restartButton, "Alpha", 0f, 1f);
        fade_in.setDuration(1000);
        fade_in.start();
    }

    private void slideOutPanel() {
        ObjectAnimator slide_out_panel = ObjectAnimator.ofFloat(wifiInfoLayout, "translationY", 0, panelHeight);
        slide_out_panel.setDuration(1000);
        slide_out_panel.start();
    }

    private void fadeOutRestart() {
        ObjectAnimator fade_out = ObjectAnimator.ofFloat(restartButton, "Alpha", 1f, 0f);
        fade_out.setDuration(1000);
        fade_out.start();
    }

    /**
     * Maps Mb/s to a needle angle in piecewise linear bands: 0–5 gives 0–140, 5–10 gives 140–168,
     * 10–30 gives 168–224, 30–50 gives 224–252 and 50–100 gives 252–280. Speeds above 100 are
     * capped, so the largest angle is 280. For example, 20 Mb/s gives 168 + 10/20 × 56 = 196.
     */
    private float speedToAngle(float speed) {
        float angle = 0;
        if (speed > 100) {
            speed = 100;
        }
        if (speed <= 5) {
            angle = (speed) / 5F * 140F;
        } else if (speed > 5 && speed <= 10) {
            angle = 140F + (speed - 5) / 5F * 28F;
        } else if (speed > 10 && speed <= 30) {
            angle = 168F + (speed - 10) / 20F * 28F * 2;
        } else if (speed > 30 && speed <= 50) {
            angle = 224F + (speed - 30) / 20F * 28F;
        } else if (speed > 50 && speed <= 100) {
            angle = 252F + (speed - 50) / 50F * 28F;
        }
        return angle;
    }
    /**
     * Created as an activity field with the no-argument constructor, so it runs on the main
     * thread's looper, and the Timer and scan threads reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages: 0 shows the live speed, 1 reveals the result panel, 2 shows the peak
            // speed, 3 syncs scan refresh, 4 resets the start button after a failed test.
            if (msg.what == 0) {
                // Formats with two decimals, e.g. 3.14159 shows as "3.14Mb/s".
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                String text = decimalFormat.format(currentSpeed);
                speedText.setText(text + "Mb/s");
                rotateArrow();
            }

            if (msg.what == 1) {
                slideInPanel();
                fadeInRestart();
                wifiInfoLayout.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.VISIBLE);
                encodeText.setText(" [WPA-PSK-CCMP][ESS]");
                restartButton.setClickable(true);

                accumulatedSpeed = 0F;
                maxSpeed = 0F;
            }

            if (msg.what == 2) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                String text = decimalFormat.format(maxSpeed);
                speedText.setText(text + "Mb/s");
                rotateArrow();
            }

            if (msg.what == 3) {
                // scanning is read again here, so a page switch after the scan posted this message
                // still stops the refresh.
                if (!scanning) {
                    speedShowView.stopRefresh();
                } else {
                    speedShowView.startRefresh();
                }
            }

            if (msg.what == 4) {
                // Restores the start label and clickability after onError.
                startButton.setText(R.string.speed_start);
                startButton.setClickable(true);
            }
        }
    };
}
