/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): the map's settings. The
 * stand-in's map is a plain view without gestures, controls or layers, so they change nothing.
 */
package com.amap.api.maps;

public class AMapOptions {
    public AMapOptions mapType(int mapType) {
        return this;
    }

    public AMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions scaleControlsEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zOrderOnTop(boolean onTop) {
        return this;
    }
}
