/*
 * Stand-in for the AMap location SDK's client. The real one needs AMap's servers; this one takes
 * its fixes from Android's LocationManager (GPS and network providers), which the host supplies,
 * and names the city from the setting amap.city (a system property, default 海口市).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        started = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                }
            }
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(fixListener);
    }

    private void deliver(Location location) {
        if (listener == null) {
            return;
        }
        // Each fix keeps error code 0 and takes its city from the amap.city property. AMap's
        // client instead reports a failed fix to the listener with a non-zero error code, and
        // fills in the city from its own lookup.
        AMapLocation fix = new AMapLocation(location);
        fix.setCity(System.getProperty("amap.city", "海口市"));
        listener.onLocationChanged(fix);
    }
}
