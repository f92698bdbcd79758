/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): the map keeps its
 * markers, lines and camera in memory, projects them onto its plain view (see Projection), answers
 * taps on markers and tells its listeners when the camera moved and when the view is ready. It
 * draws no tiles, buildings or location layer.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    /** How far from a marker's point, in dp, a tap still hits it. */
    private static final int TAP_RADIUS_DP = 24;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private View view;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void showBuildings(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double fit = Math.min((width() - 2.0 * update.padding) / Math.abs(ne.longitude - sw.longitude),
                    (height() - 2.0 * update.padding) / Math.abs(ne.latitude - sw.latitude));
            if (fit > 0 && !Double.isInfinite(fit)) {
                zoom = (float) (Math.log(fit / Projection.pixelsPerDegree(0, density())) / Math.log(2));
            }
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** Called by SupportMapFragment once its view exists. */
    void attach(View view) {
        this.view = view;
    }

    /** Called by SupportMapFragment once its view is laid out. */
    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    /** Called by SupportMapFragment for a tap at (x, y): the top visible marker near it is clicked. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float radius = TAP_RADIUS_DP * density();
        Marker hit = null;
        for (Marker marker : new ArrayList<>(markers)) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(point.x - x, point.y - y) <= radius
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
        }
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    private float density() {
        return view == null ? 1 : view.getResources().getDisplayMetrics().density;
    }
}
