/*
 * Checks that ProtectService owns a WifiBroadcastReceiver for exactly its lifetime. None is
 * registered before it starts, one listens for network-state and scan-result broadcasts while it
 * runs, and none remains after destroy.
 */
package com.belmelix.colourmedia.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.belmelix.colourmedia.ui.wifi.WifiBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ProtectServiceTest {

    /**
     * Picks from the application's registered receivers only those that are WifiBroadcastReceiver
     * instances, so receivers of other types do not affect the counts.
     */
    private static List<ShadowApplication.Wrapper> wifiReceivers(Application app) {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof WifiBroadcastReceiver) {
                found.add(wrapper);
            }
        }
        return found;
    }

    @Test
    public void wifiReceiverListensWhileTheServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(wifiReceivers(app).isEmpty());
        // Calls create, then startCommand with flags 0 and start id 1, as the system would deliver
        // a startService call.
        ServiceController<ProtectService> service =
                Robolectric.buildService(ProtectService.class, new Intent(app, ProtectService.class)).create().startCommand(0, 1);

        List<ShadowApplication.Wrapper> receivers = wifiReceivers(app);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0).getIntentFilter().hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(receivers.get(0).getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Destroying the service must unregister the receiver, or the list would still hold it.
        service.destroy();
        assertTrue(wifiReceivers(app).isEmpty());
    }
}
