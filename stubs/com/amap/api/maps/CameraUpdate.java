/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): a camera move, to a
 * point, to a zoom level or onto a box (see AMap.moveCamera).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    /** A null target keeps the centre; a NaN zoom keeps the zoom level. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
