/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): a line kept in the
 * map's memory.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> layer;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by AMap.addPolyline, which passes the list the line is drawn from. */
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        this.layer = layer;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        layer.add(this);
    }

    public void remove() {
        layer.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
