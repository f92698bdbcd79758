/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): the stations a bus station search
 * found, all on one page.
 */
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusStationResult {
    private final ArrayList<BusStationItem> busStations;

    BusStationResult(ArrayList<BusStationItem> busStations) {
        this.busStations = busStations;
    }

    public int getPageCount() {
        return busStations.isEmpty() ? 0 : 1;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }
}
