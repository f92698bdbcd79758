/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): finds bus stations by name in a
 * city, with the lines that stop there, through the app's server stand-in (GET amap/busstation),
 * and answers on the main thread.
 */
package com.amap.api.services.busline;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class BusStationSearch {
    public interface OnBusStationSearchListener {
        void onBusStationSearched(BusStationResult result, int rCode);
    }

    private final BusStationQuery query;
    private OnBusStationSearchListener listener;

    public BusStationSearch(Context context, BusStationQuery query) {
        this.query = query;
    }

    public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusStationAsyn() {
        BusSearchClient.get("amap/busstation", new BusSearchClient.Answer() {
            @Override
            public void deliver(JsonObject body, int code) {
                ArrayList<BusStationItem> stations = new ArrayList<>();
                if (body != null) {
                    for (JsonElement station : body.getAsJsonArray("stations")) {
                        stations.add(new BusStationItem(station.getAsJsonObject()));
                    }
                }
                if (listener != null) {
                    listener.onBusStationSearched(body == null ? null : new BusStationResult(stations), code);
                }
            }
        }, "keyword", query.query, "city", query.city);
    }
}
