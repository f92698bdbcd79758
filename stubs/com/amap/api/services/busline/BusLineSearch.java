/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): finds bus lines by name or id in a
 * city, through the app's server stand-in (GET amap/busline), and answers on the main thread.
 */
package com.amap.api.services.busline;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        String type = query.type == BusLineQuery.SearchType.BY_LINE_ID ? "id" : "name";
        BusSearchClient.get("amap/busline", new BusSearchClient.Answer() {
            @Override
            public void deliver(JsonObject body, int code) {
                List<BusLineItem> page = new ArrayList<>();
                if (body != null) {
                    int index = 0;
                    for (JsonElement line : body.getAsJsonArray("lines")) {
                        if (index++ / query.pageSize == query.pageNumber) {
                            page.add(new BusLineItem(line.getAsJsonObject()));
                        }
                    }
                }
                if (listener != null) {
                    listener.onBusLineSearched(body == null ? null : new BusLineResult(page), code);
                }
            }
        }, "keyword", query.query, "city", query.city, "type", type);
    }
}
