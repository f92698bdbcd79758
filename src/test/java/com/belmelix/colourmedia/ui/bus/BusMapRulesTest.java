/*
 * Rule tests for BusLineMapHelper. findNearestBus picks the closest bus from a list, preferring
 * buses not built with "-1", which the plates here call off duty. moveCameraBetween always centres
 * on the user when it acts, and picks a zoom from the distance and direction of a start point
 * relative to the screen's shape. With no start point, or a view that has not been laid out, it
 * posts EventShowBusStation instead. Distances are built from multiples of M100 north or south of
 * ME.
 */
package com.belmelix.colourmedia.ui.bus;

import static com.belmelix.colourmedia.ui.bus.BusTestSupport.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.belmelix.colourmedia.data.event.EventShowBusStation;
import com.belmelix.colourmedia.data.response.BuslistBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusMapRulesTest {
    private static final LatLng ME = new LatLng(20.03, 110.32);
    /** About 111 m of latitude. */
    private static final double M100 = 0.0009;

    @Test
    public void nearestBusPrefersBusesOnDutyAndFallsBackToOffDutyOnes() {
        // The off-duty bus is nearest (about 111 m), but the on-duty one at 10 × M100 (about 1.1
        // km) is expected to win over both it and the one at 30 × M100.
        ArrayList<BuslistBean> buses = new ArrayList<>(Arrays.asList(
                bus("off-near", ME.latitude + M100, ME.longitude, "-1"),
                bus("on-far", ME.latitude + 30 * M100, ME.longitude, "9"),
                bus("on-near", ME.latitude - 10 * M100, ME.longitude, "3")));
        assertEquals("on-near", BusLineMapHelper.findNearestBus(buses, ME).plate);

        // Removing index 2 and then index 1 leaves only off-near; adding off-far at 5 × M100
        // leaves no on-duty bus, so the nearest off-duty one is chosen.
        buses.remove(2);
        buses.remove(1);
        buses.add(bus("off-far", ME.latitude + 5 * M100, ME.longitude, "-1"));
        assertEquals("off-near", BusLineMapHelper.findNearestBus(buses, ME).plate);

        // An empty list yields null rather than throwing.
        assertNull(BusLineMapHelper.findNearestBus(new ArrayList<BuslistBean>(), ME));
    }

    private static float zoomFor(View view, LatLng start) {
        AMap map = new AMap();
        BusLineMapHelper.moveCameraBetween(map, start, ME, view);
        // Whatever the start point, the camera target is the user.
        assertEquals(ME, map.getCameraPosition().target);
        return map.getCameraPosition().zoom;
    }

    @Test
    public void directionAndDistancePickTheZoomAroundTheUser() {
        View portrait = new View(RuntimeEnvironment.getApplication());
        portrait.layout(0, 0, 1080, 1920);
        // 400 m: north 16, south 15.
        assertEquals(16, zoomFor(portrait, new LatLng(ME.latitude + 4 * M100, ME.longitude)), 0);
        assertEquals(15, zoomFor(portrait, new LatLng(ME.latitude - 4 * M100, ME.longitude)), 0);
        // 8 km: south 12, east or west (the default table) 11; beyond 10 km 11 everywhere.
        assertEquals(12, zoomFor(portrait, new LatLng(ME.latitude - 72 * M100, ME.longitude)), 0);
        assertEquals(11, zoomFor(portrait, new LatLng(ME.latitude, ME.longitude + 0.076)), 0);
        assertEquals(11, zoomFor(portrait, new LatLng(ME.latitude + 120 * M100, ME.longitude)), 0);
        // A diagonal counts as north only when it is at least as steep as the screen's height over
        // its width: 1.4 km north-east at a slope of 0.75 (degrees north over degrees east) is east
        // in portrait (2000 m default 13) and north in landscape (14).
        LatLng northEast = new LatLng(ME.latitude + 9 * M100, ME.longitude + 12 * M100);
        assertEquals(13, zoomFor(portrait, northEast), 0);
        View landscape = new View(RuntimeEnvironment.getApplication());
        landscape.layout(0, 0, 1920, 1080);
        // Landscape height over width is 1080/1920 ≈ 0.56, below the 0.75 slope, so the point
        // counts as north. In portrait, 1920/1080 ≈ 1.78 is above 0.75, so it counts as east.
        assertEquals(14, zoomFor(landscape, northEast), 0);
    }

    public static class StationListener {
        int shown;

        @Subscribe
        public void on(EventShowBusStation event) {
            shown++;
        }
    }

    @Test
    public void withoutABusOrALaidOutMapTheLineIsShownInstead() {
        StationListener listener = new StationListener();
        EventBus.getDefault().register(listener);
        try {
            AMap map = new AMap();
            View unsized = new View(RuntimeEnvironment.getApplication());
            // The view is still 0 × 0 here, so even with a start point the line is shown.
            BusLineMapHelper.moveCameraBetween(map, new LatLng(20.04, 110.32), ME, unsized);
            unsized.layout(0, 0, 1080, 1920);
            // Now the view is sized, but the null start point alone sends the event.
            BusLineMapHelper.moveCameraBetween(map, null, ME, unsized);
            // One event comes from each call.
            assertEquals(2, listener.shown);
            assertTrue(map.getCameraPosition().target != ME);
        } finally {
            // Unregistered in finally so the listener cannot receive events from other tests on
            // the default bus.
            EventBus.getDefault().unregister(listener);
        }
    }
}
