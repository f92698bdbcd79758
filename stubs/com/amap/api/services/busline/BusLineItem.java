/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): one bus line of a search answer.
 */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusLineItem {
    private final String busLineName;
    private final String terminalStation;
    private final List<LatLonPoint> directionsCoordinates = new ArrayList<>();
    private final List<BusStationItem> busStations = new ArrayList<>();

    /** From the server's JSON line; "polyline" and "stations" come only with line searches. */
    BusLineItem(JsonObject line) {
        // Only the name, terminal, shape and stations are kept. AMap's BusLineItem also carries
        // details such as the line id, distance, fare and first and last bus times, which this
        // stub neither reads nor offers.
        busLineName = line.get("name").getAsString();
        terminalStation = line.get("terminal").getAsString();
        if (line.has("polyline")) {
            for (JsonElement point : line.getAsJsonArray("polyline")) {
                directionsCoordinates.add(new LatLonPoint(point.getAsJsonArray().get(0).getAsDouble(),
                        point.getAsJsonArray().get(1).getAsDouble()));
            }
            for (JsonElement station : line.getAsJsonArray("stations")) {
                busStations.add(new BusStationItem(station.getAsJsonObject()));
            }
        }
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getTerminalStation() {
        return terminalStation;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }

    /** The south-west and north-east corners of the line's shape. */
    public List<LatLonPoint> getBounds() {
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLonPoint point : directionsCoordinates) {
            south = Math.min(south, point.getLatitude());
            north = Math.max(north, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
        }
        return Arrays.asList(new LatLonPoint(south, west), new LatLonPoint(north, east));
    }
}
