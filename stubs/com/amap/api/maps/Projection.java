/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): maps points to screen
 * pixels and back, linearly around the camera's centre (256 px per 360 degrees at zoom 0,
 * doubling with each zoom level).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final LatLng centre;
    private final int width;
    private final int height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, float density) {
        centre = camera.target;
        this.width = width;
        this.height = height;
        pixelsPerDegree = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - centre.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (latLng.latitude - centre.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(centre.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                centre.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
