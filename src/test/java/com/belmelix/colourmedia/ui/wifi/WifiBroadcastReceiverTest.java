/*
 * Drives the background Wi-Fi receiver that ProtectService registers by sending the system
 * broadcasts it listens for, then checks the WifiManager shadow and the test server. Each test
 * resets the shared WifiTestSupport state, creates the service fresh and destroys it afterwards.
 * One test checks that a scan joins the open operator network with the better signal, leaves the
 * weaker one unconfigured, and reaches the server's quality rating. The other connects to networks
 * the server must judge unsafe and waits for each to leave the configured list.
 */
package com.belmelix.colourmedia.ui.wifi;

import static com.belmelix.colourmedia.ui.wifi.WifiTestSupport.*;
import static com.belmelix.server.SmsCarrier.lastCode;
import static com.belmelix.server.SmsCarrier.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.services.ProtectService;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The background watcher, registered by ProtectService and fed the broadcasts Android sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiBroadcastReceiverTest.ForgettingWifiManager.class)
public class WifiBroadcastReceiverTest {
    /**
     * Robolectric's WifiManager lacks the hidden forget the receiver calls; Android drops the network.
     */
    @Implements(WifiManager.class)
    public static class ForgettingWifiManager extends ShadowWifiManager {
        /**
         * Static, so startService clears it before each test; when true, forget throws a
         * SecurityException so the receiver's handling of a refused forget is reached.
         */
        static boolean refused;

        @Implementation
        protected void forget(int networkId, WifiManager.ActionListener listener) {
            if (refused) {
                throw new SecurityException("not a system app");
            }
            // Otherwise the network is dropped from the shadow's configured list, which is what
            // configured polls for.
            removeNetwork(networkId);
        }
    }

    private ServiceController<ProtectService> service;

    @Before
    public void startService() throws Exception {
        // Runs before the service is created so the service's creation sees a restarted server and
        // emptied app statics.
        reset();
        ForgettingWifiManager.refused = false;
        service = Robolectric.buildService(ProtectService.class).create();
    }

    @After
    public void stopService() {
        // Pairs the create in startService with a destroy so every test ends the service it
        // started.
        service.destroy();
    }

    @Test
    public void joinsAnOperatorOpenNetworkInReachAndUploadsTheScan() throws Exception {
        // Logs in first so the upload has an account, whose mobile number is used below to read
        // the server's rating back.
        final GetMobTokenResponse user = logIn("13912340003");
        setScanResults(scan("Airlane", AIRLANE, "[ESS]", -85), scan("Skylane", SKYLANE, "[ESS]", -70),
                scan("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -40));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Configured entries keep the SSID wrapped in double quotes, so the lookup passes it that
        // way.
        WifiConfiguration joined = configured("\"Skylane\"");
        assertEquals(SKYLANE, joined.BSSID);
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(joined.networkId));
        assertNull(configured("\"Airlane\""));
        // The server rates the best operator signal it was sent: -70 dBm is "良".
        MainLooper.until(10000, () -> "良".equals(ApiClients.wifiApi.getOnlineInfo(user.mobile).toBlocking().first()
                .getNetworkinfo().getWifiquality()));
    }

    @Test
    public void anUnsafeOperatorNetworkIsForgotten() throws Exception {
        // The server's check must judge this SSID and address unsafe for the network to be
        // removed.
        joinAndAwaitForget("Airlane", AIRLANE_UNSAFE);
        // On 2.4 GHz under the 5 GHz access point's address, both checks ask about 2.4 GHz.
        joinAndAwaitForget("Skylane", "8c:a6:df:11:5a:02");
        // Where Android refuses the hidden forget, the network is removed all the same.
        ForgettingWifiManager.refused = true;
        // refused stays true until the next startService resets it.
        joinAndAwaitForget("Airlane", AIRLANE_UNSAFE);
    }

    /**
     * Adds the network so it gets a real networkId, makes it the current connection, sends the
     * connected broadcast, then waits through MainLooper.until, bounded at 10000 ms, until no
     * configured entry carries the SSID.
     */
    private static void joinAndAwaitForget(String ssid, String bssid) throws Exception {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        // The id returned by addNetwork is passed on so the connection info and the configured
        // entry name the same network.
        connectTo(ssid, bssid, wifiManager().addNetwork(config));
        broadcast(connected());

        MainLooper.until(10000, () -> configured(config.SSID) == null);
    }
}
