/*
 * Helpers for the bus tests: building bus records, starting AppServer with a cleared location
 * state, feeding simulated GPS fixes, and polling until answers from the server's threads have
 * been handled. A test calls startServerAndLocation first, then fixAt for each position, then
 * await for whatever the server should have changed.
 */
package com.belmelix.colourmedia.ui.bus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belmelix.colourmedia.data.response.BuslistBean;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.server.AppServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The server stand-in, a fresh location singleton, fixes, and waiting for the server's answers. */
final class BusTestSupport {
    /** 人民公园, a stop of lines 115 and 11. */
    static final double PARK_LAT = 20.033;
    static final double PARK_LNG = 110.32;

    /**
     * Builds a bus record whose line is always the 115 label. The coordinates are stored as text
     * through String.valueOf, so PARK_LAT becomes "20.033".
     */
    static BuslistBean bus(String plate, double lat, double lng, String arrivetime) {
        BuslistBean bean = new BuslistBean();
        bean.plate = plate;
        bean.busline = "115路";
        bean.latitude = String.valueOf(lat);
        bean.longitude = String.valueOf(lng);
        bean.arrivetime = arrivetime;
        return bean;
    }

    static void startServerAndLocation() throws IOException {
        AppServer.start();
        // Sets the static instance field to null by reflection, so a test does not reuse the
        // instance left by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        // The city is static as well, so it is cleared for the same reason.
        LocationHelper.city = "";
    }

    static void fixAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Gives the fix the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the main looper so listeners on the main thread have received the fix before fixAt
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds; the server answers on other threads. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 s, naming what it waited for in the AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Each pass sleeps so the server threads can work, then runs whatever they posted to
            // the main looper before done is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
