/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): a box given by its
 * south-west and north-east corners.
 */
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
