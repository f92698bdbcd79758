/*
 * Stand-in for the AMap search SDK (it needs AMap's servers): the lines a bus line search found.
 */
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> busLines;

    BusLineResult(List<BusLineItem> busLines) {
        this.busLines = busLines;
    }

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
