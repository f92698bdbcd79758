package com.belmelix.common.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the phone's location: one client for the whole app, a short update interval while the
 * bus map is in use and a long one in the background. Each fix is posted on the event bus.
 */
public class LocationHelper implements AMapLocationListener {
    private static final long FAST_INTERVAL = 2000;
    private static final long SLOW_INTERVAL = 60000;

    /**
     * The city of the last fix, e.g. "海口市"; "" before the first one.
     */
    public static String city = "";

    private static LocationHelper instance;

    private AMapLocationClient client;
    private AMapLocation lastLocation;
    private final List<LocationCallback> callbacks = new ArrayList<>();

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void startLocation() {
        if (client == null) {
            client = new AMapLocationClient(SubscriptionUtils.context);
            client.setLocationListener(this);
            client.setLocationOption(new AMapLocationClientOption().setInterval(FAST_INTERVAL));
        }
        client.startLocation();
    }

    public void useFastMode() {
        setInterval(FAST_INTERVAL);
    }

    public void useSlowMode() {
        setInterval(SLOW_INTERVAL);
    }

    private void setInterval(long interval) {
        if (client != null) {
            client.setLocationOption(new AMapLocationClientOption().setInterval(interval));
        }
    }

    public String getLatitudeText() {
        return lastLocation == null ? "" : String.valueOf(lastLocation.getLatitude());
    }

    public String getLongitudeText() {
        return lastLocation == null ? "" : String.valueOf(lastLocation.getLongitude());
    }

    /**
     * The callback runs once, at the next successful fix.
     */
    public void addCallback(LocationCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(LocationCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() == 0) {
            lastLocation = location;
            city = location.getCity();
            List<LocationCallback> due = new ArrayList<>(callbacks);
            callbacks.clear();
            for (LocationCallback callback : due) {
                callback.onLocated();
            }
        }
        BusUtil.post(location);
    }

    public interface LocationCallback {
        void onLocated();
    }
}
