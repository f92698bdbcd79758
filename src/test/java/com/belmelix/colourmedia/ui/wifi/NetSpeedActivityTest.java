/*
 * Tests of NetSpeedActivity: a Wi-Fi run against AppServer that ends with the result panel,
 * refusal on a cellular network, a failed download that lets the user start again, and the signal
 * page drawing only the chosen band's networks. WifiTestSupport resets shared state before and
 * after each test. setNetwork fakes the active connection type. The speedtest.url system property
 * points the download at a chosen address and is cleared in finally so later tests do not inherit
 * it.
 */
package com.belmelix.colourmedia.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.view.SpeedShowView;
import com.belmelix.common.base.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedActivityTest {

    @Before
    public void setUp() throws Exception {
        WifiTestSupport.reset();
    }

    @After
    public void tearDown() {
        WifiTestSupport.tearDown();
    }

    private static void setNetwork(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the given type, such as TYPE_WIFI or TYPE_MOBILE, as the
        // active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The texts drawn on a canvas so far. */
    static List<String> texts(Canvas canvas) {
        // The shadow records each text drawn, in order, and the record grows across repeated draws
        // on the same canvas.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Taps the view on the main screen's Wi-Fi page and opens the screen it starts. */
    private static ActivityController<NetSpeedActivity> openFromWifiPage(View view) throws Exception {
        view.performClick();
        // The bus button pulses once (600 ms) before it opens the speed test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waits up to 5000 ms for the intent the tap started.
        Intent started = MainLooper.nextActivity(5000);
        assertEquals(NetSpeedActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NetSpeedActivity.class, started).setup();
    }

    /** Runs the main looper at about the pace of the real clock until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 20 ms and advances the looper 20 ms per pass, so timers on the looper keep about
        // the pace of the download threads. It stops at 10 s, and the final assert fails if the
        // condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void speedTestRunsAgainstTheServerAndShowsTheResultPanel() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<NetSpeedActivity> controller = openFromWifiPage(WifiTestSupport.startWifiTab().animationBgFirst);
        // Points the download at AppServer's speed test endpoint.
        System.setProperty("speedtest.url", AppConfig.baseUrl + "speedtest/download");
        NetSpeedActivity activity = controller.get();
        TextView speed = activity.findViewById(R.id.tv_speed);
        View panel = activity.findViewById(R.id.ll_wifi_info);
        try {
            activity.findViewById(R.id.btn_start).performClick();
            // Waits until at least one reading has been taken.
            waitFor(() -> activity.maxSpeed > 0);
            // The run ends on the first reading 17 s after the download started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
        } finally {
            System.clearProperty("speedtest.url");
        }

        // The label ends in "Mb/s"; with that removed, the number must be above 0.
        assertTrue(Float.parseFloat(speed.getText().toString().replace("Mb/s", "")) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_restart).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void cellularNetworkRefusesTheTest() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetSpeedActivity.class);
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class, intent).setup();
        NetSpeedActivity activity = controller.get();

        activity.findViewById(R.id.btn_start).performClick();

        assertEquals("土豪,请在wifi网络下测试", ShadowToast.getTextOfLatestToast());
        assertEquals("开始测速", ((TextView) activity.findViewById(R.id.btn_start)).getText().toString());
        // No timer means no run was started.
        assertTrue(activity.timer == null);
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedTestLetsTheUserStartAgain() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetSpeedActivity.class);
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class, intent).setup();
        TextView start = controller.get().findViewById(R.id.btn_start);
        System.setProperty("speedtest.url", "http://localhost:1/"); // nothing listens there
        try {
            start.performClick();
            // The button is not clickable while a run is under way. Once the failure is handled it
            // becomes clickable again with its start label.
            assertFalse(start.isClickable());
            waitFor(start::isClickable);
        } finally {
            System.clearProperty("speedtest.url");
        }
        assertEquals("开始测速", start.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void signalPageDrawsTheChosenBandsNetworks() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // One network at 2437 MHz in the 2.4 GHz band and one at 5785 MHz in the 5 GHz band.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Street24", "00:11:22:33:44:01", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Street5", "00:11:22:33:44:02", "[ESS]", -60, 5785)));
        ActivityController<NetSpeedActivity> controller = openFromWifiPage(WifiTestSupport.startWifiTab().rl_signal_test);
        NetSpeedActivity activity = controller.get();
        // Opened from the signal button, the screen starts on page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());

        // Switches the band to 5 GHz, which the frequency label then names.
        activity.findViewById(R.id.msb_change).performClick();
        assertEquals("5GWiFi 信道", ((TextView) activity.findViewById(R.id.tv_singnal_frequency)).getText().toString());
        SpeedShowView chart = activity.speedShowView;
        // The chart is drawn onto the test's own bitmap canvas so the drawn texts can be read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // Redraws on each poll until the 5 GHz network appears; the 2.4 GHz one must never be
        // drawn.
        waitFor(() -> {
            chart.draw(canvas);
            return texts(canvas).contains("Street5");
        });
        assertFalse(texts(canvas).contains("Street24"));
        controller.pause().stop().destroy();
    }
}
