/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): one bus station of a search answer.
 */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BusStationItem {
    private final String busStationName;
    private final LatLonPoint latLonPoint;
    private final List<BusLineItem> busLineItems = new ArrayList<>();

    /** From the server's JSON station; "lines" comes only with station searches. */
    BusStationItem(JsonObject station) {
        busStationName = station.get("name").getAsString();
        latLonPoint = new LatLonPoint(station.get("lat").getAsDouble(), station.get("lng").getAsDouble());
        if (station.has("lines")) {
            for (JsonElement line : station.getAsJsonArray("lines")) {
                busLineItems.add(new BusLineItem(line.getAsJsonObject()));
            }
        }
    }

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public List<BusLineItem> getBusLineItems() {
        return busLineItems;
    }
}
