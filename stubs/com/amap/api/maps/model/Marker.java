/*
 * Stand-in for the AMap map SDK (a renderer that needs native libraries): a marker kept in the
 * map's memory with its icon(s), anchor, angle, title, attached object and visibility.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Marker {
    private final List<Marker> layer;
    private LatLng position;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private int period;
    private float rotateAngle;
    private int displayLevel;
    private String title;
    private Object object;
    private boolean visible = true;

    /** Made by AMap.addMarker, which passes the list the marker is drawn from. */
    public Marker(MarkerOptions options, List<Marker> layer) {
        this.layer = layer;
        position = options.position;
        if (options.icon != null) {
            icons.add(options.icon);
        }
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        period = options.period;
        rotateAngle = options.rotateAngle;
        layer.add(this);
    }

    public void remove() {
        layer.remove(this);
    }

    public void destroy() {
        remove();
        icons.clear();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Icons, anchor, period, rotate angle and display level are only stored here and nothing draws
     * or animates them. AMap renders the marker with these values.
     */
    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<>(Collections.singletonList(icon));
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<>(icons);
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
