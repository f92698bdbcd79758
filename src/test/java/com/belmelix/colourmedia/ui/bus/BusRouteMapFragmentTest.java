/*
 * Robolectric tests of the bus map page inside MainActivity, run against the test server and a
 * scripted location. setUp picks the BusRouteMapFragment out of the activity's fragments.
 * chooseLine115 fixes the user's location, opens the line search and feeds back the result that
 * BusRouteSearchActivity would return. Line searches and bus polls finish outside the test thread,
 * so the tests wait on package-visible fields (stationMarkers, currentBusList, plateMarkers,
 * animationCount) through BusTestSupport.await, and read private ones by reflection.
 * refreshBusMarkers takes the next list from busListQueue, compares each bus with previousBusList,
 * and either slides its plate marker or snaps it.
 */
package com.belmelix.colourmedia.ui.bus;

import static com.belmelix.colourmedia.ui.bus.BusTestSupport.await;
import static com.belmelix.colourmedia.ui.bus.BusTestSupport.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.data.response.BusLocationInfo;
import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.colourmedia.ui.base.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BusRouteMapFragmentTest {
    private ActivityController<MainActivity> controller;
    private BusRouteMapFragment fragment;

    @Before
    public void setUp() throws Exception {
        BusTestSupport.startServerAndLocation();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Draining the looper lets the pager attach its fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof BusRouteMapFragment) {
                fragment = (BusRouteMapFragment) page;
            }
        }
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy so its lifecycle callbacks run before
        // the next test.
        controller.pause().stop().destroy();
    }

    private static LatLng at(BuslistBean bus) {
        // Bus coordinates are held as strings and parsed here for comparison with marker
        // positions.
        return new LatLng(Double.parseDouble(bus.latitude), Double.parseDouble(bus.longitude));
    }

    /** Locates the user at the park and chooses line 115 towards 火车东站 as the search screen would. */
    private void chooseLine115() throws Exception {
        // The self-location button starts location, and fixAt then delivers the fix at the park.
        fragment.getView().findViewById(R.id.target_self_location).performClick();
        BusTestSupport.fixAt(BusTestSupport.PARK_LAT, BusTestSupport.PARK_LNG);

        fragment.getView().findViewById(R.id.ll_bus_line).performClick();
        Intent search = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(BusRouteSearchActivity.class.getName(), search.getComponent().getClassName());
        // Result code 200 and these three extras match what BusRouteSearchActivity returns when a
        // row is picked.
        shadowOf(controller.get()).receiveResult(search, 200, new Intent().putExtra("buslineid", "115-0")
                .putExtra("buslinename", "115路").putExtra("endstation", "火车东站"));
        // stationMarkers stays null until the chosen line has been drawn.
        await("the line", () -> fragment.stationMarkers != null);
    }

    @Test
    public void aChosenLineIsDrawnWithItsStationsAndItsBusesMoveBetweenPolls() throws Exception {
        // Selecting the bus tab makes this page the visible one; polling depends on that, as
        // aPageHiddenBeforeTheFirstFixStartsNoPolling shows.
        controller.get().findViewById(R.id.bus_tab).performClick();
        chooseLine115();
        Polyline line = ReflectionHelpers.getField(fragment, "busRoutePolyline");
        assertEquals(9, line.getPoints().size());
        assertEquals(9, fragment.stationMarkers.size());
        // A station marker's object is the station name, with "first" or "last" added at the two
        // ends of the line.
        assertEquals("秀英港first", fragment.stationMarkers.get(0).getObject());
        assertEquals("火车东站last", fragment.stationMarkers.get(8).getObject());

        await("buses of the second poll", () -> !fragment.currentBusList.isEmpty());
        // 2400 ms of looper time lets every slide finish, so each plate marker sits at its bus's
        // current coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        boolean moved = false;
        for (BuslistBean bus : fragment.currentBusList) {
            Marker marker = fragment.plateMarkers.get(bus.plate);
            assertEquals(at(bus).latitude, marker.getPosition().latitude, 1e-9);
            assertEquals(at(bus).longitude, marker.getPosition().longitude, 1e-9);
            // prelatitude and prelongitude hold the spot from the previous poll, so at least one
            // bus must differ between the two polls.
            moved |= !bus.prelatitude.equals(bus.latitude) || !bus.prelongitude.equals(bus.longitude);
        }
        assertTrue(moved);
    }

    @Test
    public void aLineChosenAgainOrSwitchedByEventIsDrawnAnewWithoutTheOldStations() throws Exception {
        fragment.setUserVisibleHint(true);
        chooseLine115();
        await("buses", () -> !fragment.plateMarkers.isEmpty());
        List<Marker> stations = fragment.stationMarkers;
        chooseLine115();
        int refreshes = fragment.animationCount;
        // A new station list object and a higher animationCount show that both the line and its
        // buses were drawn again.
        await("the line and its buses again", () -> fragment.stationMarkers != stations && fragment.animationCount > refreshes);
        // The map's private marker list shows what is actually on the map, as opposed to what the
        // fragment holds.
        List<Marker> onMap = ReflectionHelpers.getField(fragment.aMap, "markers");
        assertTrue(!fragment.plateMarkers.isEmpty() && onMap.containsAll(fragment.plateMarkers.values()));

        List<Marker> stations115 = new ArrayList<>(fragment.stationMarkers);
        BusLocationInfo.BuslistBean line11 = new BusLocationInfo.BuslistBean();
        line11.setBusline("11路");
        line11.setBuslineid("11-0");
        line11.setEndstationname("白沙门");
        line11.setCity("海口市");
        // Posting a BusLocationInfo.BuslistBean on EventBus switches the page to that line, as the
        // search result did for 115.
        EventBus.getDefault().post(line11);
        await("line 11", () -> fragment.selectedBusLine.getBusLineName().startsWith("11路"));
        assertTrue(Collections.disjoint(onMap, stations115));
        // A failed search is retried for line 11, not for 115 chosen before.
        fragment.onBusLineSearched(null, 1804);
        await("the retry", () -> ReflectionHelpers.<Integer>getField(fragment, "searchRetries") == 1);
        assertTrue(fragment.selectedBusLine.getBusLineName().startsWith("11路"));
    }

    @Test
    public void aPageHiddenBeforeTheFirstFixStartsNoPolling() throws Exception {
        fragment.setUserVisibleHint(true);
        // The page is hidden again before any fix arrives.
        fragment.setUserVisibleHint(false);
        fragment.getView().findViewById(R.id.target_self_location).performClick();
        BusTestSupport.fixAt(BusTestSupport.PARK_LAT, BusTestSupport.PARK_LNG);
        // One real second gives any polling start time to happen.
        Thread.sleep(1000);
        assertNull(ReflectionHelpers.getField(fragment, "pollTimer"));
    }

    @Test
    public void aJumpOf900MetresOrMoreSnapsWhileShorterMovesSlide() {
        // Both buses start at the same point.
        fragment.previousBusList = new ArrayList<>(Arrays.asList(bus("jumps", 20.03, 110.32, "5"), bus("slides", 20.03, 110.32, "5")));
        // 0.0082 degrees of latitude are 912 m, 0.0072 are 801 m.
        fragment.busListQueue.add(new ArrayList<>(Arrays.asList(bus("jumps", 20.0382, 110.32, "5"), bus("slides", 20.0372, 110.32, "5"))));
        fragment.refreshBusMarkers();
        // Each bus slides from its start to its new spot; a jump starts where it ends.
        assertEquals("20.0382", fragment.currentBusList.get(0).prelatitude);
        assertEquals("20.03", fragment.currentBusList.get(1).prelatitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        // After the 2400 ms slide, the shorter move ends at its new latitude.
        assertEquals(20.0372, fragment.plateMarkers.get("slides").getPosition().latitude, 1e-9);
    }

    private void tap(LatLng point) {
        // Map coordinates become screen pixels, and a DOWN followed by an UP at that pixel makes
        // one tap on the map view.
        Point at = fragment.aMap.getProjection().toScreenLocation(point);
        View map = fragment.getView().findViewById(R.id.container);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
        }
    }

    @Test
    public void tappingAStationShowsItsNameAndTappingTheNameOpensItsLines() throws Exception {
        chooseLine115();
        Marker station = fragment.stationMarkers.get(5);
        tap(station.getPosition());
        // The first tap on a station shows an info marker titled with the station name.
        assertEquals("东湖", fragment.stationInfoMarker.getTitle());

        // A second tap at the same spot hits the shown name and opens BusRouteShowActivity for a
        // result, with the station name and the city.
        tap(station.getPosition());
        Intent show = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(BusRouteShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("东湖", show.getStringExtra("search"));
        assertEquals("海口市", show.getStringExtra("cityCode"));
    }
}
